/*
 * Inflates activity_menu without a parent and keeps its drawer root and navigation view, which is
 * looked up once at construction.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.selriro.st.R;

/**
 * View binding of activity_menu (written by hand): the views MainMenu uses.
 */
public final class ActivityMenuBinding {
    private final DrawerLayout rootView;
    public final NavigationView navView;

    private ActivityMenuBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        navView = rootView.findViewById(R.id.nav_view);
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container, and the cast throws
     * ClassCastException if the layout's root is not a DrawerLayout.
     */
    public static ActivityMenuBinding inflate(LayoutInflater inflater) {
        return new ActivityMenuBinding((DrawerLayout) inflater.inflate(R.layout.activity_menu, null, false));
    }
}
