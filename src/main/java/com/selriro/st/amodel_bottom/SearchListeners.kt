package com.selriro.st.amodel_bottom

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.adroitandroid.chipcloud.ChipCloud
import com.adroitandroid.chipcloud.ChipListener
import com.selriro.st.R
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.ktln.setPref
import com.selriro.st.obj.Countries

private fun Fragment.mainModel() = ViewModelProvider(requireActivity())[MainViewModel::class.java]

/** The language list of both search panels: a pick labels the button and filters the feed by it. */
fun showLanguages(fragment: Fragment, button: TextView) {
    val names = Countries().getLang(fragment.requireContext())
    val codes = Countries().getValue()
    AlertDialog.Builder(fragment.requireContext()).setItems(names.toTypedArray()) { _, i ->
        button.text = names[i]
        fragment.mainModel().applyLanguage(codes[i])
    }.show()
}

/** button17 of the sheet: the language list. */
class SearchFragmentClickListener(private val fragment: SearchFragment) : View.OnClickListener {
    override fun onClick(v: View) = showLanguages(fragment, v as TextView)
}

/** The sheet's buttons: 0 button48 closes it, 1 button47 resets sort and filters, 2 button16 opens the sort menu. */
class ClickAction(private val index: Int, private val fragment: SearchFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        when (index) {
            0 -> fragment.dismiss()
            1 -> {
                setPref(fragment.requireContext(), "order", "0")
                fragment.requireView().findViewById<TextView>(R.id.button16).text = fragment.resources.getStringArray(R.array.order)[0]
                fragment.requireView().findViewById<TextView>(R.id.button17).text = null
                for (id in intArrayOf(R.id.chip_clodsw2, R.id.chip_cloudsw2, R.id.chip_tags))
                    fragment.requireView().findViewById<ChipCloud>(id).clearCheck()
                fragment.mainModel().resetFilters()
            }
            else -> PopupMenu(fragment.requireContext(), v).apply {
                inflate(R.menu.menu_sort)
                setOnMenuItemClickListener(fragment)
                show()
            }
        }
    }
}

/** A tag chip adds its tag to (or takes it from) the chosen tags and reloads the feed. */
class TagChipListener(private val tags: Array<String>, private val fragment: SearchFragment) : ChipListener {
    override fun chipSelected(index: Int) = fragment.mainModel().run {
        selectedTags += tags[index]
        setScreenState(screenState.value!!)
    }

    override fun chipDeselected(index: Int) = fragment.mainModel().run {
        selectedTags = selectedTags.filter { it != tags[index] }.toTypedArray()
        setScreenState(screenState.value!!)
    }
}

/** A top chip sets the top type (an id of R.array.top_typeid); deselecting clears it. */
class TopChipListener(private val fragment: SearchFragment, private val ids: Array<String>) : ChipListener {
    override fun chipSelected(index: Int) = fragment.mainModel().run {
        topType = ids[index]
        setScreenState(screenState.value!!)
    }

    override fun chipDeselected(index: Int) = fragment.mainModel().run {
        topType = ""
        setScreenState(screenState.value!!)
    }
}

/** A sort chip sorts by an id of R.array.sort_by_id; deselecting clears the sort. */
class SortChipListener(private val fragment: SearchFragment, private val ids: Array<String>) : ChipListener {
    override fun chipSelected(index: Int) = fragment.mainModel().applySort(ids[index])

    override fun chipDeselected(index: Int) = fragment.mainModel().applySort("")
}
