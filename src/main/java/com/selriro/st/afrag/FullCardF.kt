/*
 * Shows a detail card for the view model's current item (thumbnail, counters, author, dates,
 * languages, tags, favourite state, donate and comments buttons) and downloads the item's file for
 * installing. Both view-model properties resolve to the same activity-scoped MainViewModel, which
 * carries the item, downloadIndex, the download flag and the install screen between this fragment
 * and the rest of the app. A download runs as a chain: the download button or link chooser calls
 * downloadLink, the flag observer in onCreate lowers the flag and hands fetchFile's bytes to
 * onFileDownloaded, and that method caches the file and thumbnail, publishes the path, then opens
 * the file or navigates through setScreen. onCreateView builds the binding objects by hand, and
 * binding is non-null only between onCreateView and onDestroyView, so every view access goes
 * through binding?. and does nothing once the view is gone.
 */
package com.selriro.st.afrag

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.selriro.st.databinding.AlertItemPreviewBinding
import com.selriro.st.databinding.InsertCardBinding
import com.selriro.st.databinding.InsertInformBinding
import com.selriro.st.databinding.LayBottomBinding
import com.selriro.st.listeners.CardScrollListener
import com.selriro.st.listeners.TagChipListener
import com.selriro.st.ui.ClaimDialog
import com.selriro.st.ui.InstallScreen
import com.selriro.st.amodel.MainViewModel
import com.adroitandroid.chipcloud.ChipCloud
import com.selriro.st.R
import com.selriro.st.ktln.CacheByte
import com.selriro.st.ktln.click
import com.selriro.st.ktln.copyToCacheByte
import com.selriro.st.ktln.device
import com.selriro.st.ktln.fileExtName
import com.selriro.st.ktln.getInfoFileFromUrl
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isCircleWFZ
import com.selriro.st.ktln.isQApiOrHigher
import com.selriro.st.ktln.isDialBinInstal
import com.selriro.st.ktln.isMiBAND5
import com.selriro.st.ktln.isReg
import com.selriro.st.ktln.openFile
import com.selriro.st.ktln.openUrl
import com.selriro.st.ktln.screenState
import com.selriro.st.ktln.setSpanText
import com.selriro.st.ktln.showAboutDialog
import com.selriro.st.ktln.toLangInfo
import com.selriro.st.ktln.username
import com.selriro.st.ktln.ver
import com.selriro.st.utilities.FaceItem
import com.selriro.st.utilities.Item
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FullCardF : Fragment(), View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {
    /**
     * Declared with the same class and the activity as owner, this and mainViewModel return one
     * shared instance; the factory only matters for whichever property is read first.
     * cardViewModel is used only for the favourite toggle.
     */
    private val cardViewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    val mainViewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    /**
     * Starts as the bare prefix; onViewCreated appends requireContext().ver to whatever value it
     * holds at that moment.
     */
    var versionTag: String = "AWapp"
    /**
     * Formats upload and update times. The item keeps them as strings of seconds, which
     * onViewCreated multiplies by 1000 before building a Date.
     */
    private val dateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Set at the end of onCreateView and cleared in onDestroyView; coroutines and observers that
     * outlive the view read it through ?. and skip their work when it is null.
     */
    private var binding: AlertItemPreviewBinding? = null
    /**
     * Created in onViewCreated and detached in onDestroyView, so the view tree observer does not
     * keep a listener that points at a destroyed card.
     */
    private var scrollListener: CardScrollListener? = null
    /**
     * Seeded in onViewCreated from the favourites list and then kept current by the favouriteState
     * observer; it picks the star icon, the button style and the value the favourite button sends.
     */
    var isFavorite = false
    /**
     * When true, onFileDownloaded opens the cached file straight away; when false, it derives an
     * install screen and navigates to it.
     */
    var openOnDownload = false

    companion object {
        const val defaultPosition = 0
    }

    /**
     * The index must be stored before the flag is raised: the flag observer in onCreate fetches
     * the file of the URL at downloadIndex.
     */
    private fun downloadLink(index: Int) {
        // index is a position in currentItem().downloadUrls: 0 when there is a single link, or the
        // chooser row that was tapped. Both writes happen in the same coroutine, in this order.
        lifecycleScope.launch(Dispatchers.IO) {
            mainViewModel.downloadIndex = index
            mainViewModel.setFlag(true)
        }
    }

    /**
     * Hides the download spinner with INVISIBLE rather than GONE, so the bottom layout keeps its
     * size; posting to Main lets callers on any thread use it.
     */
    private fun showProgress(loading: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.root?.findViewById<View>(R.id.lay_bottom)?.findViewById<ProgressBar>(
                R.id.progressDown
            )?.visibility = if (loading) VISIBLE else INVISIBLE
        }
    }

    /**
     * Lists the item's links in a themed dialog. The row index maps directly onto downloadUrls:
     * with three links, tapping the second downloads index 1.
     */
    private fun showLinkChooser(links: Array<String>) {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(requireActivity(), R.style.AppThemeNoBar)
        )
        builder.setTitle(getString(R.string.choose_link))
        builder.setItems(links) { _, which -> downloadLink(which) }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Receives the bytes that fetchFile returned for downloadIndex. With null bytes nothing is
     * written: only the flag is lowered and the method returns.
     */
    fun onFileDownloaded(byteArray: ByteArray?) {
        if (byteArray == null) {
            lifecycleScope.launch(Dispatchers.Main) {
                mainViewModel.setFlag(false)
            }
            return
        }

        // Runs on IO because it writes two cache files and fetches the thumbnail over the network
        // before anything touches the UI.
        lifecycleScope.launch(Dispatchers.IO) {
            // Logs the size in thousands of bytes, so 2,500,000 bytes prints as 2500.0.
            Log.i(
                "s23ista",
                "getFileData: " + byteArray.size.toFloat() / 1000
            )
            // The name is derived from the same URL and downloadIndex that toFile reads, so both
            // methods point at the same cached file.
            val name: fileExtName? =
                mainViewModel.currentItem()?.downloadUrls?.get(mainViewModel.downloadIndex)?.getInfoFileFromUrl()
            // When name is null, fullName.toString() yields the text "null", and the bytes are
            // still written under that name.
            val fileSaved = requireActivity().copyToCacheByte(
                byteArray,
                name?.fullName.toString()
            )

            Log.i("fileSave2", "exist :" + fileSaved.exists() + " " + fileSaved.path)

            // Thumbnail is cached next to the file under the same base name
            mainViewModel.network?.getBytes(mainViewModel.currentItem()?.thumbNormal!!)?.let {
                // The extension is the last three characters of thumbNormal: a thumbnail URL
                // ending in "face.png" is saved as the downloaded file's base name plus ".png".
                requireActivity().copyToCacheByte(
                    it,
                    name?.name + "." + mainViewModel.currentItem()?.thumbNormal?.substring(mainViewModel.currentItem()?.thumbNormal!!.length - 3)
                )
            }

            // The view model setters, opening the file and the navigation in setScreen all run on
            // the main thread.
            withContext(Dispatchers.Main) {
                mainViewModel.setFilePath(fileSaved.path)
                mainViewModel.setFile(fileSaved)

                // CacheByte rebuilds the cached file from its full name. When that name exists,
                // its path replaces the one set just above; otherwise the copyToCacheByte result's
                // path stays.
                val file: File? =
                    name?.fullName?.let { CacheByte(requireActivity(), it) }
                Log.i("initListenerwee", "initListener: " + file?.path)

                file?.path?.let { mainViewModel.setFilePath(it) }
                // When openOnDownload is true but name is null, file is null and neither branch
                // does anything further.
                if (openOnDownload) {
                    if (file != null) {
                        requireActivity().openFile(file)
                    }
                } else {
                    // screenState works out which install flow fits the context, and setScreen
                    // turns that choice into a navigation.
                    val screenState = screenState(requireContext())

                    setScreen(screenState)
                }
            }
        }
    }

    /**
     * Rebuilds the cached file reference for the current item and downloadIndex without
     * downloading anything. It returns null when there is no item, no URL list, or no file info
     * for the URL. An index past the end of the list throws instead of returning null.
     */
    suspend fun toFile(): File? {
        val item: Item? = mainViewModel.currentItem()
        val downloadUrl =
            item?.downloadUrls?.get(mainViewModel.downloadIndex)
        val infoFileFromUrl = downloadUrl?.getInfoFileFromUrl()
        val fileSaved = infoFileFromUrl?.fullName?.let {
            CacheByte(requireActivity(),
                it
            )
        }
        return fileSaved
    }

    /**
     * The observers are bound to the fragment's own lifecycle, not to the view's, so they last
     * across view re-creation; their view work goes through binding?. and is skipped while no view
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with setCardOpened(false) in onDetach, so the view model knows whether a card is
        // on screen.
        mainViewModel.setCardOpened(true)
        // A null screen is ignored. Otherwise navigation is posted to Main through setScreen.
        mainViewModel.screenLiveData.observe(this, { item: InstallScreen? ->
            if (item == null) return@observe
            lifecycleScope.launch(Dispatchers.Main) {
                setScreen(item)
            }
        })

        // Only a true flag starts a download. The flag is lowered before fetching, so LiveData,
        // which hands its current value to each new observer, does not give a stale true to the
        // next card that opens.
        mainViewModel.flagLiveData.observe(this, { f ->
            if (!f) return@observe
            lifecycleScope.launch(Dispatchers.Main) {
                mainViewModel.setFlag(false)
                // The fetched bytes go to onFileDownloaded, and null is passed on as well, where
                // it ends the download.
                onFileDownloaded(mainViewModel.fetchFile())
            }
        })

        mainViewModel.selectedItem.observe(this, {
            if (it == null) return@observe
        })
        // Keeps isFavorite in step with the view model and redraws the icon, tint and label;
        // reloadButtonFav switches to Main by itself.
        mainViewModel.favouriteState.observe(this, {
            isFavorite = it
            lifecycleScope.launch { reloadButtonFav() }
        })
    }

    /**
     * Inflates the layout and then assembles the generated binding classes from explicit
     * findViewById lookups. Constructor arguments are positional, so their order must match each
     * binding class's parameters. The three binding levels nest as AlertItemPreviewBinding, then
     * InsertCardBinding, then InsertInformBinding and LayBottomBinding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.alert_item_preview, container, false)
        // textView31 and button4 are the older AlertViewItem's; the card has its own download button.
        for (id in intArrayOf(R.id.textView31, R.id.button4)) root.findViewById<View>(id).visibility = GONE
        // Each required view is checked the same way: a failed lookup throws NullPointerException
        // carrying that id's resource name, so a layout that loses an id fails here rather than
        // later.
        val adView: AdView = root.findViewById(R.id.adView2)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(
                        R.id.adView2
                    )
                )
            )
        val imClaim: ImageView = root.findViewById(R.id.imClaim)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(
                        R.id.imClaim
                    )
                )
            )
        val imageView13: ImageView = root.findViewById(R.id.imageView13)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(
                        R.id.imageView13
                    )
                )
            )
        val insertCard: View = root.findViewById(R.id.insert_card)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(
                        R.id.insert_card
                    )
                )
            )
        // include is a nested layout inside insert_card. Its children are looked up on it, and the
        // view itself is cast to MaterialCardView below.
        val include: View = insertCard.findViewById(R.id.include)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    insertCard.resources.getResourceName(
                        R.id.include
                    )
                )
            )
        val imageButton: ImageButton = include.findViewById(R.id.imageButton)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    include.resources.getResourceName(
                        R.id.imageButton
                    )
                )
            )
        val imageView2: ImageView = include.findViewById(R.id.imageView2)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    include.resources.getResourceName(
                        R.id.imageView2
                    )
                )
            )
        // Throws ClassCastException if the included layout's root is not a MaterialCardView. The
        // same card is passed twice to InsertInformBinding, as root and as a field.
        val rootView: MaterialCardView = include as MaterialCardView
        val textView12: TextView = include.findViewById(R.id.textView12)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    include.resources.getResourceName(
                        R.id.textView12
                    )
                )
            )
        val textView14: TextView = include.findViewById(R.id.textView14)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    include.resources.getResourceName(
                        R.id.textView14
                    )
                )
            )
        val textView15: TextView = include.findViewById(R.id.textView15)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    include.resources.getResourceName(
                        R.id.textView15
                    )
                )
            )
        val textView2: TextView = include.findViewById(R.id.textView2)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    include.resources.getResourceName(
                        R.id.textView2
                    )
                )
            )
        // Argument order: card root, verified badge, thumbnail, card again, then download count,
        // views, favourites, and textView2.
        val insert_inform = InsertInformBinding(
            rootView, imageButton, imageView2, rootView,
            textView12, textView14, textView15, textView2
        )
        // lay_bottom is looked up inside insert_card, not on root, so it must stay nested in that
        // layout.
        val layBottom: View = insertCard.findViewById(R.id.lay_bottom)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    insertCard.resources.getResourceName(
                        R.id.lay_bottom
                    )
                )
            )
        val btDonate: Button = layBottom.findViewById(R.id.btDonate)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    layBottom.resources.getResourceName(
                        R.id.btDonate
                    )
                )
            )
        val button32: MaterialButton = layBottom.findViewById(R.id.button32)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    layBottom.resources.getResourceName(
                        R.id.button32
                    )
                )
            )
        val chipCloud: ChipCloud = layBottom.findViewById(R.id.chip_cloud)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    layBottom.resources.getResourceName(
                        R.id.chip_cloud
                    )
                )
            )
        val download: MaterialButton = layBottom.findViewById(R.id.download)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    layBottom.resources.getResourceName(
                        R.id.download
                    )
                )
            )
        val favbut: MaterialButton = layBottom.findViewById(R.id.favbut)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    layBottom.resources.getResourceName(
                        R.id.favbut
                    )
                )
            )
        val frameChat: FrameLayout = layBottom.findViewById(R.id.frameChat)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.frameChat)))
        val imageView22: ImageButton = layBottom.findViewById(R.id.imageView22)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    layBottom.resources.getResourceName(
                        R.id.imageView22
                    )
                )
            )
        val progressBar22: ProgressBar = layBottom.findViewById(R.id.progressBar2_2)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.progressBar2_2)))
        val progressDown: ProgressBar =
            layBottom.findViewById(R.id.progressDown)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        layBottom.resources.getResourceName(
                            R.id.progressDown
                        )
                    )
                )

        // The bottom layout's root must be a ScrollView. It fills both the root and the
        // insert_language slots of LayBottomBinding.
        val insert_language: ScrollView = layBottom as ScrollView
        val textView125: TextView = layBottom.findViewById(R.id.textView125)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView125)))
        val textView126: TextView = layBottom.findViewById(R.id.textView126)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView126)))
        val textView129: TextView = layBottom.findViewById(R.id.textView129)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView129)))
        val textView130: TextView = layBottom.findViewById(R.id.textView130)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView130)))
        val textView30: TextView = layBottom.findViewById(R.id.textView30)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView30)))
        val textView32: TextView = layBottom.findViewById(R.id.textView32)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView32)))
        val textView33: TextView = layBottom.findViewById(R.id.textView33)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.textView33)))
        val tltComments: TextView = layBottom.findViewById(R.id.tltComments)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.tltComments)))
        val tvDesigner: TextView = layBottom.findViewById(R.id.tvDesigner)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.tvDesigner)))
        val tvFwLang: TextView = layBottom.findViewById(R.id.tvFwLang)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.tvFwLang)))
        val tvLang: TextView = layBottom.findViewById(R.id.tv_lang)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.tv_lang)))
        val tvUpdatedFv: TextView = layBottom.findViewById(R.id.tv_updated_fv)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.tv_updated_fv)))
        val tvUploadedFv: TextView = layBottom.findViewById(R.id.tv_uploaded_fv)
            ?: throw NullPointerException("Missing required view with ID: ".plus(layBottom.resources.getResourceName(R.id.tv_uploaded_fv)))
        val lay_bottom = LayBottomBinding(
            insert_language, btDonate, button32, chipCloud, download,
            favbut, frameChat, imageView22, progressBar22, progressDown,
            insert_language, textView125, textView126, textView129, textView130,
            textView30, textView32, textView33, tltComments, tvDesigner, tvFwLang, tvLang,
            tvUpdatedFv, tvUploadedFv
        )

        // insert_card's root must also be a ScrollView, which again fills both its root slot and
        // its own-field slot.
        val insert_card: ScrollView = insertCard as ScrollView
        val insertCard1 = InsertCardBinding(
            insert_card,
            insert_inform,
            lay_bottom,
            insert_card
        )

        val watch: TextView = root.findViewById(R.id.watch)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(
                        R.id.watch
                    )
                )
            )

        // The inflated root must be a ConstraintLayout, or the cast throws before binding is set.
        val rootView2: ConstraintLayout = root as ConstraintLayout
        binding = AlertItemPreviewBinding(rootView2, adView, imClaim, imageView13, insertCard1, watch)
        // Returns the binding that was just assigned, so the !! cannot fail here.
        return binding?.root!!
    }

    /**
     * The listener is removed while the activity is still available. binding is cleared after
     * super, and from then on every binding?. access in pending coroutines and observers becomes a
     * no-op.
     */
    override fun onDestroyView() {
        requireActivity().window.decorView.viewTreeObserver
            .removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
        binding = null
        Log.i("onDes3oyView", ":FullCard ")

    }

    override fun onDetach() {
        // Lowers the card-opened state set in onCreate. isCircleWFZ runs before super.onDetach,
        // while requireContext still returns the host.
        mainViewModel.setCardOpened(false)
        Log.i("onDetach", "onDetach: ")
        isCircleWFZ(requireContext())
        super.onDetach()
    }

    override fun onPause() {
        Log.i("onPauwe", "onPause: ")
        super.onPause()
    }


    /**
     * Derives three things from isFavorite: a yellow or plain star, a grey or accent tint on
     * favbut, and a remove or add label. It switches to Main itself, so callers may run on any
     * dispatcher.
     */
    suspend fun reloadButtonFav() {
        withContext<Unit>(Dispatchers.Main) {
            val resId = if (isFavorite) {
                R.drawable.ic_action_start_yellow
            } else R.drawable.ic_action_star

            binding?.root?.findViewById<ImageView>(R.id.imageView7)?.setImageResource(resId)
            binding?.root?.findViewById<MaterialButton>(R.id.favbut)
                ?.backgroundTintList = ContextCompat.getColorStateList(
                requireActivity(),
                if (isFavorite) R.color.light_grey else R.color.colorAccent
            )
            binding?.root?.findViewById<MaterialButton>(R.id.favbut)?.text =
                if (isFavorite) requireContext().getString(R.string.remove_from_fav) else
                    requireContext().getString(R.string.add_favorities)
        }
    }

    /**
     * Maps each InstallScreen subtype to one navigation destination; AddWFBand picks between two
     * destinations depending on isMiBAND5. A null state returns without navigating.
     */
    suspend fun setScreen(state: InstallScreen?) {
        withContext<Unit>(Dispatchers.Main) {
            Log.i("setScreen", ": $state")
            when (state) {
                is InstallScreen.InstReplace -> {
                    Log.i("setScreen", "InstallWFZ9: ")
                    findNavController()
                        .navigate(R.id.replFragment)
                }
                is InstallScreen.InstallWFZ9 -> {
                    Log.i("setScreen", "InstallWFZ9: wfz9Fragment")
                    findNavController()
                        .navigate(R.id.wfz9Fragment)
                }
                is InstallScreen.InstallWFZX ->
                    findNavController()
                        .navigate(R.id.iwfzXFragment)
                is InstallScreen.InstallBin -> {
                    findNavController()
                        .navigate(R.id.bleFragment)
                }
                is InstallScreen.AddWFBand -> {
                    Log.i("setScreen", "AddWFBand: ")
                    findNavController()
                        .navigate(if (requireContext().isMiBAND5()) R.id.addFragment else R.id.add2Fragment)
                }
                is InstallScreen.InstReplaceR -> {
                    Log.i("setScreen", "InstReplaceR: ")
                    findNavController().navigate(R.id.replQFragment)
                }
                null -> return@withContext
            }
        }
    }

    /**
     * Computes how much of the touched view is visible on screen, as a percentage. A 200×100 view
     * with a visible rect of 200×50 gives 100 × 10000 / 20000 = 50. A view that is not shown gives
     * -1, a null view gives null, and a zero-sized view gives 0/0, which is NaN and converts to 0.
     * Returning false leaves the touch unconsumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val visiblePercentage = v?.let {
            if (it.isShown) {
                val r = Rect()
                it.getGlobalVisibleRect(r)
                val sVisible = r.width().toDouble() * r.height().toDouble()
                val sTotal = it.width.toDouble() * it.height.toDouble()
                (100 * sVisible / sTotal).toInt()
            } else -1
        }
        Log.i("onsuch23", "onTouch: $visiblePercentage")
        return false
    }

    /**
     * Fills every card field from mainViewModel.currentItem() and wires the buttons. isFavorite is
     * worked out first, because the star and the button styling below depend on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("i22w", "isAdded_ $isFavorite")
        val id = mainViewModel.currentItem()?.id
        if (id != null) {
            // With favourites holding item ids 5 and 9 and the current id 9, the filter keeps one
            // item and isFavorite becomes true. A null favourites value or no match gives false.
            val itemFav: FaceItem? = mainViewModel.favorites.value
            val favMatches: List<Item>? =
                itemFav?.items?.filter { it.id == id }
            isFavorite = !favMatches.isNullOrEmpty()
        }
        device(requireContext())
        isCircleWFZ(requireContext())
        versionTag = versionTag.plus(requireContext().ver)
        // The download spinner starts hidden; showProgress toggles the same view.
        binding?.root?.findViewById<View>(R.id.lay_bottom)?.findViewById<ProgressBar>(
            R.id.progressDown
        )?.visibility = INVISIBLE
        // The claim icon is shown only for users that isReg accepts. Its click handler repeats
        // that check.
        binding?.imClaim?.visibility = if (isReg(requireContext())) VISIBLE else View.GONE
        Log.i("init856ew", "initView: " + mainViewModel.currentItem()?.name)
        // Round watch faces get a circular thumbnail
        if (mainViewModel.face.value?.bodytype?.isround != null && mainViewModel.face.value?.bodytype?.isround!!) {
            binding?.insertCard?.include?.imageView2?.let {
                Glide.with(requireActivity()).load(mainViewModel.currentItem()?.thumbNormal)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop().into(it)
            }
        } else {
            binding?.insertCard?.include?.imageView2?.let {
                Glide.with(requireActivity()).load(mainViewModel.currentItem()?.thumbNormal)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(it)
            }
        }

        // The counters are shown as the strings the item provides, with no formatting.
        binding?.insertCard?.include?.textView14?.text = mainViewModel.currentItem()?.views
        binding?.insertCard?.include?.textView12?.text = mainViewModel.currentItem()?.downloads
        binding?.insertCard?.include?.textView15?.text = mainViewModel.currentItem()?.favourites
        // Underscores in the compatibility string become spaces, so "a_b" shows as "a b".
        binding?.insertCard?.layBottom?.textView130?.text = mainViewModel.currentItem()?.compatible?.replace("_", " ")
        // The format adds one leading space before the author name.
        binding?.root?.findViewById<View>(R.id.lay_bottom)?.findViewById<TextView>(R.id.tvDesigner)?.text =
            " %s".format(mainViewModel.currentItem()?.author)
        binding?.root?.findViewById<TextView>(R.id.textView33)?.text =
            mainViewModel.currentItem()?.description
        val tags = mainViewModel.currentItem()?.tags
        binding?.root?.findViewById<TextView>(R.id.watch)?.text = mainViewModel.currentItem()?.name
        val lang = mainViewModel.currentItem()?.lang
        // When lang is non-null it must hold at least one entry, since lang[0] is read. A list led
        // by anything other than "multilingual" hides tv_lang (INVISIBLE keeps its space) and
        // writes the label plus the language info into tvFwLang. A null list, or one led by
        // "multilingual", removes both views.
        if (lang != null && lang[0] != "multilingual") {
            binding?.root?.findViewById<TextView>(R.id.tv_lang)?.visibility = INVISIBLE
            binding?.root?.findViewById<TextView>(R.id.tvFwLang)?.text = requireContext().getString(
                R.string.watchface_languages
            ).let {
                // The label's length is passed so setSpanText knows where the label ends and the
                // appended language info begins.
                requireContext().setSpanText(
                    "$it ${
                        mainViewModel.currentItem()?.lang?.let { it1 ->
                            requireContext().toLangInfo(
                                it1
                            )
                        }
                    }", it.length
                )
            }
        } else {
            binding?.root?.findViewById<TextView>(R.id.tvFwLang)?.visibility = GONE
            binding?.root?.findViewById<TextView>(R.id.tv_lang)?.visibility = GONE
        }

        // The view tree observer is the window's and outlives this view: onDestroyView removes it.
        scrollListener = CardScrollListener(this)
        // The listener goes on insert_card's own view tree observer.
        binding?.insertCard?.insertCard?.viewTreeObserver
            ?.addOnScrollChangedListener(scrollListener)

        binding?.root?.findViewById<ImageView>(R.id.imageView7)?.setImageResource(
            if (isFavorite) R.drawable.ic_action_start_yellow else R.drawable.ic_action_star
        )

        // The dial button is shown only when isDialBinInstal is true and isQApiOrHigher is false;
        // a tap passes the check on to the view model's hasDialapp.
        binding?.root?.findViewById<MaterialButton>(R.id.button32)?.visibility =
            if (isDialBinInstal(requireContext()) && !isQApiOrHigher(requireContext())) VISIBLE else GONE

        binding?.root?.findViewById<MaterialButton>(R.id.button32)?.click {
            mainViewModel.hasDialapp()
        }

        // Applies the tint and label that the direct setImageResource above does not set.
        lifecycleScope.launch(Dispatchers.Main) {
            reloadButtonFav()
        }


        requireActivity().let {
            // Each date row is shown only when its string is non-empty.
            binding?.root?.findViewById<TextView>(R.id.tv_uploaded_fv)?.visibility =
                if (mainViewModel.currentItem()?.date.isNullOrEmpty()) View.GONE else VISIBLE
            binding?.root?.findViewById<TextView>(R.id.tv_updated_fv)?.visibility =
                if (mainViewModel.currentItem()?.updatedAt.isNullOrEmpty()) View.GONE else VISIBLE
            binding?.insertCard?.include?.textView2?.visibility = GONE
            // The text is empty when the value is empty or has five characters or fewer. Otherwise
            // the seconds are parsed and multiplied by 1000 for Date; a ten-digit seconds value
            // becomes thirteen digits of milliseconds. A value that is not a number makes toLong
            // throw.
            binding?.root?.findViewById<TextView>(R.id.tv_uploaded_fv)?.text =
                if (mainViewModel.currentItem()?.date.isNullOrEmpty() || mainViewModel.currentItem()?.date?.length!! <= 5) "" else (mainViewModel.currentItem()?.date?.toLong()?.times(
                    1000
                ))?.let { it1 -> dateFormat.format(Date(it1)) }

            binding?.root?.findViewById<TextView>(R.id.tv_updated_fv)?.text =
                if (mainViewModel.currentItem()?.updatedAt.isNullOrEmpty() || mainViewModel.currentItem()?.updatedAt?.length!! <= 5) "" else {
                    (mainViewModel.currentItem()?.updatedAt?.toLong()?.times(
                        1000
                    ))?.let { it1 -> dateFormat.format(Date(it1)) }
                }
            // The verified badge needs the exact string "1"; any other value hides it.
            binding?.insertCard?.include?.imageButton?.visibility = if (mainViewModel.currentItem()?.verified == "1") VISIBLE else GONE
            Log.i("imDo234te", "initView: " + mainViewModel.currentItem()?.verified)
            binding?.insertCard?.include?.imageButton?.click {
               showAboutDialog(requireActivity(), mainViewModel.currentItem())
            }
            binding?.root?.findViewById<TextView>(R.id.tvDesigner)?.click {
              requireActivity().openUrl("https://watchfaces.example/${mainViewModel.currentItem()?.author_id}")
            }
            // The current designer is set before the navigation request, so the destination can
            // read the author id when it opens.
            binding?.root?.findViewById<TextView>(R.id.tvDesigner)?.click {
                Log.i("i22wc", "isAdded_ ${mainViewModel.currentItem()?.author_id}")
                lifecycleScope.launch {
                    mainViewModel.setCurrentDesigner(mainViewModel.currentItem()?.author_id)
                    mainViewModel.navigate(R.id.designerFragment)
                }


            }

            // Null tags skip this block. The chips are cleared before being added, so a re-created
            // view does not show duplicates, and the listener is attached first so every new chip
            // reports to it.
            tags?.toTypedArray()?.let {
                val chipCloud = binding?.root?.findViewById<ChipCloud>(R.id.chip_cloud)
                val chipListener = TagChipListener(chipCloud!!)
                chipCloud!!.removeAllViews()
                chipCloud.setChipListener(chipListener)
                chipCloud.addChips(it)
            }

            // Sends the opposite of the current state; the favouriteState observer sets isFavorite.
            binding?.root?.findViewById<MaterialButton>(R.id.favbut)?.click {
                val id = mainViewModel.currentItem()?.id
                if (id != null) {
                    cardViewModel.toFavouriteList(
                        requireContext(),
                        id,
                        !isFavorite
                    )
                }
            }

            // The donate button is shown only for a non-empty donateUrl; its click opens that URL.
            binding?.root?.findViewById<View>(R.id.lay_bottom)?.findViewById<Button>(R.id.btDonate)
                ?.visibility = if (mainViewModel.currentItem()?.donateUrl.isNullOrEmpty()) GONE else VISIBLE
            binding?.root?.findViewById<View>(R.id.lay_bottom)?.findViewById<Button>(R.id.btDonate)?.click {
                requireContext().openUrl(mainViewModel.currentItem()?.donateUrl)
            }


            // replace, rather than add, swaps any earlier comments fragment in frameChat, so
            // repeated taps do not stack copies.
            binding?.root?.findViewById<ImageButton>(R.id.imageView22)?.click {
                childFragmentManager.beginTransaction().replace(R.id.frameChat, CommentsFragment()).commit()
            }

            // With several links the chooser picks the one to download.
            binding?.root?.findViewById<View>(R.id.insert_card)?.findViewById<MaterialButton>(
                R.id.download
            )?.click {
                Log.i("DWNLBTN286", "Download_Button:")
                // A missing URL list becomes an empty one, and with zero links the tap does
                // nothing.
                val links = mainViewModel.currentItem()?.downloadUrls.orEmpty()
                if (links.size > 1) showLinkChooser(links.toTypedArray()) else if (links.size == 1) downloadLink(0)
            }

            Log.i("i22sd76", "isAdded_ $isFavorite")
            // The shared ad request from the view model loads the banner; when ads are off, the
            // banner is removed from the layout.
            if (!isAdsOff(requireContext())) {
                Log.i("isAdsOff76", "false")
                binding?.adView2?.loadAd(mainViewModel.adRequest)
            } else binding?.adView2?.visibility = GONE
            // The back arrow pops this card off the navigation stack.
            binding?.root?.findViewById<ImageView>(R.id.imageView13)?.click {
                NavHostFragment.findNavController(this).navigateUp()
            }
            // Registration is checked again at tap time, so a user who is no longer registered
            // gets no dialog. The dialog receives the current item and the username.
            binding?.root?.findViewById<ImageView>(R.id.imClaim)?.click {
                if (!isReg(requireActivity())) return@click
                val name = requireActivity().username()
                mainViewModel.currentItem()?.let { it2 ->
                    ClaimDialog(
                        requireActivity(),
                        it2, name
                    ).show()
                }
            }
        }
    }

    /**
     * Scroll events are handled by CardScrollListener, which onViewCreated registers; this
     * override has an empty body.
     */
    override fun onScrollChanged() {
    }
}
