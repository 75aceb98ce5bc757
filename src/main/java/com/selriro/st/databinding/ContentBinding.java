/*
 * Holds the content screen's coordinator root, app bar, collapsing toolbar and toolbar exactly as
 * the caller passed them; it inflates and looks up nothing.
 */
package com.selriro.st.databinding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * View binding of fragment_content (written by hand): ContentFragment builds it from the views it
 * looked up.
 */
public final class ContentBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;

    /**
     * Arguments are stored unchanged and never checked, so a null view stays null until something
     * uses it.
     */
    public ContentBinding(CoordinatorLayout rootView, AppBarLayout appBar, CollapsingToolbarLayout collapsingToolbar, Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.collapsingToolbar = collapsingToolbar;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
