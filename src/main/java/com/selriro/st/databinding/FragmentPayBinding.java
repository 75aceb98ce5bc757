/*
 * Inflates fragment_pay and keeps its root, with no children bound.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selriro.st.R;

/**
 * View binding of fragment_pay (written by hand): PayFragment only inflates it.
 */
public final class FragmentPayBinding {
    private final View rootView;

    private FragmentPayBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true the inflater returns parent, so getRoot then gives the container
     * rather than the pay layout.
     */
    public static FragmentPayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentPayBinding(inflater.inflate(R.layout.fragment_pay, parent, attachToParent));
    }
}
