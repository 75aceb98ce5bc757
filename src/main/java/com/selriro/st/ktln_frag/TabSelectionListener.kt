/*
 * Refills the help text whenever a tab becomes selected. Position 0 shows the same networkStratos
 * text as the fragment. Position 1 shows a sync hint, with the problem_amazmod string prepended
 * when isAmazmod is true. Strings and context come from the fragment, so events should only arrive
 * while it is attached.
 */
package com.selriro.st.ktln_frag

import android.util.Log
import android.widget.TextView
import com.selriro.st.R
import com.selriro.st.ktln.isAmazmod
import com.selriro.st.ktln.networkStratos
import com.google.android.material.tabs.TabLayout

class TabSelectionListener(private val layout:TabLayout, private val view:TextView, private val fragment: HelpStratosFragment): TabLayout.OnTabSelectedListener{
    override fun onTabSelected(tab: TabLayout.Tab) {
        Log.i("kskds33f", "onCreate: isReg  ")
        // Reads the layout's selected position rather than the tab argument; any position other
        // than 0 or 1 leaves the text unchanged.
        when(layout.selectedTabPosition)
        {
            0->{
                view.text = String.format(fragment.getString(R.string.txt_info_wifi) , networkStratos(fragment.cont))
            }
            1->{
                view.text =
                    if (isAmazmod(fragment.cont)){fragment.getString(R.string.problem_amazmod) + "\n" + fragment.getString(R.string.check_synh, "Amazfit")}
                    else  fragment.getString(R.string.check_synh, "Amazfit")
            }
        }
    }
    /**
     * Unselect and reselect do nothing, so tapping the current tab again does not refresh the
     * text.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
    }
    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
