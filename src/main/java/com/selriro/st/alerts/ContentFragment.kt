/*
 * Inflates fragment_content and builds a ContentBinding by hand. Each required view is looked up
 * in turn, and the lookup stops at the first one that is missing. The view is returned only when
 * all three are found; otherwise an exception names the missing ID.
 */
package com.selriro.st.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.selriro.st.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.selriro.st.databinding.ContentBinding

class ContentFragment : Fragment() {

    private lateinit var binding: ContentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // The root of this layout must be a CoordinatorLayout, because the binding constructor
        // casts it without a check.
        val view = inflater.inflate(R.layout.fragment_content, container, false)
        // Bind the required views, reporting the first one missing from the layout
        var missingId = R.id.appBar
        val appBar = view.findViewById<AppBarLayout>(R.id.appBar)
        // missingId moves forward before each lookup. For example, if appBar is found but
        // collapsingToolbar is not, missingId already holds R.id.collapsingToolbar when the
        // nesting falls through to the throw.
        if (appBar != null) {
            missingId = R.id.collapsingToolbar
            val collapsingToolbar = view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
            if (collapsingToolbar != null) {
                missingId = R.id.toolbar
                val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
                if (toolbar != null) {
                    val binding = ContentBinding(view as CoordinatorLayout, appBar, collapsingToolbar, toolbar)

                    this.binding = binding

                    return view
                }
            }
        }
        // Turns the numeric ID into its full resource name so the message is readable.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")

    }
}
