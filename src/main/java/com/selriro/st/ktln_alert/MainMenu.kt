/*
 * Hosts the main screen: a navigation drawer, a navigation-component fragment host and a shared
 * MainViewModel through which this activity and its fragments exchange state. onCreate gives the
 * view model its services (Room database, Firebase analytics and auth, the companion device
 * manager) and then observes its LiveData for navigation, drawer lock and opening, messages,
 * account changes and the favorites badge. One-shot values are reset after they are handled.
 * Drawer selections become screen-state changes, a sign-in dialog or browser links.
 * onActivityResult stores a device picked in the companion pairing flow, or keeps persistable
 * access to a document-tree URI the activity gets back.
 */
package com.selriro.st.ktln_alert

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selriro.st.databinding.ActivityMenuBinding
import com.selriro.st.alerts.AlertPop
import com.selriro.st.ktln.NetworkState
import com.selriro.st.ktln.ScreenState
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import com.selriro.st.amodel_bottom.AlertExit
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.auth
import com.selriro.st.ktln.click
import com.selriro.st.ktln.dev_ble
import com.selriro.st.ktln.dev_ble_name
import com.selriro.st.ktln.device
import com.selriro.st.ktln.emailhash
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.hideKeyboard
import com.selriro.st.ktln.isNetworkConnected
import com.selriro.st.ktln.isPaired
import com.selriro.st.ktln.isReg
import com.selriro.st.ktln.loadFile
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.setLocaleNotRefresh
import com.selriro.st.ktln.showCheckNet
import com.selriro.st.ktln.showMain
import com.selriro.st.ktln.storPerm
import com.selriro.st.ktln.username
import com.selriro.st.ktln.ver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quaroto.usa.energy.db.AppDatabase
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Implements three listener interfaces so the activity itself handles drawer item clicks, keyboard
 * editor actions and swipe-to-refresh. The navigation view is registered at the end of onCreate,
 * but nothing shown here registers it for the other two.
 */
class MainMenu : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, TextView.OnEditorActionListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until onCreate inflates the layout. Later code reaches the header and menu through it
     * with safe calls.
     */
    var binding: ActivityMenuBinding? = null
    /**
     * Built lazily by the activity-ktx delegate. SavedStateViewModelFactory gives the view model
     * the application and a SavedStateHandle tied to this activity's saved state, so the same
     * instance outlives configuration changes.
     */
    val viewModel: MainViewModel by viewModels {
        SavedStateViewModelFactory(application, this, null)
    }
    /**
     * Stays null below API 26, where the companion device service is not requested.
     */
    var deviceManager: CompanionDeviceManager? = null
    enum class FeedType(label: String) {
        Fresh("Fresh"), Top("Top"), Random("Random"), Favorites("Favorites"), Search("Search")
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        setLocaleNotRefresh(this)
        super.onCreate(savedInstanceState)
        // All setup in this block runs on the view model, so the unqualified names below are its
        // properties. this@MainMenu is used where the activity itself is needed as a context.
        viewModel.apply {
            lifecycleScope.launch {
                // Passes the launched coroutine's context, which comes from the activity's
                // lifecycle scope, as NetworkState's first argument.
                network = NetworkState(coroutineContext, applicationContext)
            }
            tags = resources.getStringArray(R.array.tags)
            // Shared database instance, created once under the lock
            database = AppDatabase.instance ?: synchronized(AppDatabase.lock) {
                // The second null check inside the lock means a thread that waited on the lock
                // reuses the instance the first thread built instead of opening another database.
                AppDatabase.instance ?: Room.databaseBuilder(this@MainMenu, AppDatabase::class.java, "myDB")
                    .build().also { AppDatabase.instance = it }
            }
            analytics = FirebaseAnalytics.getInstance(this@MainMenu)
            kronosClock = GBApplication.kronosClock
            firebaseAuth = FirebaseAuth.getInstance()
            val db = FirebaseFirestore.getInstance()
            // auth is a suspend call, so it runs in the lifecycle scope. Its result is only
            // logged, and the rest of onCreate does not wait for it.
            firebaseAuth?.let { au ->
                lifecycleScope.launch {
                    val rs = auth(this@MainMenu, au)
                    Log.i("auth68", "rs:  $rs")
                }

            }
            storPerm(this@MainMenu)
            // The companion device service exists only from Android O on. On older versions
            // companionManager is never posted, so its observers get no value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceManager =
                    getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
            } else {
                deviceManager = null
            }
            deviceManager?.let {
                companionManager.postValue(it)
            }
        }
        binding = ActivityMenuBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding?.navView?.getHeaderView(0)?.findViewById<TextView>(R.id.textView40)?.text = "DialHub Ver: ${ver}"
        Log.i("chec3ndle", "intentUrl:  " + getIntent() + " intent "+ getIntent().dataString)
        // When the launching intent carries a fileName extra, loadFile is started on the main
        // thread here. The same extra is read again below to hand the file to the view model and
        // open bleFragment.
        if (intent.getStringExtra("fileName") != null) {
            var nameFile = intent.getStringExtra("fileName")
            Log.i("checkBundle", "nameFile:  $nameFile")
            nameFile?.let { str ->
                lifecycleScope.launch(Dispatchers.Main) {
                    loadFile(str)
                }
            }
        }
        updateHeader()
        // The tvVer header label shows Logout or Sign in (see updateHeader). Clicking it closes
        // the drawer first and then runs showMain on the IO dispatcher.
        this@MainMenu.binding?.navView?.getHeaderView(0)?.findViewById<TextView>(R.id.tvVer)?.let {
            it.click {
                this@MainMenu.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                lifecycleScope.launch(Dispatchers.IO) { showMain() }
            }
        }


        // A File is built from the path string and passed, together with the path, to the view
        // model before navigating. This way bleFragment finds both already set when it opens.
        intent.getStringExtra("fileName")?.let {
            Log.i("checekssnt", ":path name $it")
            val file = File(it)
            viewModel.setFile(file)
            viewModel.setFileName(it)
            viewModel.navigate(R.id.bleFragment)
        }

        // Resetting the flag to false after handling it stops the header refresh from repeating
        // when LiveData redelivers its last value, for example after recreation.
        viewModel.accountChanged.observe(this@MainMenu) {
            if (it) {
                updateHeader()
                syncNavigationSelection()
                viewModel.setAccountChanged(false)
            }
        }
        viewModel.lockDrawer.observe(this@MainMenu) {
            if (it) {
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }
        // A message with code "0" is ignored. Any other code is parsed with toInt for AlertPop, so
        // it must be numeric. Posting null afterwards keeps the same alert from showing again.
        viewModel.message.observe(this@MainMenu) {
            Log.i("msgApis6", ": msg $it")
            if (it != null && it.code != "0") {
                AlertPop(this@MainMenu, it.message, it.code.toInt()).show()
                viewModel.message.postValue(null)
            }
        }
        // openDrawer works as a one-shot request: it is set back to false once the drawer opens.
        viewModel.openDrawer.observe(this@MainMenu) {
            if (it) {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                viewModel.openDrawer.postValue(false)

            }
        }
        // Navigation requests carry a destination id. Arguments come from viewModel.navArgs for
        // that id, and clearing the value to null makes each request navigate only once.
        viewModel.navigation.observe(this@MainMenu) {
            if (it != null) {
                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(it, viewModel.navArgs(it))
                viewModel.navigation.value = null
            }
        }
        // The badge is an action-view TextView on the favorites item. It is reset to an invisible
        // "0" on every update and shown with the pagination total only when isReg reports a
        // registered user.
        viewModel.favorites.observe(this@MainMenu) {
            val item = binding?.navView?.menu?.findItem(R.id.nav_favor)
            val tv = item?.actionView as TextView
            tv.visibility = View.INVISIBLE
            tv.text = "0"
            Log.i("initBadFav", "isReg" + isReg(this) + ": ")
            if (isReg(this)) {
                Log.i("initBadFav", ": ${viewModel.favorites.value?.items?.size}")
                tv.visibility = View.VISIBLE
                tv.text = viewModel.favorites.value?.let {
                    it.pagination?.total.toString()
                } ?: "0"
            }

        }
        Log.i("openMesnu", "onCreate ")
        // The toggle links the toolbar's hamburger icon to the drawer. syncState must run after it
        // is added as a listener so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            this.findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<View>(R.id.toolbar) as Toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).apply {
            addDrawerListener(toggle)
        }
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this@MainMenu)
    }

    /**
     * Back presses close an open drawer first. Otherwise they pop the navigation back stack,
     * except on the destination labelled "main", where the AlertExit dialog is shown instead of
     * leaving.
     */
    override fun onBackPressed() {
        Log.i("onBack6ssed", "navonBackPressed")
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            val navHostFragment  = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            Log.i("onBack6ssed", "navHostFragment: $navHostFragment")
            val currentDestination =
                Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.label
            Log.i("onBackP2ssed", "currentDestination: $currentDestination ")
            when  {
                (currentDestination != "main") -> {
                    Navigation.findNavController(this, R.id.nav_host_fragment).popBackStack()
                }
                else ->  AlertExit().show(supportFragmentManager, "exit")
            }
        }
    }

    /**
     * Refreshes the drawer header from current account data: the username, a Logout or Sign in
     * label chosen by isReg, and an avatar fetched by URL from emailhash(). Glide shows roboava
     * until the image loads, caches the downloaded data on disk and crops it to a circle.
     */
    fun updateHeader() {
        binding?.navView?.getHeaderView(0)?.findViewById<TextView>(R.id.textView13)?.text = username()
        binding?.navView?.getHeaderView(0)?.findViewById<TextView>(R.id.tvVer)?.text = resources.getString(
            if (isReg(this)) {
                R.string.logout
            } else {
                R.string.sign_in
            }
        )
        val avatar = binding?.navView?.getHeaderView(0)?.findViewById<CircleImageView>(R.id.imageViewAva)
        val img = "https://gravatar.com/avatar/${emailhash()}?s=160&d=robohash"
        Log.i("setAva5", "img: $img")
        avatar?.let {
            Glide
                .with(this@MainMenu)
                .load(img)
                .placeholder(R.drawable.roboava)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .circleCrop()
                .into(it)
        }
    }

    @SuppressLint("CommitPrefEdits")

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Log.i("onNa2mSelected", ": ")
        when (item.itemId) {

            R.id.nav_random -> {
                viewModel.selectScreen(ScreenState.Random())
            }

            R.id.nav_fresh -> {
                viewModel.selectScreen(ScreenState.Fresh())

            }
            R.id.nav_top -> {
                viewModel.selectScreen(ScreenState.Top())


            }
            R.id.nav_favor -> {
                Log.i("uid889", getPref(this, "uid") + "  " + isReg(this))
                if (isReg(this)) {
                    viewModel.selectScreen(ScreenState.Favorites())

                } else {
                    viewModel.navigate(R.id.noAuthDialog)
                }
            }
            R.id.nav_search_id -> {
                if (isReg(this)) {
                    viewModel.selectScreen(ScreenState.Search(true))
                } else {
                    viewModel.navigate(R.id.noAuthDialog)
                }
            }
            R.id.nav_down -> {
                Intent(Intent.ACTION_VIEW).also { intent ->
                    intent.data =
                        Uri.parse("https://dialhub.example/uploadnew")
                    startActivity(intent)
                }
            }
            // The forum link adds device, UI language, app version, API level and a device label
            // to the query. The label is the model alone when the model already contains the
            // manufacturer name, ignoring case; otherwise it is manufacturer plus model. For
            // example, manufacturer "Acme" with model "acme X1" gives "acme X1", and with model
            // "X1" gives "Acme X1".
            R.id.nav_forum -> {
                Intent(Intent.ACTION_VIEW).also { intent ->
                    intent.data =
                        Uri.parse("https://dialhub.example/awapp?d=${device(this)}&f=menu&uilang=${resources.getString(
                            R.string.lang)}&ver=$ver \napi: ${Build.VERSION.SDK_INT} ${Build.MANUFACTURER.let {
                            manuf -> if (Build.MODEL.lowercase().contains(manuf.lowercase())) Build.MODEL else "$manuf ${Build.MODEL}"
                        }}")
                    startActivity(intent)
                }
            }
            R.id.nav_privacy -> {
                Intent(Intent.ACTION_VIEW).also { intent ->
                    intent.data =
                        Uri.parse("https://dialhub.example/privacy")
                    startActivity(intent)
                }
            }
            R.id.nav_terms -> {
                Intent(Intent.ACTION_VIEW).also { intent ->
                    intent.data =
                        Uri.parse("https://dialhub.example/terms")
                    startActivity(intent)
                }
            }
            R.id.nav_dmca -> {
                Intent(Intent.ACTION_VIEW).also { intent ->
                    intent.data =
                        Uri.parse("https://dialhub.example/dmca")
                    startActivity(intent)
                }
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * Only the search action does real work, and it returns true so the keyboard does not handle
     * it again. It hides the keyboard, sets the filter label to the result title, switches the
     * view model into search mode with empty items and zeroed offset and page, warns when offline,
     * and unchecks every drawer item. The go action is consumed without effect, and any other
     * action returns false.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        Log.i("IME_ACTION_SEARCH", "onEditorAction: ")
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                hideKeyboard(this)
                viewModel.apply {
                    this@MainMenu.findViewById<TextView>(R.id.tv_filter).text =
                        getString(R.string.result) + ": " + this@MainMenu.nameDeviceTitle().uppercase()
                    searchActive = true
                    items.clear()
                    offset = 0
                    page = 0

                }
                // The "net" tag check keeps a second network dialog from stacking on one that is
                // already shown.
                if (!isNetworkConnected(this) && supportFragmentManager.findFragmentByTag("net") == null) {
                    showCheckNet(supportFragmentManager)
                }
                val navMenu = findViewById<NavigationView>(R.id.nav_view).menu
                val size = navMenu.size()
                if (size > 0) {
                    for (i in 0 until size) {
                        findViewById<NavigationView>(R.id.nav_view).menu.getItem(i).isChecked = false
                    }
                }
                return true
            }
            EditorInfo.IME_ACTION_GO -> {
                Log.i("IME_ACTION_GO", "onEditorAction: ")
                return true
            }
            else -> false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        // Returning true makes the inflated menu appear.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Refresh is skipped while a load is running. Otherwise it only resets paging and clears the
     * list, and it starts no load itself. isLoading must already hold a value, or the non-null
     * assertion throws.
     */
    override fun onRefresh() {
        Log.i("onRefresh23", "onRefresh: ")
        if (!viewModel.isLoading.value!!) {
            viewModel.apply {
                page = 0
                offset = 0
                items.clear()
            }
        }
    }

    /**
     * Runs on every start, so the checked drawer item matches the view model's screen state again
     * after the user comes back. The nav_installed item is hidden each time.
     */
    override fun onStart() {
        super.onStart()

        val currentUser = viewModel.firebaseAuth?.currentUser
        Log.i("currentUser", "onStart isAnonymous: ${currentUser?.isAnonymous}")
        syncNavigationSelection()
        binding?.navView?.menu?.findItem(R.id.nav_installed)?.isVisible = false
    }

    /**
     * The focused view is captured before the event is dispatched so the code can tell whether an
     * edit field had focus when the touch began.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        val ret = super.dispatchTouchEvent(ev)
        if (v is EditText) {
            // The touch may have cleared the focus; then no field is left to hide the keyboard for.
            val w = currentFocus ?: return ret
            val scrcoords = IntArray(2)
            w.getLocationOnScreen(scrcoords)
            // Converts the screen touch point into the view's parent coordinates so it can be
            // compared with left, right, top and bottom. For a field with left 20 placed at screen
            // x 100, a touch at rawX 50 gives 50 + 20 - 100 = -30, which is left of 20 and so
            // outside the field.
            val x = ev.rawX + w.left - scrcoords[0]
            val y = ev.rawY + w.top - scrcoords[1]

            // Hide the keyboard when the touch ends outside the focused field
            if (ev.action == MotionEvent.ACTION_UP && (x < w.left || x >= w.right || y < w.top || y > w.bottom)) {

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.currentFocus!!.windowToken, 0)

            }
        }
        return ret
    }

    /**
     * Request code 369 with RESULT_OK is handled as a companion pairing result. Every other
     * result, with data present, is handled as a document-tree URI grant.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        Log.i("onActi3sultsdff", ": $resultCode requestCode $requestCode")
        if (resultCode == RESULT_OK && requestCode == 369) {
            lifecycleScope.launch {
                try {
                    var classicDevice: BluetoothDevice? = null
                    // EXTRA_DEVICE is read as a classic Bluetooth device, a BLE scan result and a
                    // Wi-Fi scan result. Each read has its own try, so an exception on one type
                    // leaves that variable null and the next read still runs.
                    try {
                        classicDevice = intent?.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE)
                    } catch (e: Exception) {
                    }
                    var bleScan: ScanResult? = null
                    try {
                        bleScan = intent?.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE)
                    } catch (e: Exception) {
                    }
                    var wifiScan: android.net.wifi.ScanResult? = null
                    try {
                        wifiScan = intent?.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE)
                    } catch (e: Exception) {
                    }
                    Log.i("device2ir", "deviceToPair:   ${classicDevice?.name}")
                    Log.i("device2ir", "deviceToPair: $classicDevice")
                    Log.i("device2ir", "ble:   $bleScan")
                    Log.i("device2ir", "wifi:   $wifiScan")

                    // The classic device takes priority, then the BLE scan's device. Each stores
                    // its address and name through dev_ble and dev_ble_name, and only the non-null
                    // ones are saved. A Wi-Fi result is only logged.
                    if (classicDevice != null) {
                        classicDevice.address?.let { dev_ble(this@MainMenu, it) }
                        classicDevice.name?.let { dev_ble_name(this@MainMenu, it) }
                    } else {
                        if (bleScan != null) {
                            Log.i("devic232ir", "checkInstBle: ${bleScan.device?.name} ${bleScan.device?.address} ")
                            bleScan.device?.address?.let { dev_ble(this@MainMenu, it) }
                            bleScan.device?.name?.let { dev_ble_name(this@MainMenu, it) }

                        } else {
                            if (wifiScan != null) {
                                Log.i("devic232ir", "checkInstWifi:  $wifiScan")
                            }
                        }
                    }

                    // paired is posted only when isPaired is true at this point, after the stores
                    // above.
                    if (isPaired) {
                        viewModel.paired.postValue(true)
                    }
                } catch (e: Exception) {
                    Log.i("deviceToPair", "Exception: ${e.localizedMessage}")
                }
            }
        } else {
            // The permissions are taken on the returned tree URI so access lasts across restarts.
            // The child-documents URI built from it and its path are used only for logging.
            intent?.data?.also { documentUri ->
                val cr = applicationContext.contentResolver
                // Persist access permissions.
                cr.takePersistableUriPermission(
                    documentUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                val uri: Uri = DocumentsContract.buildChildDocumentsUriUsingTree(
                    documentUri,
                    "primary:Android"
                )
                val firstPath: String? = documentUri.lastPathSegment
                val uro: String? = uri.path

                cr.takePersistableUriPermission(
                    documentUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                cr.takePersistableUriPermission(
                    documentUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                Log.i("rewriteFileUri", "firstPath $uro uro: $firstPath")
            }
        }


    }

    /**
     * For request code 213 the view model is marked storage-ready and permissions-ready, and
     * permissionsResult is posted true. grantResults is not checked here. Other request codes only
     * reach the log.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Log.i("onRequ34Result", ": requestCode $requestCode permissions ${permissions.size} grantResults ${grantResults.size}")
        when (requestCode) {
            213 -> {
                viewModel.setStorageReady(true)
                viewModel.setPermissionsReady(true)
                viewModel.permissionsResult.postValue(true)
            }
        }



    }


    /**
     * Unchecks every drawer item and then checks the one matching the current screen state. Fresh
     * maps to DEFAULT_INDEX, Top to +1, Random to +2 and Favorites to +3; with DEFAULT_INDEX 0,
     * Top checks item 1. Favorites is checked only for a registered user. Search, other states or
     * a null state give -1, so nothing stays checked. binding must already be set, or the non-null
     * assertion throws.
     */
    fun syncNavigationSelection() {
        val itemCount = binding?.navView?.menu?.size()!!
        if (itemCount > 0) {
            for (i in 0 until itemCount) {
                findViewById<NavigationView>(R.id.nav_view).menu.getItem(i).isChecked = false
            }
        }


        val selectedIndex = when (viewModel.screenState.value) {
            is ScreenState.Fresh -> DEFAULT_INDEX
            is ScreenState.Top -> DEFAULT_INDEX + 1
            is ScreenState.Random -> DEFAULT_INDEX + 2
            is ScreenState.Favorites -> DEFAULT_INDEX + 3
            else -> -1
        }

        if (selectedIndex == DEFAULT_INDEX + 3) {
            if (isReg(this)) {
                binding?.navView?.menu?.getItem(selectedIndex)?.isChecked = true
            }
        } else {
            if (selectedIndex >= 0) {
                binding?.navView?.menu?.getItem(selectedIndex)?.isChecked = true
            }
        }
    }

    companion object {
        /**
         * The menu position of the first feed item, which is Fresh. syncNavigationSelection counts
         * the other feed items from here, so it must change if the drawer menu order changes.
         */
        const val DEFAULT_INDEX = 0

    }
}
