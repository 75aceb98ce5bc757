/*
 * Shows a full-screen card for the item selected in the activity-scoped MainViewModel, and handles
 * saving, sharing and installing its file. onCreateView builds the view bindings by hand from
 * findViewById and throws a NullPointerException naming the resource of any view it cannot find.
 * onViewCreated then fills the card from viewModel.selectedItem() and attaches the click
 * listeners. onCreate registers CardObserver instances on three LiveData of the view model.
 * onFileReceived writes the downloaded bytes and thumbnail to the cache on the IO dispatcher, then
 * on Main either shares the file or navigates to an install screen chosen by onScreen. The isFav
 * flag is the shared state that reloadButtonFav draws onto the favourite views.
 */
package com.selriro.st.navFrag

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

import com.adroitandroid.chipcloud.ChipCloud
import com.selriro.st.R
import com.selriro.st.cache.ImageCache
import com.selriro.st.databinding.AlertItemPreviewBinding
import com.selriro.st.databinding.LayBottomBinding as CardBottomBinding
import com.selriro.st.databinding.CardInfoBinding
import com.selriro.st.databinding.InsertCardBinding
import com.selriro.st.ktln.CacheByte
import com.selriro.st.ktln.screenState
import com.selriro.st.ktln.copyToCacheByte
import com.selriro.st.ktln.device
import com.selriro.st.ktln.ext
import com.selriro.st.ktln.getNameFileFromUrl
import com.selriro.st.ktln.getVer
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isCircleWFZ
import com.selriro.st.ktln.isDialBinInstal
import com.selriro.st.ktln.isMiBAND5
import com.selriro.st.ktln.isQApiOrHigher
import com.selriro.st.ktln.isReg
import com.selriro.st.ktln.setImage
import com.selriro.st.ktln.setLocaleNotRefresh
import com.selriro.st.ktln.setSpanText
import com.selriro.st.ktln.shareFile
import com.selriro.st.ktln.toLangInfo
import com.selriro.st.ktln.username
import com.selriro.st.listeners.CardScrollListener
import com.selriro.st.listeners.TagChipListener
import com.selriro.st.ui.ClaimDialog
import com.selriro.st.ui.InstallScreen
import com.selriro.st.amodel.MainViewModel
import com.google.android.gms.ads.AdView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.selriro.st.listeners.CardClickListener
import com.selriro.st.listeners.CardObserver

/**
 * Both listener interfaces are implemented directly. onTouch only logs how much of a view is
 * visible and never consumes the touch. onScrollChanged has an empty body, and card scrolling is
 * handled by the separate CardScrollListener registered in onViewCreated.
 */
class FullCardF : Fragment(), View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {

    companion object {
        val DEFAULT_POSITION = 0
        /**
         * The coroutine can start on the IO dispatcher because reloadButtonFav switches to Main
         * itself before it touches any view.
         */
        fun launchReloadButtonFav(fragment: FullCardF, position: Int) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.reloadButtonFav()
            }
        }
    }

    var rootView: View? = null
    private var scrollListener: CardScrollListener? = null

    /**
     * isFav is set from the view model in onViewCreated. reloadButtonFav reads it to choose the
     * star icon, the button background and the button label.
     */
    var isFav = false
    var hasShownLoadError = false
    var fwLangView: TextView? = null
    var langView: TextView? = null
    var favImage: ImageView? = null
    var thumbImage: ImageView? = null
    var favButton: Button? = null
    var downloadProgress: ProgressBar? = null
    /**
     * When true, onFileReceived shares the cached file instead of navigating to an install screen.
     */
    var shareOnSave = false
    var isLoading = false
    /**
     * onViewCreated appends getVer's result, so the value becomes this prefix followed by the
     * version text. Each new view creation appends once more.
     */
    var versionInfo = "AWapp"
    /**
     * The pattern uses the device's default locale. It formats the epoch-second timestamps shown
     * on the card.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * The view model is scoped to the activity, so other fragments of the same activity share the
     * same instance and its selected item. No default arguments are passed to the factory.
     */
    val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    /**
     * The lateinit field is assigned in onCreateView. Reading binding before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: AlertItemPreviewBinding
    val binding get() = _binding
    val imageLoader = ImageCache

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The image cache is initialized here, before any view exists, so it is ready when
        // onFileReceived later calls loadBytes.
        imageLoader.initialize(requireContext())
        setLocaleNotRefresh(requireContext())
        // The observers are tied to the fragment's lifecycle and not to the view's. They stay
        // registered while the view is destroyed and recreated, until the fragment itself is
        // destroyed.
        viewModel.fileData.observe(this, CardObserver(0, this))
        viewModel.favouriteState.observe(this, CardObserver(1, this))
        viewModel.progressState.observe(this, CardObserver(2, this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // thrown when a view required by the binding is missing from the inflated layout
        fun missingView(parent: View, id: Int) =
            NullPointerException("Missing required view with ID: ".plus(parent.resources.getResourceName(id)))

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.alert_item_preview, container, false)
        // textView31 and button4 are the older AlertViewItem's; the card has its own download button.
        for (id in intArrayOf(R.id.textView31, R.id.button4)) root.findViewById<View>(id).visibility = View.GONE

        // Every required view follows the same pattern. A null lookup throws straight away, with a
        // message naming the resource, instead of failing later inside the binding.
        val adView2 = root.findViewById<AdView>(R.id.adView2) ?: throw missingView(root, R.id.adView2)
        val imClaim = root.findViewById<ImageView>(R.id.imClaim) ?: throw missingView(root, R.id.imClaim)
        val imageView13 = root.findViewById<ImageView>(R.id.imageView13) ?: throw missingView(root, R.id.imageView13)

        val insertCard = root.findViewById<View>(R.id.insert_card) ?: throw missingView(root, R.id.insert_card)
        val insetInclude = insertCard.findViewById<View>(R.id.include)
            ?: throw missingView(insertCard, R.id.include)

        val imDonate = insetInclude.findViewById<ImageView>(R.id.imDonate)
            ?: throw missingView(insetInclude, R.id.imDonate)
        val imViewsR = insetInclude.findViewById<ImageView>(R.id.imageView10)
            ?: throw missingView(insetInclude, R.id.imageView10)
        val imDownR = insetInclude.findViewById<ImageView>(R.id.imageView5)
            ?: throw missingView(insetInclude, R.id.imageView5)
        val imThumbNav = insetInclude.findViewById<ImageView>(R.id.imageView6)
            ?: throw missingView(insetInclude, R.id.imageView6)
        val imHeart = insetInclude.findViewById<ImageView>(R.id.imageView7)
            ?: throw missingView(insetInclude, R.id.imageView7)
        val imSize = insetInclude.findViewById<ImageView>(R.id.imageView8)
            ?: throw missingView(insetInclude, R.id.imageView8)
        val imDown = insetInclude.findViewById<ImageView>(R.id.imageView9)
            ?: throw missingView(insetInclude, R.id.imageView9)
        val tvViewsV = insetInclude.findViewById<TextView>(R.id.textView10)
            ?: throw missingView(insetInclude, R.id.textView10)
        val tvDownV = insetInclude.findViewById<TextView>(R.id.textView6)
            ?: throw missingView(insetInclude, R.id.textView6)
        val tvHeart = insetInclude.findViewById<TextView>(R.id.textView8)
            ?: throw missingView(insetInclude, R.id.textView8)
        val tvSize = insetInclude.findViewById<TextView>(R.id.textView9)
            ?: throw missingView(insetInclude, R.id.textView9)
        // The include must be a ViewGroup (the card), or this cast throws ClassCastException.
        val cardInfo = CardInfoBinding(
            insetInclude as ViewGroup,
            imDonate,
            imViewsR,
            imDownR,
            imThumbNav,
            imHeart,
            imSize,
            imDown,
            tvViewsV,
            tvDownV,
            tvHeart,
            tvSize
        )
        //bottom card
        val bottomLay = insertCard.findViewById<View>(R.id.lay_bottom)
            ?: throw missingView(insertCard, R.id.lay_bottom)
        val btDonateR = bottomLay.findViewById<Button>(R.id.btDonate)
            ?: throw missingView(bottomLay, R.id.btDonate)
        val botInstR = bottomLay.findViewById<Button>(R.id.button32)
            ?: throw missingView(bottomLay, R.id.button32)
        val chipCloudV = bottomLay.findViewById<ChipCloud>(R.id.chip_cloud)
            ?: throw missingView(bottomLay, R.id.chip_cloud)
        val downloadButV = bottomLay.findViewById<Button>(R.id.download)
            ?: throw missingView(bottomLay, R.id.download)
        val favButV = bottomLay.findViewById<Button>(R.id.favbut)
            ?: throw missingView(bottomLay, R.id.favbut)
        val frameChatV = bottomLay.findViewById<FrameLayout>(R.id.frameChat)
            ?: throw missingView(bottomLay, R.id.frameChat)
        val imShow = bottomLay.findViewById<ImageButton>(R.id.imageView22)
            ?: throw missingView(bottomLay, R.id.imageView22)
        val pbFav = bottomLay.findViewById<ProgressBar>(R.id.progressBar2_2)
            ?: throw missingView(bottomLay, R.id.progressBar2_2)
        val downPB = bottomLay.findViewById<ProgressBar>(R.id.progressDown)
            ?: throw missingView(bottomLay, R.id.progressDown)
        // The lay_bottom view must itself be a ScrollView, or this cast throws ClassCastException.
        // The same object is passed twice to CardBottomBinding, as its root and as its scroll
        // view.
        val svView = bottomLay as ScrollView
        val tvSizeV = bottomLay.findViewById<TextView>(R.id.textView125)
            ?: throw missingView(bottomLay, R.id.textView125)
        val tvSysReq = bottomLay.findViewById<TextView>(R.id.textView126)
            ?: throw missingView(bottomLay, R.id.textView126)
        val tvCountDownV = bottomLay.findViewById<TextView>(R.id.textView129)
            ?: throw missingView(bottomLay, R.id.textView129)
        val tvFavourV = bottomLay.findViewById<TextView>(R.id.textView130)
            ?: throw missingView(bottomLay, R.id.textView130)

        val tvSpecs = bottomLay.findViewById<TextView>(R.id.textView30)
            ?: throw missingView(bottomLay, R.id.textView30)
        val tvSystReq = bottomLay.findViewById<TextView>(R.id.textView32)
            ?: throw missingView(bottomLay, R.id.textView32)
        val tvFileInfo = bottomLay.findViewById<TextView>(R.id.textView33)
            ?: throw missingView(bottomLay, R.id.textView33)
        val tvTags = bottomLay.findViewById<TextView>(R.id.tltComments)
            ?: throw missingView(bottomLay, R.id.tltComments)
        val tvAuthor = bottomLay.findViewById<TextView>(R.id.tvDesigner)
            ?: throw missingView(bottomLay, R.id.tvDesigner)
        val tvFwLang = bottomLay.findViewById<TextView>(R.id.tvFwLang)
            ?: throw missingView(bottomLay, R.id.tvFwLang)
        val tvLang = bottomLay.findViewById<TextView>(R.id.tv_lang)
            ?: throw missingView(bottomLay, R.id.tv_lang)
        val tv_updated_fv = bottomLay.findViewById<TextView>(R.id.tv_updated_fv)
            ?: throw missingView(bottomLay, R.id.tv_updated_fv)
        val tvdateUpload = bottomLay.findViewById<TextView>(R.id.tv_uploaded_fv)
            ?: throw missingView(bottomLay, R.id.tv_uploaded_fv)
        val cardBottom = CardBottomBinding(
            svView,
            btDonateR,
            botInstR,
            chipCloudV,
            downloadButV,
            favButV,
            frameChatV,
            imShow,
            pbFav,
            downPB,
            svView,
            tvSizeV,
            tvSysReq,
            tvCountDownV,
            tvFavourV,
            tvSpecs,
            tvSystReq,
            tvFileInfo,
            tvTags,
            tvAuthor,
            tvFwLang,
            tvLang,
            tv_updated_fv,
            tvdateUpload
        )
        // The insert_card view must also be a ScrollView, and it serves as both the root and the
        // scroll view of InsertCardBinding.
        val insertCardScroll = insertCard as ScrollView
        val insertCardBinding = InsertCardBinding(insertCardScroll, cardInfo, cardBottom, insertCardScroll)
        val Title = root.findViewById<TextView>(R.id.watch) ?: throw missingView(root, R.id.watch)
        // root must be a ConstraintLayout for this cast to succeed. The finished binding is what
        // binding.root returns to the fragment manager.
        _binding = AlertItemPreviewBinding(
            root as ConstraintLayout,
            adView2,
            imClaim,
            imageView13,
            insertCardBinding,
            Title
        )
        return binding.root
    }

    /**
     * The view is already out of the window here, so the scroll listener is taken off the window's
     * observer, where it was added.
     */
    override fun onDestroyView() {
        requireActivity().window.decorView.viewTreeObserver
            .removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    /**
     * requireContext still works here because the fragment is detached only after super.onDetach
     * runs.
     */
    override fun onDetach() {
        Log.i("onDetach", "onDetach: ")
        isCircleWFZ(requireContext())
        super.onDetach()
    }

    override fun onPause() {
        Log.i("onPauwe", "onPause: ")
        super.onPause()
    }

    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        // For example, a 200x100 view with a visible rect of 200x50 gives 100 * 10000 / 20000 = 50
        // percent. A view that is not shown gives -1, and a null view gives null.
        val px = p0?.let {
            if (p0.isShown) {
                val rect = Rect()
                p0.getGlobalVisibleRect(rect)
                val percentShown = (100 * (rect.width().toDouble() * rect.height()) /
                        (p0.width.toDouble() * p0.height)).toInt()
                percentShown
            }
            else -1
        }
        Log.i("onsuch23", "onTouch: $px")
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        Log.i("i22w", "isAdded_ $isFav")
        // This requires a selected item with an id. Otherwise isFav_ is null and the !! on the
        // next line throws.
        val isFav_ = viewModel.selectedItem()?.id?.let {
            viewModel.isFavourite(it)
        }
        isFav = isFav_!!
        fwLangView = view.findViewById<TextView>(R.id.tvFwLang)
        langView = view.findViewById<TextView>(R.id.tv_lang)

        device(requireContext())
        isCircleWFZ(requireContext())
        versionInfo += getVer(requireContext())

        // view is non-null here because onCreateView has already returned the root. Lookups under
        // insert_card reach both the info include and the bottom layout.
        val insertCard = this.view!!.findViewById<View>(R.id.insert_card)

        val insertD = insertCard.findViewById<View>(R.id.include)
        val tvUpDC = insertCard.findViewById<TextView>(R.id.tv_uploaded_fv)
        val tvUpdU = insertCard.findViewById<TextView>(R.id.tv_updated_fv)
        val tvTags = insertCard.findViewById<TextView>(R.id.textView33)
        favButton = view.findViewById<Button>(R.id.favbut)
        downloadProgress = view.findViewById<ProgressBar>(R.id.progressBar2_2)
        val instWFZ = insertCard.findViewById<Button>(R.id.button32)
        thumbImage = insertD.findViewById<ImageView>(R.id.imageView6)
        val tvHeart = insertD.findViewById<TextView>(R.id.textView8)
        favImage = insertD.findViewById<ImageView>(R.id.imageView7)
        val tvDowns = insertD.findViewById<TextView>(R.id.textView6)
        val tvFavourit = insertD.findViewById<TextView>(R.id.favbut)
        val imChat = view.findViewById<ImageView>(R.id.imageView22)
        val imViews = insertD.findViewById<TextView>(R.id.textView9)
        val tvPlLang = view.findViewById<TextView>(R.id.textView130)
        // The claim icon is shown only to registered users. The click handler for kind 1 checks
        // registration again before it opens the dialog.
        this.view!!.findViewById<ImageView>(R.id.imClaim).setVisibility(
            if (isReg(requireContext())) View.VISIBLE
            else View.GONE)
        val tvRating = insertD.findViewById<TextView>(R.id.textView10)
        val imStar = insertD.findViewById<ImageView>(R.id.imageView10)
        val chip_cloud: ChipCloud = insertCard.findViewById(R.id.chip_cloud)
        // INVISIBLE hides the rating and star but keeps their space in the layout.
        tvRating.setVisibility(View.INVISIBLE)
        imStar.setVisibility(View.INVISIBLE)
        val downPB = binding.root.findViewById<View>(R.id.lay_bottom)
            .findViewById<ProgressBar>(R.id.progressDown)
        downPB.setVisibility(View.INVISIBLE)
        Log.i("init856ew", "initView: ${viewModel.selectedItem()?.name}")
        // The thumbnail loads only when thumbNormal is non-null. thumbImage must have been found
        // under the include, or the !! throws.
        viewModel.selectedItem()?.thumbNormal?.also {
            requireActivity().setImage(it, this.thumbImage!!)
        }
        // Underscores in the compatibility text become spaces, so a value such as a_b is shown as
        // "a b".
        tvPlLang.text = viewModel.selectedItem()?.compatible?.replace("_", " ")

        (binding.root.findViewById<View>(R.id.lay_bottom)
            .findViewById<TextView>(R.id.tvDesigner))
            .text = String.format(" %s", viewModel.selectedItem()?.author)

        tvTags.text = viewModel.selectedItem()?.description

        imViews.text = viewModel.selectedItem()?.views
        tvDowns.text = viewModel.selectedItem()?.downloads
        tvHeart.text = viewModel.selectedItem()?.favourites
        val tags = viewModel.selectedItem()?.tags
        binding.root.findViewById<TextView>(R.id.watch).text = viewModel.selectedItem()?.name
        // The language views are hidden when the item has no language list or its first entry is
        // "multilingual". Otherwise the label is combined with the converted language list, and
        // the label's length is passed to setSpanText as the span end.
        if (viewModel.selectedItem()?.lang == null || viewModel.selectedItem()?.lang?.get(0) == "multilingual") {
            fwLangView?.setVisibility(View.GONE)
            langView?.setVisibility(View.GONE)
        }
        else {
            langView?.setVisibility(View.INVISIBLE)
            val textWith = requireContext().getString(R.string.watchface_languages)
            val end = textWith.length
            val alignSpan = requireContext().setSpanText(
                textWith + " " + viewModel.selectedItem()?.lang?.let { requireContext().toLangInfo(it) },
                end
            )
            fwLangView?.text = alignSpan
        }
        // The cast throws if the view is null or insert_card is not a ScrollView.
        val insersBotC = this.view?.findViewById<View>(R.id.insert_card) as ScrollView
        // Scroll changes of the card's ScrollView are delivered to CardScrollListener through the
        // view tree observer. That is the window's and outlives this view, so onDestroyView
        // removes the listener.
        scrollListener = CardScrollListener(this, insersBotC)
        insersBotC.viewTreeObserver.addOnScrollChangedListener(scrollListener)

        // Changing a field of the LayoutParams has no visible effect until they are set back on
        // the view, which the next lines do.
        val layoutParam = imStar.layoutParams as ConstraintLayout.LayoutParams
        layoutParam.bottomMargin = 0
        imStar.setLayoutParams(layoutParam)
        favImage?.setImageResource(if (isFav) R.drawable.ic_action_start_yellow else R.drawable.ic_action_star)
        // The install button appears only when isDialBinInstal is true and isQApiOrHigher is
        // false. In every other case it is GONE.
        instWFZ.visibility =
            if (isDialBinInstal(requireContext()) && !isQApiOrHigher(requireContext())) View.VISIBLE else View.GONE
        instWFZ.setOnClickListener(CardClickListener(4, this))

        // The favourite views are drawn from isFav, which was set earlier in this method.
        lifecycleScope.launch(Dispatchers.Main) {
            reloadButtonFav()
        }

        // Each !! here requires date and updatedAt to be non-null. An empty string hides the
        // matching label.
        if (viewModel.selectedItem()?.date?.isNotEmpty()!!) {
            tvUpDC.setVisibility(View.VISIBLE)
        }
        else {
            tvUpDC.setVisibility(View.GONE)
        }
        if (viewModel.selectedItem()?.updatedAt?.isNotEmpty()!!) {
            tvUpdU.setVisibility(View.VISIBLE)
        }
        else {
            tvUpdU.setVisibility(View.GONE)
        }

        // Only strings longer than five characters are treated as epoch seconds and multiplied by
        // 1000 for Date. A value such as "12345" shows as empty text, and a non-numeric value
        // makes toLong throw.
        if (viewModel.selectedItem()?.date?.isNotEmpty()!!) {
            tvUpDC.setText(
                if ((viewModel.selectedItem()?.date?.length ?: 0) > 5)
                    viewModel.selectedItem()?.date?.let { dateFormat.format(Date(it.toLong() * 1000L)) }
                else "")
        }
        else {
            tvUpDC.setText("")
        }
        if (viewModel.selectedItem()?.updatedAt?.isNotEmpty()!!) {
            tvUpdU.setText(
                if ((viewModel.selectedItem()?.updatedAt?.length ?: 0) > 5)
                    viewModel.selectedItem()?.updatedAt?.let { dateFormat.format(Date(it.toLong() * 1000L)) }
                else "")
        }
        else {
            tvUpdU.text = ""
        }
        // The badge shows only when verified is exactly "1". Any other value, including null,
        // hides it.
        binding.root.findViewById<ImageView>(R.id.imDonate)
            .setVisibility(if (viewModel.selectedItem()?.verified == "1") View.VISIBLE else View.GONE)
        Log.i("imDo234te", "initView: ${viewModel.selectedItem()?.verified}")
        binding.root.findViewById<ImageView>(R.id.imDonate).setOnClickListener(CardClickListener(5, this))
        binding.root.findViewById<TextView>(R.id.tvDesigner).setOnClickListener(CardClickListener(6, this))
        binding.root.findViewById<TextView>(R.id.tvDesigner).setOnClickListener(CardClickListener(7, this))

        val array = tags?.toTypedArray()
        val chipSelected = TagChipListener(chip_cloud)
        // Existing chips are removed before the tags are added, so the chips are not duplicated
        // when the view is filled again.
        chip_cloud.removeAllViews()
        chip_cloud.setChipListener(chipSelected)
        chip_cloud.addChips(array)
        favButton?.setOnClickListener(CardClickListener(0, this))
        val gg = binding.root.findViewById<View>(R.id.lay_bottom)
            .findViewById<Button>(R.id.btDonate)
        // donateUrl must be non-null for the !! to pass. An empty URL hides the donate button.
        gg.setVisibility(if (viewModel.selectedItem()?.donateUrl?.isNotEmpty()!!) View.VISIBLE else View.GONE)
        binding.root.findViewById<View>(R.id.lay_bottom)
            .findViewById<Button>(R.id.btDonate)
            .setOnClickListener(CardClickListener(1, this))
        imChat.setOnClickListener(CardClickListener(2, this))
        binding.root.findViewById<View>(R.id.insert_card)
            .findViewById<Button>(R.id.download)
            .setOnClickListener(CardClickListener(3, this))
        Log.i("i22sd76", "isAdded_ ${isFav}")

        // An ad loads with the view model's shared request unless isAdsOff reports ads disabled,
        // in which case the ad view is hidden.
        if (!isAdsOff(requireContext())) {
            Log.i("isAdsOff76", "false")
            this.view!!.findViewById<AdView>(R.id.adView2).loadAd(viewModel.adRequest)
        }
        else {
            this.view!!.findViewById<AdView>(R.id.adView2).setVisibility(View.GONE)
        }

        this.view!!.findViewById<ImageView>(R.id.imageView13).setOnClickListener(FullCardClickListener(0, this))
        this.view!!.findViewById<ImageView>(R.id.imClaim).setOnClickListener(FullCardClickListener(1, this))
    }

    /**
     * Handles the two header icons. Kind 0, on imageView13, navigates up through the
     * NavHostFragment's controller. Kind 1, on imClaim, opens a ClaimDialog for the selected item.
     */
    class FullCardClickListener(kind: Int, fragment: FullCardF) : View.OnClickListener {

        private val kind: Int
        private val fragment: FullCardF
        init {
            this.kind = kind
            this.fragment = fragment
        }
        override fun onClick(p0: View?) {
            when (kind) {
                0 -> {
                    NavHostFragment.findNavController(fragment).navigateUp()
                }
                1 -> {
                    // The dialog opens only for a registered user who has an item selected.
                    // Otherwise the click does nothing.
                    if (isReg(fragment.requireActivity())) {
                        val userName = fragment.requireActivity().username()
                        fragment.viewModel.selectedItem()?.let {
                            ClaimDialog(
                                fragment.requireActivity(),
                                it,
                                userName
                            ).show()
                        }
                    }
                }
                else -> throw NullPointerException()
            }

        }
    }

    /**
     * The three favourite views are updated together on the Main dispatcher. The yellow star, the
     * inverse background and the "remove" label all go with isFav being true.
     */
    suspend fun reloadButtonFav() {
        withContext(Dispatchers.Main) {
            favImage?.setImageResource(if (isFav) R.drawable.ic_action_start_yellow else R.drawable.ic_action_star)
            favButton?.background = requireContext().getDrawable(
                if (!isFav) R.drawable.button_download else R.drawable.butt_download_invers
            )
            favButton?.text =
                if (isFav) requireContext().getString(R.string.remove_from_fav)
                else requireContext().getString(R.string.add_favorities)
        }
    }

    /**
     * Each install state is mapped to one navigation destination. AddWFBand picks addFragment or
     * add2Fragment depending on isMiBAND5, and a null state changes nothing.
     */
    suspend fun onScreen(state: InstallScreen?) {
        withContext(Dispatchers.Main) {
            Log.i("setScreen", ": $state")
            when (state) {
                is InstallScreen.InstallBin -> findNavController().navigate(R.id.ibinFragment)
                is InstallScreen.InstallWFZX -> findNavController().navigate(R.id.iwfzXFragment)
                is InstallScreen.InstallWFZ9 -> {
                    Log.i("setScreen", "InstallWFZ9: wfz9Fragment")
                    findNavController().navigate(R.id.wfz9Fragment)
                }
                is InstallScreen.InstReplace -> {
                    Log.i("setScreen", "InstallWFZ9: ")
                    findNavController().navigate(R.id.replFragment)
                }
                is InstallScreen.AddWFBand -> {
                    Log.i("setScreen", "AddWFBand: ")
                    findNavController().navigate(
                        if (requireContext().isMiBAND5()) R.id.addFragment else R.id.add2Fragment
                    )
                }
                is InstallScreen.InstReplaceR -> {
                    Log.i("setScreen", "InstReplaceR: ")
                    findNavController().navigate(R.id.replQFragment)
                }
                null -> Unit
            }
        }
    }

    /**
     * Null input is ignored. Otherwise the file and its preview are written to the cache on the IO
     * dispatcher, and the view model is updated and the next step chosen on Main.
     */
    fun onFileReceived(byteArray: ByteArray?) {
        byteArray ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            // The size is in thousands of bytes and is only logged. For example, 2500 bytes logs
            // 2.5.
            val sizePac = byteArray.size / 1000.0f
            Log.i("s23ista", "getFileData: $sizePac")
            // downloadIndex selects which of the item's download URLs the file name is taken from.
            val name = viewModel.selectedItem()?.downloadUrls?.get(viewModel.downloadIndex)?.let {
                it.getNameFileFromUrl()
            }
            val avi = this@FullCardF.requireActivity().copyToCacheByte(
                byteArray,
                name + ext(requireContext())
            )
            Log.i("fileSave2", "exist :${avi.exists()} ${avi.path}")
            // thumbNormal must be non-null or the !! throws. When loadBytes returns null, no
            // preview image is written.
            val thumbNavi = imageLoader.loadBytes(viewModel.selectedItem()?.thumbNormal!!)
            // The last three characters of the thumbnail URL are used as the image extension. For
            // example, ".../a.png" gives "png", so the preview is saved as name.png.
            val imageFormat = viewModel.selectedItem()?.thumbNormal?.let {
                it.substring(viewModel.selectedItem()?.thumbNormal!!.length - 3)
            }
            val imageNamePrev = "$name.$imageFormat"
            if (thumbNavi != null) {
                this@FullCardF.requireActivity().copyToCacheByte(
                    thumbNavi,
                    imageNamePrev
                )

            }
            withContext(Dispatchers.Main) {

                viewModel.setFile(avi)
                // The cached file is opened again under the same name and extension used when it
                // was written above, so the two names must stay the same.
                val initWF = CacheByte(this@FullCardF.requireActivity(), name + ext(requireContext()))
                Log.i("initListenerwee", "initListener: ${initWF?.path}")
                initWF?.path?.let { viewModel.setFilePath(it) }
                // With shareOnSave set, the cached file goes to the share sheet. Otherwise
                // screenState decides which install screen onScreen navigates to.
                if (shareOnSave) {
                    if (initWF != null) {
                        shareFile(this@FullCardF.requireActivity(), initWF)
                    }
                }
                else {
                    val screen = screenState(requireContext())
                    onScreen(screen)
                }
            }
        }
    }

    override fun onScrollChanged() {
    }
}
