/*
 * Inflates fragment_main_page and holds the root it produced, with no child view bound.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selriro.st.R;

/**
 * View binding of fragment_main_page (written by hand): MainPageFragment only inflates it.
 */
public final class FragmentMainPageBinding {
    private final View rootView;

    private FragmentMainPageBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Even when attachToParent is false, parent still supplies layout params for the root, so the
     * sizes set on the XML root are honoured.
     */
    public static FragmentMainPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentMainPageBinding(inflater.inflate(R.layout.fragment_main_page, parent, attachToParent));
    }
}
