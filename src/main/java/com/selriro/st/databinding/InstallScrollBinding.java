/*
 * Inflates install_scroll and wraps its layScroll child in the watch block's binding.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selriro.st.R;

/**
 * View binding of install_scroll (written by hand): the root and the included watch block.
 */
public final class InstallScrollBinding {
    private final View rootView;
    public final InstallDevBinding layScroll;

    private InstallScrollBinding(View rootView) {
        this.rootView = rootView;
        // If no view has the id layScroll, findViewById returns null and the nested binding holds
        // a null root.
        this.layScroll = new InstallDevBinding(rootView.findViewById(R.id.layScroll));
    }

    public View getRoot() {
        return rootView;
    }

    public static InstallScrollBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new InstallScrollBinding(inflater.inflate(R.layout.install_scroll, parent, attachToParent));
    }
}
