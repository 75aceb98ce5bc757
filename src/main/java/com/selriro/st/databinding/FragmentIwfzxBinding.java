/*
 * Inflates fragment_iwfzx and keeps only the resulting root view, with no child looked up.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selriro.st.R;

/**
 * View binding of fragment_iwfzx (written by hand): IWFZXFragment uses only its root.
 */
public final class FragmentIwfzxBinding {
    private final View rootView;

    private FragmentIwfzxBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Each call inflates a fresh view tree, so two bindings never share views.
     */
    public static FragmentIwfzxBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentIwfzxBinding(inflater.inflate(R.layout.fragment_iwfzx, parent, attachToParent));
    }
}
