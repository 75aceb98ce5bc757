package com.selriro.st.amodel

import android.app.Application
import android.companion.CompanionDeviceManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lyft.kronos.KronosClock
import com.quaroto.usa.energy.db.AppDatabase
import com.selriro.st.R
import com.selriro.st.ktln.NetworkState
import com.selriro.st.ktln.ScreenState
import com.selriro.st.ktln.DeviceState
import com.selriro.st.ktln_alert.MainMenu
import com.selriro.st.obj.Msg
import com.selriro.st.utilities.FaceItem
import com.selriro.st.utilities.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import androidx.lifecycle.viewModelScope
import com.selriro.st.RegisterAPI
import com.selriro.st.ktln.setPref
import kotlinx.coroutines.launch
import org.json.JSONObject
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.map
import kotlinx.coroutines.flow.MutableSharedFlow
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.selriro.st.ktln.emailhash
import com.selriro.st.ktln.username

/**
 * The activity-scoped state of the Kotlin app's screens: the drawer host (MainMenu) and the
 * catalogue grid (MainFragment) share it.
 */
class MainViewModel(application: Application, val savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {

    // Set up by MainMenu.onCreate
    var network: NetworkState? = null
    var tags: Array<String> = emptyArray()
    var database: AppDatabase? = null
    var analytics: FirebaseAnalytics? = null
    var kronosClock: KronosClock? = null
    var firebaseAuth: FirebaseAuth? = null
    val companionManager = MutableLiveData<CompanionDeviceManager>()

    // The file handed to the installer (MainMenu's "fileName" extra)
    val file = MutableLiveData<File?>()
    val fileName = MutableLiveData<String?>()
    fun setFile(f: File) { file.value = f }
    fun setFileName(name: String) { fileName.value = name }

    /** A destination id for the nav host; MainMenu navigates and clears it. */
    val navigation = MutableLiveData<Int?>()
    fun navigate(id: Int) { navigation.value = id }

    private val _accountChanged = MutableLiveData(false)
    val accountChanged: LiveData<Boolean> = _accountChanged
    fun setAccountChanged(changed: Boolean) { _accountChanged.value = changed }
    val lockDrawer = MutableLiveData(false)
    val openDrawer = MutableLiveData(false)
    /** A server message; MainMenu shows it unless its code is "0". */
    val message = MutableLiveData<Msg?>()
    val favorites = MutableLiveData<FaceItem?>()
    val paired = MutableLiveData<Boolean>()
    val storageReady = MutableLiveData<Boolean>()
    val permissionsReady = MutableLiveData<Boolean>()
    val permissionsResult = MutableLiveData<Boolean>()
    fun setStorageReady(ready: Boolean) { storageReady.value = ready }
    fun setPermissionsReady(ready: Boolean) { permissionsReady.value = ready }

    // The feed shown in the grid: screenState for the drawer, filter for the page URL
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Fresh())
    val screenState: LiveData<ScreenState> = _screenState
    var filter = MainMenu.FeedType.Fresh

    /** Shows another feed from its first page. */
    fun selectScreen(state: ScreenState) {
        filter = when (state) {
            is ScreenState.Top -> MainMenu.FeedType.Top
            is ScreenState.Random -> MainMenu.FeedType.Random
            is ScreenState.Favorites -> MainMenu.FeedType.Favorites
            is ScreenState.Search -> MainMenu.FeedType.Search
            else -> MainMenu.FeedType.Fresh
        }
        page = 0
        offset = 0
        items.clear()
        _screenState.value = state
    }

    // Paging of the catalogue grid
    var page = 0
    var offset = 0
    var total = 0
    val items = mutableListOf<Item>()
    var searchActive = false
    var searchQuery = ""
    @JvmName("updateSearchQuery") // the var has its own setSearchQuery
    fun setSearchQuery(query: String) { searchQuery = query }
    var language = ""
    var sortBy = "id"
    @JvmName("updateSortBy") // the var has its own setSortBy
    fun setSortBy(sort: String) { sortBy = sort }
    var topType = ""

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    suspend fun setLoading(loading: Boolean) = withContext(Dispatchers.Main) {
        _isLoading.value = loading
        refreshing.value = loading
    }
    val refreshing = MutableLiveData<Boolean>()
    val loadedItems = MutableLiveData<List<Item>>()
    /** The last page's answer: its bodytype tells round faces (DataAdapter crops them). */
    val face = MutableLiveData<FaceItem?>()
    val headerData = MutableLiveData<Any?>()
    val itemId = MutableLiveData<String?>()
    val categories = MutableLiveData<List<String>>()
    val suggestions = MutableLiveData<List<String>>()
    val supportList = MutableLiveData<List<String>>()

    val selectedItem = MutableLiveData<Item?>()
    fun currentItem(): Item? = selectedItem.value

    val closeSearchEvent = MutableLiveData<Boolean>()
    val hideKeyboardEvent = MutableLiveData<Boolean>()
    val showSearch = MutableLiveData<Boolean?>()
    fun toggleSearch() { showSearch.value = showSearch.value != true }

    val active = MutableLiveData<Boolean>()
    fun setActive(isActive: Boolean) { active.value = isActive }
    val adRequest: AdRequest = AdRequest.Builder().build()

    /**
     * Loads one catalogue page ({"items":[...],"pagination":{"page","total"},"bodytype":{...}})
     * and adds its items; an answer with "error_code" and "description" becomes the message.
     */
    suspend fun loadPage(url: String, userId: String, uiLang: String) {
        try {
            val body = withContext(Dispatchers.IO) {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() ?: "" }
            }
            val json = JsonParser.parseString(body).asJsonObject
            if (json.has("error_code") && json.has("description")) {
                message.value = Msg(json.get("error_code").asString, json.get("description").asString)
            } else {
                val res = Gson().fromJson(json, FaceItem::class.java)
                total = res.pagination?.total ?: 0
                res.items?.let { items.addAll(it) }
                offset = items.size
                face.value = res
                if (url.contains("favact=1")) favorites.value = res
                loadedItems.value = items
            }
        } catch (e: Exception) {
            message.value = Msg("-102", getApplication<Application>().getString(R.string.check_internet))
        }
        setLoading(false)
    }

    // Registration (ktln_alert/Registration.kt): the login of Registration.java; the new uid or the
    // server's error text is posted for its observers.
    val registrationState = MutableLiveData<String>()
    val registrationError = MutableLiveData<String>()
    private var busy = false
    fun setBusy(isBusy: Boolean) { busy = isBusy }

    /** Posts the form to /api/login; the answer is "bad login" or {"uid","uname"}, both kept as prefs. */
    fun login(username: String, password: String, userAgent: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val client = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().addHeader("User-Agent", userAgent).build()) }.build()
                val call: Call<String> = Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).client(client)
                    .baseUrl("https://watchportal.example/").build().create(RegisterAPI::class.java).login(username, password, true)
                val body = call.await()
                if (body == "bad login") {
                    registrationError.postValue(body)
                } else {
                    val json = JSONObject(body)
                    setPref(getApplication(), "uid", json.getString("uid"))
                    setPref(getApplication(), "uname", json.getString("uname"))
                    registrationState.postValue(json.getString("uid"))
                }
            } catch (e: Exception) {
                registrationError.postValue(e.localizedMessage ?: e.toString())
            }
        }
    }

    /** Goes on without an account: uid and uname "anonym", as Registration.java's skip. */
    fun skip() {
        setPref(getApplication(), "uid", "anonym")
        setPref(getApplication(), "uname", "anonym")
        registrationState.value = "anonym"
    }

    // The device chosen on the welcome slides (afrag.WelcomeFragment) and the screen it leads to
    val device = MutableLiveData<com.selriro.st.ktln.Device?>()
    val currentScreen = MutableLiveData<com.selriro.st.afrag.Screen>()

    // Settings (afrag.SettingsFragment): open while attached; a new watch address is signalled
    val settingsOpened = MutableLiveData(false)
    fun setSettingsOpened(opened: Boolean) { settingsOpened.value = opened }
    val deviceChanged = MutableLiveData<Boolean>()

    /** The app's account (afrag.SplashFragment): its token is the pref "token", "0" before a login. */
    class Account(val token: String)
    fun account() = Account(com.selriro.st.ktln.getPref(getApplication(), "token"))

    /** Logs in as StartActivity does: keeps a new 32-hex token made from a UUID. */
    fun login() = setPref(getApplication(), "token", java.util.UUID.randomUUID().toString().replace("-", ""))
    // The face chosen on the card (MainFragment's selectedItem) and its download link index
    fun selectedItem(): Item? = selectedItem.value
    fun getItem(): Item? = selectedItem.value
    /** The chosen entry of the item's downloadUrls. */
    var downloadIndex = 0
    /** The link index as ReplaceQ reads it (-1 = the first link). */
    val link: LiveData<Int> get() = MutableLiveData(downloadIndex)

    // Replacing a face in the companion folder (afrag.ReplaceFragment / ReplaceQ)
    /** true while the face is written, false when done. */
    val installState = MutableLiveData<Boolean>()
    /** Keeps the face file to write under "item_file". */
    fun saveFile(path: String) { savedStateHandle["item_file"] = path }
    /** The granted folder picked in FavFragHorizomntal. */
    val pickedFolder = MutableLiveData<DocumentFile?>()
    val rewrited = MutableLiveData<Boolean>()
    /** Tells FavFragHorizomntal to scan the granted folders again. */
    val favoritesUpdate = MutableLiveData<Boolean>()
    fun refresh(update: Boolean) { favoritesUpdate.value = update }
    val refreshView = MutableLiveData<Boolean>()
    fun refreshView(update: Boolean) { refreshView.value = update }

    // Adding a face to the companion folder (afrag.AddWFFragment / AddWFFragment2)
    /** A row index to remove from the added faces. */
    val removeRow = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val listReplaceWF = mutableListOf<File>()
    val cntImgList = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    /** The downloaded face and the thumbnail cached next to it (same base name), once both are there. */
    val wfData: LiveData<Pair<ByteArray, ByteArray>?> = file.map { f ->
        val img = selectedItem.value?.thumbNormal?.let { File(f?.parentFile, f?.nameWithoutExtension + "." + it.takeLast(3)) }
        if (f != null && f.exists() && img?.exists() == true) Pair(f.readBytes(), img.readBytes()) else null
    }
    // The face card (afrag/navFrag FullCardF): download, favourite, views, designer

    private val flag = MutableLiveData(false)
    /** True asks the open card to fetch the chosen file and go on to its installer. */
    val flagLiveData: LiveData<Boolean> = flag
    fun setFlag(f: Boolean) { flag.postValue(f) }
    /** The install route to open (the card observes it). */
    val screenLiveData = MutableLiveData<com.selriro.st.ui.InstallScreen?>()
    val fileData = MutableLiveData<ByteArray?>()
    val progressState = MutableLiveData(false)
    val filePath = MutableLiveData<String?>()
    fun setFilePath(path: String) { filePath.value = path }

    /** The chosen face file of the current item, null when it cannot be fetched. */
    suspend fun fetchFile(): ByteArray? {
        progressState.value = true
        val bytes = withContext(Dispatchers.IO) {
            currentItem()?.downloadUrls?.getOrNull(downloadIndex)?.let { com.selriro.st.ktln.fetchBytes(it) }
        }
        progressState.value = false
        return bytes
    }

    /** Fetches the chosen file into fileData. */
    fun loadFile() {
        viewModelScope.launch { fileData.value = fetchFile() }
    }

    private var cardOpened = false
    /** Opening a card counts a view of its face. */
    fun setCardOpened(opened: Boolean) {
        cardOpened = opened
        val item = currentItem() ?: return
        if (opened) viewModelScope.launch(Dispatchers.IO) {
            com.selriro.st.ktln.fetchBytes("https://catalog.example/api/view?d=${com.selriro.st.ktln.device(getApplication())}&wfid=${item.id}")
        }
    }

    /** Opens the companion app that installs .bin faces. */
    fun hasDialapp() {
        getApplication<Application>().packageManager.getLaunchIntentForPackage("com.normezo.watch.hmwatchmanager")
            ?.let { getApplication<Application>().startActivity(it.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    /** The favourite state after the last add/remove: true for "added" or "exist". */
    val favouriteState = MutableLiveData<Boolean>()
    fun isFavourite(id: String): Boolean = favorites.value?.items?.any { it.id == id } == true

    /** Adds or removes a favourite on the server, then reloads the favourites list. */
    fun toFavouriteList(ctx: android.content.Context, id: String, add: Boolean) {
        val uid = com.selriro.st.ktln.uid(ctx)
        viewModelScope.launch(Dispatchers.IO) {
            val ok = com.selriro.st.ktln.fetchBytes("https://catalog.example/api/fav?act=${if (add) "add" else "del"}&uid=$uid" +
                    "&d=${com.selriro.st.ktln.device(ctx)}&wfid=$id")?.let { JSONObject(String(it)).optString("ok") }
            if (ok == null) return@launch
            favouriteState.postValue(ok == "exist" || ok == "added")
            com.selriro.st.ktln.fetchBytes("https://catalog.example/api/get?favact=1&f_uid=$uid&max=1000")
                ?.let { favorites.postValue(Gson().fromJson(String(it), FaceItem::class.java)) }
        }
    }

    private var currentDesigner: String? = null
    fun setCurrentDesigner(alias: String?) { currentDesigner = alias }
    /** designerFragment is the designer's page on the site (BrouserActivity reads "url"). */
    fun navArgs(id: Int): android.os.Bundle? =
        if (id == R.id.designerFragment) androidx.core.os.bundleOf("url" to "https://watchfaces.example/$currentDesigner") else null

    // The comment thread of the current item (afrag/CommentsFragment)

    val comments = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    val commentAdded = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    val commentEdited = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    val commentDeleted = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    val commentLiked = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    val commentReported = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    /** Success(comment) while the user answers that comment. */
    val replyToComment = MutableLiveData<com.selriro.st.afrag.ApiResponce?>()
    val commentAnswered = MutableLiveData<com.selriro.st.afrag.ApiResponce>()
    /** The user's comment being edited. */
    val editedComment = MutableLiveData<com.selriro.st.obj.Comment?>()
    val commentList = mutableListOf<com.selriro.st.obj.Comment>()
    /** The server's text about the last comment request. */
    var commentMessage = ""

    suspend fun loadComments() {
        comments.postValue(com.selriro.st.afrag.ApiResponce.Loading)
        val body = withContext(Dispatchers.IO) {
            com.selriro.st.ktln.fetchBytes("https://catalog.example/api/comments?wfid=${currentItem()?.id}")
        }
        if (body == null) {
            comments.postValue(com.selriro.st.afrag.ApiResponce.Error(getApplication<Application>().getString(R.string.check_internet)))
            return
        }
        val list = Gson().fromJson(String(body), com.selriro.st.obj.Comments::class.java).comments.orEmpty()
        withContext(Dispatchers.Main) {
            commentList.clear()
            commentList.addAll(list)
            comments.value = com.selriro.st.afrag.ApiResponce.Success(list)
        }
    }

    /** Posts one comment action (add, reply, edit, del, like, report) for the user; [state] follows it. */
    suspend fun commentAction(state: MutableLiveData<com.selriro.st.afrag.ApiResponce>, act: String, commentId: Int?, text: String?) {
        state.postValue(com.selriro.st.afrag.ApiResponce.Loading)
        val app = getApplication<Application>()
        val form = okhttp3.FormBody.Builder().add("act", act).add("wfid", currentItem()?.id ?: "")
            .add("uid", com.selriro.st.ktln.uid(app)).add("name", app.username()).add("emailhash", app.emailhash())
        commentId?.let { form.add("comment_id", it.toString()) }
        text?.let { form.add("comment", it) }
        val answer = withContext(Dispatchers.IO) {
            try {
                OkHttpClient().newCall(Request.Builder().url("https://catalog.example/api/comment").post(form.build()).build())
                    .execute().use { JSONObject(it.body?.string() ?: "") }
            } catch (e: Exception) {
                null
            }
        }
        commentMessage = answer?.optString("message") ?: app.getString(R.string.check_internet)
        if (answer?.has("ok") == true) {
            loadComments()
            state.postValue(com.selriro.st.afrag.ApiResponce.Success(answer.getString("ok")))
        } else state.postValue(com.selriro.st.afrag.ApiResponce.Error(commentMessage))
    }

    /** A new comment, or the answer to the comment in replyToComment. */
    suspend fun sendComment(text: String) {
        val answered = (replyToComment.value as? com.selriro.st.afrag.ApiResponce.Success)?.data as? com.selriro.st.obj.Comment
        if (answered == null) commentAction(commentAdded, "add", null, text)
        else {
            commentAction(commentAnswered, "reply", answered.commentId, text)
            replyToComment.postValue(null)
        }
    }

    suspend fun editComment(text: String) = commentAction(commentEdited, "edit", editedComment.value?.commentId, text)
    // The sort/filter panels (ktln_frag.SearchFragment, amodel_bottom.SearchFragment): tags holds the
    // tag chips' labels, selectedTags the chosen ones the page URL filters by.
    var selectedTags: Array<String> = emptyArray()
    var countryCode = ""
    val sortType: String get() = sortBy
    val logState = MutableLiveData<String?>()
    /** A new sort (or filter) shows the current feed again from its first page. */
    fun applySort(sort: String) {
        sortBy = sort
        selectScreen(screenState.value!!)
    }
    fun setScreenState(state: ScreenState) = selectScreen(state)
    /** The language panel's choice: a code of Countries.getValue(). */
    fun applyLanguage(code: String) {
        language = code
        countryCode = code
        selectScreen(screenState.value!!)
    }
    fun resetFilters() {
        selectedTags = emptyArray()
        topType = ""
        language = ""
        countryCode = ""
        applySort("id")
    }

    // The device picker (afrag.DeviceFragment, ktln.AdapterHor)
    val currentDevice = MutableLiveData<String>()
    val connectionState = MutableLiveData<DeviceState>()
    /** The device install state (AdapterHor resets it); installState is the replace screen's busy flag. */
    val deviceInstallState = MutableLiveData<DeviceState>()
    fun setConnectionState(state: DeviceState) { connectionState.postValue(state) }
    fun setInstallState(state: DeviceState) { deviceInstallState.postValue(state) }
}
