/*
 * Builds the pager's pages from a list of layout ids and ties each page's btPermAllow button to a
 * PermissionType. A page of frag_perm reports RUN_PERMISION, and a page of any other layout
 * reports LOC_SERV. CUSTOM comes only from PermissionButtonAction.
 */
package com.selriro.st.afrag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.selriro.st.R

/** What a page of the location pager asks for. */
enum class PermissionType { CUSTOM, LOC_SERV, RUN_PERMISION }

interface PermissionCallback {
    fun onPermissionAction(type: PermissionType)
}

/** The pages of PagerPermFragment: frag_perm asks for the permission, frag_perm_serv_loc for the service. */
class PermPagerAdapter(private val context: Context, private val layouts: IntArray, private val callback: PermissionCallback) : PagerAdapter() {
    override fun getCount() = layouts.size

    /**
     * Each page object is the page's own view, so an identity check matches them.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(layouts[position], container, false)
        // For example, layouts = [frag_perm, frag_perm_serv_loc] gives RUN_PERMISION on page 0 and
        // LOC_SERV on page 1.
        val type = if (layouts[position] == R.layout.frag_perm) PermissionType.RUN_PERMISION else PermissionType.LOC_SERV
        view.findViewById<View>(R.id.btPermAllow).setOnClickListener { callback.onPermissionAction(type) }
        // The view is inflated without attaching it, then added here, because PagerAdapter leaves
        // adding pages to the adapter.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // This works because instantiateItem returned the view itself as the page object.
        container.removeView(obj as View)
    }
}

/** button64 of the pager: closes it. */
class PermissionButtonAction(private val fragment: PagerPermFragment) : (View) -> Unit {
    /**
     * The type goes straight to the fragment's own handler, not through the pager's callback.
     */
    override fun invoke(v: View) = fragment.onPermissionAction(PermissionType.CUSTOM)
}
