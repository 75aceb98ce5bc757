/*
 * Drives the main catalog grid. It builds a request URL from the shared view model's paging,
 * filter, tag, language and search state, then hands that URL to the view model, which loads the
 * page. The results appear in a RecyclerView grid. LiveData observers registered in onCreate react
 * to view model events: they add or remove search child fragments, show messages, toggle the
 * refresh spinner and reload the grid. The lifecycle order matters: onCreate registers the
 * observers, onCreateView inflates the binding, onViewCreated wires up the views and the ad
 * banner, and onStart calls reloadData. onRefresh and a submitted search reset paging before
 * calling reloadData.
 */
package com.selriro.st.ktln_frag

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selriro.st.R
import com.selriro.st.ktln.DataAdapter
import com.selriro.st.ktln.column
import com.selriro.st.ktln.compatable
import com.selriro.st.ktln.device
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.hideKeyboard
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isNetworkConnected
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.show
import com.selriro.st.ktln.toEncode
import com.selriro.st.ktln.uid
import com.selriro.st.ktln.userid
import com.selriro.st.ktln.click
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.selriro.st.ktln.ItemClickListener
import com.selriro.st.databinding.FragmentMainBinding
import com.selriro.st.ktln_frag.ScrollListener
import com.selriro.st.ktln.ScreenState
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.ktln_alert.MainMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.NoWhenBranchMatchedException
import java.net.URLEncoder
import java.util.Locale

class MainFragment : Fragment(), TextView.OnEditorActionListener,
    SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

    /**
     * Scoped to the activity, so every screen that asks for it through activityViewModels shares
     * one instance, along with its page counter, item list and filters. The factory passes the
     * activity as the saved-state owner, which is what backs savedStateHandle in onItemClick.
     */
    val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    /**
     * Replaced in setupRecyclerView and by the span button, and set to null in onDestroyView, so
     * calls through ?. do nothing while there is no view.
     */
    var adapter: DataAdapter? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    val pendingTags = mutableListOf<String>()
    /**
     * The column value handed to DataAdapter. The grid itself has spanCount + 1 columns, so a
     * spanCount of 2 gives three columns.
     */
    var spanCount: Int = 0
    /**
     * Assigned only inside reloadData's IO coroutine. Reading it before the first reloadData has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var url: String
    /**
     * Set in onCreateView and cleared in onDestroyView. The code reaches views through binding?.
     * so that it tolerates the gap between the two.
     */
    var binding: FragmentMainBinding? = null
    var adView: AdView? = null
    /**
     * Stays false until the screenState observer has run once. LiveData delivers the current value
     * when observe is called, and this flag stops that first delivery from triggering onRefresh.
     */
    var feedShown = false

    companion object {
        /**
         * The reset value for page and offset. reloadData increments page before building the URL,
         * so the first request after a reset asks for page=1.
         */
        const val INITIAL_INDEX = 0
    }


    /**
     * Removes the child fragment tagged "SearchIDF" that the showSearch observer adds. Nothing
     * happens when no such fragment exists.
     */
    fun removeSearchFragment() {
        if (childFragmentManager.findFragmentByTag("SearchIDF") != null) {
            val transaction = childFragmentManager.beginTransaction()
            val fr = childFragmentManager.findFragmentByTag("SearchIDF")
            if (fr != null) {
                transaction.remove(fr)
                transaction.commit()
            }
        }
    }

    /**
     * Requests the next page. With no network it shows a message but keeps going. When no device
     * is chosen on the "main" destination, it redirects to devFragment and stops. If a load is
     * already running, it returns. Otherwise it builds the URL on Dispatchers.IO and starts
     * viewModel.loadPage.
     */
    fun reloadData() {
        if (!isNetworkConnected(requireContext())) {
            requireActivity().show(getString(R.string.check_internet))
        }

        val navController = NavHostFragment.findNavController(this)
        val currentDestination = navController.currentDestination?.label
        Log.i("reloadData", "currentDestination: $currentDestination ")

        // Проверяем, если устройство не выбрано
        if (device(requireContext()) == "0" && currentDestination != "list_dev") {
            // The redirect applies only on the "main" destination. On any other destination except
            // "list_dev" the load carries on without a device.
            if (currentDestination == "main") {
                NavHostFragment.findNavController(this)
                    .navigate(R.id.devFragment, null)
                requireActivity().show(getString(R.string.choose_device))
                return
            }
        }

        Log.i("reloadData3", "reloadData: ")

        // Stops overlapping calls (start, refresh, search) from requesting pages while a load is
        // in flight.
        if (viewModel.isLoading.value == true) {
            return
        }

        // Runs on lifecycleScope's main dispatcher, separately from the IO coroutine below.
        lifecycleScope.launch {
            viewModel.setLoading(true)
        }

        Log.i("reloadData3", "START: ")

        lifecycleScope.launch(Dispatchers.IO) {
            // Reads the text field on every call, so text that was typed but not submitted still
            // becomes the query. It falls back to an empty string when the view or the field is
            // missing.
            viewModel.setSearchQuery(getView()?.findViewById<EditText>(R.id.editText3)?.text?.toString() ?: "")
            // Incremented before use. After onRefresh sets page to 0, the first request sends
            // page=1 and the next sends page=2.
            viewModel.page++
            Log.i("load_url56", "  page: " + viewModel.page)
            getPref(requireContext(), "code")
            var deviceParam = "device=" + device(requireContext())
            var userParam = "&userid=" + uid(requireContext())
            var pageParam = "&page=" + viewModel.page
            Log.i("filter32333", viewModel.filter.name)
            userid(requireContext())
            // The default URL. For example, device "12", uid "u" and page 1 give
            // "...get?device=12&max=200&page=1&userid=u&gzip".
            url =
                "https://catalog.example/api/get?" + deviceParam + "&max=200" + pageParam + userParam + "&gzip"


            // A language is added only when it is non-empty and not "all", "0" or "en". For
            // example, "DE" appends "&lang=de".
            if (viewModel.language.isNotEmpty()) {
                if (viewModel.language != "all" && viewModel.language != "0" && viewModel.language != "en") {
                    Log.i("fise22", viewModel.language)
                    url += "&lang=${viewModel.language.lowercase(Locale.getDefault())}"
                }
            }


            // Selected tags take precedence. When any tags are selected, neither the search query
            // nor the filter changes the URL.
            if ( viewModel.selectedTags.isNotEmpty() ) {
                url += "&tags=${viewModel.selectedTags.toEncode().lowercase(Locale.getDefault())}"
            }
            else {
                // A non-empty query forces Search whatever the filter is. Otherwise filter
                // ordinals 0 to 4 map to a state, and any higher ordinal throws.
                val state = if ( viewModel.searchQuery.isNotEmpty() ) {
                    ScreenState.Search()
                }
                else {
                    when ( viewModel.filter.ordinal) {
                        0 -> ScreenState.Fresh()
                        1 -> ScreenState.Top()
                        2 -> ScreenState.Random()
                        3 -> ScreenState.Favorites()
                        4 -> ScreenState.Search()
                        else -> throw NoWhenBranchMatchedException()
                    }
                }

                when (state) {
                    is ScreenState.Favorites -> {
                        // Rebuilds the URL from scratch, which drops any lang parameter appended
                        // above, and adds favact=1.
                        url =
                            "https://catalog.example/api/get?" + "device=" + device(
                                requireContext()
                            ) +
                                    "&max=200" + pageParam + userParam + "&gzip" + "&favact=1"
                    }

                    is ScreenState.Fresh -> {

                        Log.i("filtlang_code", viewModel.language)
                        url += "&sort_by=${viewModel.sortBy.lowercase(Locale.getDefault())}"

                    }

                    is ScreenState.Top -> {

                        // Replaces the URL without max=200. That also discards the earlier lang
                        // parameter, which is re-added below under the same rule.
                        url =
                            "https://catalog.example/api/get?" + deviceParam +
                                    pageParam + userParam + "&gzip"

                        // The "update" and "id" sorts are written back to the view model as
                        // "downloads", so later requests keep that sort.
                        if (viewModel.sortBy == "update" || viewModel.sortBy == "id") {
                            viewModel.setSortBy("downloads")
                        }
                        url += "&sort_by=${viewModel.sortBy.lowercase(Locale.getDefault())}"
                        if (viewModel.topType.isNotEmpty()) {
                            url += "&top_type=${viewModel.topType.lowercase(Locale.getDefault())}"
                        }

                        if (viewModel.language.isNotEmpty()) {
                            if (viewModel.language != "all" && viewModel.language != "0" && viewModel.language != "en") {
                                Log.i("filtlang_Top", viewModel.language)
                                url += "&lang=${viewModel.language.lowercase(Locale.getDefault())}"
                            }
                        }


                    }

                    is ScreenState.Random -> {
                        // Puts "random" first in the query and rebuilds the URL, so lang has to be
                        // re-added below.
                        url =
                            "https://catalog.example/api/get?" + "random" + "&" + deviceParam +
                                    "&max=200" + pageParam + userParam + "&gzip"
                        url += "&sort_by=${viewModel.sortBy.lowercase(Locale.getDefault())}"

                        if (viewModel.language.isNotEmpty()) {
                            if (viewModel.language != "all" && viewModel.language != "0" && viewModel.language != "en") {
                                Log.i("fise22", viewModel.language)
                                url += "&lang=${viewModel.language.lowercase(Locale.getDefault())}"
                            }
                        }
                    }

                    is ScreenState.Search -> {
                        // The query is URL-encoded as UTF-8, so "red car" becomes "red+car". The
                        // base URL it extends may already carry lang.
                        url += "&search=${URLEncoder.encode(viewModel.searchQuery, "UTF-8")}"
                        url += "&sort_by=${viewModel.sortBy.lowercase(Locale.getDefault())}"

                    }
                }
            }
            // Appended to every variant, including the tag variant.
            url += compatable(requireContext())
            url += "&uilang=${getString(R.string.lang)}"

            Log.i("load_urlsdd3: ", url)
            // Copied into a val so the loadPage coroutine keeps this request's URL even if a later
            // reloadData reassigns the field.
            val currentUrl = url

            Log.i("reloadData3", "checkSt: ")

            val userId = userid(requireContext())
            val uiLang = "&uilang=${getString(R.string.lang)}"
            // Runs in viewModelScope, so the load outlives this fragment's view and lifecycle. The
            // ui language goes in as its own argument as well as inside the URL.
            viewModel.viewModelScope.launch {
                viewModel.loadPage(currentUrl, userId, uiLang)
            }


        }



    }

    /**
     * Takes spanCount from column() and gives the grid one extra column. For example, column()
     * returning 1 gives spanCount 1, a two-column grid and a yellow tint. The white tint needs
     * column() to be 0.
     */
    fun setupRecyclerView() {

        spanCount = column(requireContext()).toInt()
        val spans = column(requireContext()).toInt() + 1

        val layoutManager = GridLayoutManager(requireContext(), spans)
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.layoutManager = layoutManager
        // Passes this fragment as the ItemClickListener, so taps on items arrive at onItemClick.
        adapter = DataAdapter(requireActivity(), this, spanCount, viewModel)
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.adapter = adapter

        binding?.root?.findViewById<MaterialButton>(R.id.button12)?.iconTint =
            ContextCompat.getColorStateList(
                requireContext(),
                if (spans == 1) R.color.white else R.color.yellow
            )

    }

    /**
     * With no device chosen, a tap opens devFragment. Otherwise an in-range position stores the
     * item in selectedItem and in savedStateHandle under "item", clears the loading flag and opens
     * fullFragment. The shared-element transition "my_image" is used only when imIcon is non-null.
     * Positions at or past items.size are ignored.
     */
    override fun onItemClick(
        view: View?,
        position: Int,
        imIcon: ImageView?,
        tvText: TextView?
    ) {
        Log.i("Recycl2CListener", "onClick: $position")

        if (device(requireContext()) == "0") {
            val navController = NavHostFragment.findNavController(this)
            navController.navigate(R.id.devFragment)


        } else if (position < viewModel.items.size) {
            viewModel.selectedItem.value = viewModel.items[position]
            viewModel.savedStateHandle["item"] = viewModel.items[position]
            Log.i(
                "Recysddder",
                "onClick: ${viewModel.currentItem()?.name} imIcon ${imIcon?.transitionName} imIcon ${tvText?.transitionName}"
            )
            lifecycleScope.launch {
                viewModel.setLoading(false)
            }

            if (imIcon != null) {

                val extras = FragmentNavigatorExtras(
                    imIcon to "my_image",
                )
                NavHostFragment.findNavController(this).navigate(R.id.fullFragment, null, null, extras)
            }


        }


    }

    /**
     * Stops the spinner straight away. If a load is running it does nothing more. Otherwise it
     * resets page and offset, empties the list, clears recycled holders so no old views are
     * reused, redraws, and loads page 1.
     */
    override fun onRefresh() {
        Log.i("onRefresh23", "onRefresh: ")
        swipeRefreshLayout?.isRefreshing = false
        if (viewModel.isLoading.value == true) {
            return
        }
        Log.i("onRefresh23", "onRefresh:------ ")
        viewModel.page = INITIAL_INDEX
        viewModel.offset = INITIAL_INDEX
        viewModel.items.clear()
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.recycledViewPool?.clear()
        adapter?.notifyDataSetChanged()
        reloadData()
    }


    /**
     * The observers here use the fragment, not viewLifecycleOwner, as owner. They stay active
     * while the view is destroyed, which is why their bodies go through binding?. and adapter?.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("saved23eState", "onCreate: ")
        viewModel.closeSearchEvent.observe(this) {
            removeSearchFragment(
            )
        }

        viewModel.hideKeyboardEvent.observe(this) {
            hideKeyboard(requireActivity())
        }
        // Redraws the whole adapter. The rows themselves come from viewModel.items.
        viewModel.loadedItems.observe(this) { dataList ->


            Log.i("SetDataisDataSetse_Listt", "$dataList")
            adapter?.notifyDataSetChanged()


            Log.i("rlist33", "dd ${viewModel.items.size}")

        }

        viewModel.itemId.observe(this) { id ->
            Log.i("SetDataisDataSetse_List", "$id")


        }
        viewModel.headerData.observe(this) {
            Log.i("SetDataisDataSetse_List", "$it")

        }
        // Keeps the swipe spinner in step with the view model's refreshing flag.
        viewModel.refreshing.observe(this) {
            swipeRefreshLayout?.isRefreshing = it

        }

        viewModel.categories.observe(this) {

            Log.i("SetDataisDataSetse_List", "$it")


        }
        viewModel.suggestions.observe(this) { dataList ->


            Log.i("SetDataisDataSetsse_List", "$dataList")


        }
        viewModel.supportList.observe(this) { dataList ->


            Log.i("SetDataisDataSetse_List", "$dataList")


        }
        // Clears a loading flag that may be left set in the activity-scoped view model. reloadData
        // returns early while that flag is true.
        lifecycleScope.launch {
            viewModel.setLoading(false)
        }
        // A device chosen in the picker names the device button and reloads the grid for it.
        viewModel.currentDevice.observe(this) {
            binding?.root?.findViewById<MaterialButton>(R.id.tv_dev)?.text = requireContext().nameDeviceTitle()
            onRefresh()
        }
        // A drawer feed or a new filter reloads the grid; Search(true) shows the search-by-id panel.
        viewModel.screenState.observe(this) {
            val byId = it is ScreenState.Search && it.byId
            // Removes the "SearchID" panel whenever the new state is not a by-id search.
            childFragmentManager.findFragmentByTag("SearchID")?.takeIf { !byId }?.let { f -> childFragmentManager.beginTransaction().remove(f).commit() }
            // The panel is added only when it is absent, so repeated by-id emissions do not stack
            // copies.
            if (byId && childFragmentManager.findFragmentByTag("SearchID") == null)
                childFragmentManager.beginTransaction().add(R.id.frame_search, com.selriro.st.amodel.SearchIDF(), "SearchID").commit()
            else if (feedShown && binding != null) onRefresh()
            feedShown = true
        }


        // After showing a message it sets the value to null, so observing again does not repeat
        // it. The null emission that follows is skipped by let.
        viewModel.message.observe(this)
        { mess ->
            mess?.let {
                requireActivity().show(it.message)
                viewModel.message.value = null
                Log.i("data_info3", it.message)
            }
        }

        // true adds one SearchFragment tagged "SearchIDF". false or null removes it and hides the
        // keyboard.
        viewModel.showSearch.observe(this)
        {
            if (it != null && it) {
                if (childFragmentManager.findFragmentByTag("SearchIDF") == null
                ) {

                    childFragmentManager.beginTransaction()
                        .add(R.id.frame_search, SearchFragment(), "SearchIDF").commit()
                }
            } else {
                removeSearchFragment(
                )
                hideKeyboard(requireActivity())
            }
        }


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container. The fragment framework adds the returned
        // root itself.
        binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding?.root!!

    }




    /**
     * Drops the view references. Until the next onCreateView, any code that uses binding?. or
     * adapter?. does nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adView = null
        adapter = null
        binding = null
    }


    /**
     * Search submits the field's text, resets paging, empties the list and loads page 1. GO is
     * consumed without any action. Any other action returns false, so the system's default
     * handling runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                hideKeyboard(requireActivity())
                viewModel.setSearchQuery(getView()?.findViewById<EditText>(R.id.editText3)!!.text.toString())
                viewModel.searchActive = true
                viewModel.items.clear()
                viewModel.offset = INITIAL_INDEX
                viewModel.page = INITIAL_INDEX
                reloadData()


                return true
            }

            EditorInfo.IME_ACTION_GO -> {
                Log.i("IME_ACTION_GO", "onEditorAction: ")
                return true
            }

            else -> return false
        }
    }

    /**
     * Runs every time the fragment starts. page is not reset here, so each start requests the page
     * after the last one.
     */
    override fun onStart() {
        super.onStart()

        reloadData()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Waits until the list has been posted to the view's queue before releasing the postponed
        // enter transition.
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.post {
            startPostponedEnterTransition()
        }
        adView = AdView(requireActivity())
        binding?.root?.findViewById<FrameLayout>(R.id.frame_banner)?.addView(adView)
        viewModel.setActive(true)


        // init search

        // MainMenu's handlers (drawer and result line) run first, then this fragment's reload.
        binding?.root?.findViewById<EditText>(R.id.editText3)?.setOnEditorActionListener { v, id, e -> (activity as? MainMenu)?.onEditorAction(v, id, e); onEditorAction(v, id, e) }
        swipeRefreshLayout = binding?.root?.findViewById(R.id.rec_incl_s)
        // MainMenu's onRefresh runs first, then this fragment's onRefresh.
        swipeRefreshLayout?.setOnRefreshListener { (activity as? MainMenu)?.onRefresh(); onRefresh() }
        binding?.root?.findViewById<MaterialButton>(R.id.tv_dev)
            ?.setText(requireContext().nameDeviceTitle())
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.setHasFixedSize(true)
        // A two-column default that setupRecyclerView replaces later in this method.
        val layoutManager = GridLayoutManager(requireContext(), 2)
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.layoutManager = layoutManager




        if (!isAdsOff(requireContext())) {
            Log.i("isAdsOffss", "false")
            adView?.adUnitId =
                getString(R.string.ads)
            val display = requireActivity().windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // The banner frame's width in pixels. It can be 0 before layout.
            var adWidthPixels: Float = getView()!!.findViewById<FrameLayout>(R.id.frame_banner).width.toFloat()
            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // The ad size API takes dp, so pixels are divided by density. For example, 1080 px at
            // density 3.0 gives 360 dp.
            val adWidth = (adWidthPixels / density).toInt()
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                requireActivity(), adWidth
            )
            adView?.setAdSize(adSize)

            adView?.loadAd(viewModel.adRequest)

        } else {
            // With ads off, hides the layout's AdView with id adView rather than the instance
            // created above.
            getView()!!.findViewById<AdView>(R.id.adView).visibility = View.GONE
        }


        // This clears the query (reloadData reads it from the field) and reloads from the first page.
        binding?.root?.findViewById<ImageView>(R.id.imageView19)?.click() {

            binding?.root?.findViewById<EditText>(R.id.editText3)?.setText("")
            viewModel.setSearchQuery("")
            onRefresh()
        }
        // Clears the query through both the field and the setter before opening the device picker.
        // Picking a device then refreshes the grid through the currentDevice observer.
        binding?.root?.findViewById<MaterialButton>(R.id.tv_dev)?.click() {
            viewModel.searchQuery = ""
            viewModel.setSearchQuery("")
            val navController = NavHostFragment.findNavController(this@MainFragment)
            navController.navigate(R.id.devFragment)
        }
        binding?.root?.findViewById<MaterialButton>(R.id.button5)?.click() {

            viewModel.toggleSearch()
        }

        binding?.root?.findViewById<ImageView>(R.id.imageView18)?.click() {

            val navController = NavHostFragment.findNavController(this@MainFragment)

            navController.navigate(R.id.settingsFragment)

        }

        setupRecyclerView()
        // Gives the scroll listener this fragment, so it can call back into it.
        binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.addOnScrollListener(ScrollListener(this))

        binding?.root?.findViewById<MaterialButton>(R.id.button12)?.click() {

            Log.i("spanCount", "onViewCreated: $spanCount")
            // A spanCount of 2 becomes 1, and any other value becomes 2. For example, 1 becomes 2,
            // which gives three columns.
            if (spanCount == 2) spanCount = 1 else spanCount = 2
            val spans = spanCount + 1
            val layoutManager = GridLayoutManager(requireContext(), spans)
            binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.layoutManager = layoutManager
            // A new adapter is built because DataAdapter receives spanCount only at construction.
            adapter = DataAdapter(requireActivity(), this@MainFragment, spanCount, viewModel)
            binding?.root?.findViewById<RecyclerView>(R.id.lscards)?.adapter = adapter
            binding?.root?.findViewById<MaterialButton>(R.id.button12)?.iconTint =
                ContextCompat.getColorStateList(
                    requireContext(),
                    if (spans == 1) R.color.white else R.color.yellow
                )
        }



        Log.i("init2w23", "initView: ")
    }
}
