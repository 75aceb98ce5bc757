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
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.converter.scalars.ScalarsConverterFactory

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
        _screenState.value = state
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
    val installState = MutableLiveData<DeviceState>()
    fun setConnectionState(state: DeviceState) { connectionState.postValue(state) }
    fun setInstallState(state: DeviceState) { installState.postValue(state) }
}
