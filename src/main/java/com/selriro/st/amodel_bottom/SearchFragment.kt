/*
 * Shows a bottom sheet of search options whose choices go to the activity-scoped MainViewModel
 * and, for sort order, to stored preferences. onCreateView inflates the layout and binding.
 * onViewCreated then loads the country lists, attaches click handlers and chip listeners, and
 * fills the chip clouds from resource arrays. It also shows or hides controls according to the
 * view model's screen state and restores the selected chips. onStart puts the language name for
 * the current country code on button17, and onMenuItemClick handles the two sort entries of a
 * popup menu.
 */
package com.selriro.st.amodel_bottom

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.adroitandroid.chipcloud.ChipCloud
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.setPref
import com.selriro.st.obj.Countries
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selriro.st.ktln.ScreenState
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.amodel_bottom.SearchFragmentClickListener
import com.selriro.st.amodel_bottom.SortChipListener
import com.selriro.st.amodel_bottom.TagChipListener
import com.selriro.st.amodel_bottom.TopChipListener
import com.selriro.st.databinding.FragmentSearchBinding
import com.selriro.st.amodel_bottom.ClickAction
import java.util.Locale

class SearchFragment : BottomSheetDialogFragment(), PopupMenu.OnMenuItemClickListener {
    private lateinit var binding: FragmentSearchBinding
    /**
     * activityViewModels scopes the MainViewModel to the host activity, so the activity and its
     * other fragments share this instance and see what this sheet changes.
     */
    private val viewModel by activityViewModels<MainViewModel> {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    private var popupMenu: PopupMenu? = null
    private var actionButton: Button? = null
    private var languageNames: List<String>? = null
    private var countryCodes: List<String>? = null
    private var initialized: Boolean = false

    private var sortChipCloud: ChipCloud? = null
    private var filterIcon: ImageView? = null
    private var topChipCloud: ChipCloud? = null

    /**
     * setHasOptionsMenu(true) makes this fragment take part in the host's options menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.search_fragment, container, false)
        binding = FragmentSearchBinding.bind(root)
        return root
    }

    /**
     * Both sort items store their index ("0" or "1") under "order" and show the label at that same
     * index of R.array.order. They then pass "id" or "update" to applySort and return true. Any
     * other item returns false, so it stays unhandled.
     */
    override fun onMenuItemClick(p0: MenuItem?): Boolean {
        return when (p0?.itemId) {
            R.id.mn_sort_id -> {

                Log.i("onMenuItemClick", "id")
                setPref(requireActivity(), "order", "0")
                binding.button16.text = resources.getStringArray(R.array.order)[0]
                viewModel.applySort("id")
                true
            }
            R.id.mn_sort_date -> {
                Log.i("onMenuItemClick", "date")
                setPref(requireActivity(), "order", "1")
                binding.button16.text = resources.getStringArray(R.array.order)[1]
                viewModel.applySort("update")
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // indexOf returns -1 when the view model's country code is not among the codes, and loc is
        // null only while countryCodes is unset.
        val loc = countryCodes?.indexOf(viewModel.countryCode)

        // A null loc clears the text, and -1 leaves it unchanged. Any other index picks the
        // language name at the same position, so languageNames and countryCodes must list entries
        // in the same order.
        if (loc == null || loc != -1) {
            view?.findViewById<TextView>(R.id.button17)
                ?.setText(if (loc != null) languageNames?.get(loc) else null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both lists come from Countries, and onStart links them by position: a code at index 3
        // shows languageNames[3].
        languageNames = Countries().getLang(requireContext())
        countryCodes = Countries().getValue()
        sortChipCloud = view.findViewById(R.id.chip_clodsw2)
        filterIcon = view.findViewById(R.id.imageView23)
        topChipCloud = view.findViewById(R.id.chip_cloudsw2)
        actionButton = view.findViewById(R.id.button48)
        var items = resources.getStringArray(R.array.order)
        val sortBy = resources.getStringArray(R.array.sort_by_id)
        // The stored "order" preference, written by onMenuItemClick as "0" or "1", picks which
        // R.array.order label the button starts with.
        binding.button16.text =
            items.get(getPref(requireContext(), "order").toInt()) ?: items.get(0)
        // Each of the three buttons gets a ClickAction with its own code (0, 1, 2) and this
        // fragment.
        actionButton?.click(ClickAction(0, this))

        requireView().findViewById<View>(R.id.button47).click(ClickAction(1, this))

        binding.button16.click(ClickAction(2, this))

        view.findViewById<TextView>(R.id.button17)!!.setOnClickListener(
            SearchFragmentClickListener(this)
        )

        val sortNames = resources.getStringArray(R.array.sort_by)
        var topTypes = resources.getStringArray(R.array.top_type)
        var topIds = resources.getStringArray(R.array.top_typeid)
        Log.i("setSelectedChip232", "${viewModel.topType} sort  ${viewModel.sortType}")
        val tags = viewModel.tags

        val tagCloud = (view.findViewById<ChipCloud>(R.id.chip_tags))
        // The listener gets the same tags list the chips are built from, so a chip's position maps
        // to the tag at that index.
        val tagListener = TagChipListener(tags, this)
        tagCloud.removeAllViews()
        tagCloud.setChipListener(tagListener)
        tagCloud.addChips(tags)
        // Each cloud is cleared before chips are added, so it holds one chip per array entry. Top
        // chips show top_type labels, while their listener receives top_typeid, so chip i stands
        // for id i.
        topChipCloud!!.removeAllViews()
        topChipCloud!!.setChipListener(
            TopChipListener(
                this,
                topIds
            )
        )
        topChipCloud!!.addChips(topTypes)

        sortChipCloud!!.removeAllViews()
        // Sort chips show sort_by names, and the listener gets sort_by_id, linked by position in
        // the same way.
        sortChipCloud!!.setChipListener(
            SortChipListener(
                this,
                sortBy
            )
        )
        sortChipCloud!!.addChips(sortNames)


        Log.i("setS657eesop", "${viewModel.logState.value}")

        // Top shows the sort and top chips with their selection restored. Random hides every
        // control. Any other state hides only the sort and top chips.
        when (viewModel.screenState.value) {

            is ScreenState.Top -> {
                binding.button16.visibility = View.GONE
                filterIcon?.visibility = View.GONE
                if (viewModel.sortType.isNotEmpty()) {
                    // The String array is copied into an Array<String?> to get a list for indexOf.
                    // sortType is lowercased with Locale.ROOT first, so an entry in sort_by_id
                    // matches only if it is lowercase.
                    val ss: Array<String?> = arrayOfNulls(sortBy.size)
                    System.arraycopy(sortBy, 0, ss, 0, sortBy.size)
                    var sorts = ss.asList()
                    var vs = sorts.indexOf(viewModel.sortType.toLowerCase(Locale.ROOT))
                    Log.i("setSelecchip_sort", "" + vs)
                    if (vs != -1) {
                        sortChipCloud?.setSelectedChip(vs)
                    }
                }
                if (viewModel.topType.isNotEmpty()) {
                    val ss: Array<String?> = arrayOfNulls(topIds.size)
                    System.arraycopy(topIds, 0, ss, 0, topIds.size)
                    var sorts = ss.asList()
                    // Unlike the sort lookup, topType is compared as stored, so case must match
                    // top_typeid exactly.
                    var vs = sorts.indexOf(viewModel.topType)
                    Log.i("setSeedchip_top", "" + vs)
                    if (vs != -1) {
                        topChipCloud?.setSelectedChip(vs)
                    }
                }
                view.findViewById<ChipCloud>(R.id.chip_tags)!!.visibility = View.GONE
            }

            is ScreenState.Random -> {
                binding.button16.visibility = View.GONE
                filterIcon!!.visibility = View.GONE
                sortChipCloud!!.visibility = View.GONE
                topChipCloud!!.visibility = View.GONE
                view.findViewById<ChipCloud>(R.id.chip_tags)!!.visibility = View.GONE
            }
            else -> {
                sortChipCloud!!.visibility = View.GONE
                topChipCloud!!.visibility = View.GONE
            }
        }
        viewModel.selectedTags?.forEach {
            // tags here is viewModel.tags, the list chip_tags was built from, so its index is the
            // chip position. Selected tags no longer in that list are skipped.
            var tagIndex = tags.indexOf(it)
            Log.i(
                "chs31gs4",
                "item " + it + " ind: " + tagIndex + " chip_Tags :" + view.findViewById<ChipCloud>(R.id.chip_tags).childCount
            )
            if (tagIndex != -1) {
                view.findViewById<ChipCloud>(R.id.chip_tags).setSelectedChip(tagIndex)
            }
        }
        // Set only after every chip cloud is filled and its selection restored.
        initialized = true

    }

    companion object {
        val defaultIndex = 0
    }
}
