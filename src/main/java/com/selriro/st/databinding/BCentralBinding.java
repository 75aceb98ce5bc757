package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selriro.st.R;

/**
 * View binding of b_central (written by hand): the root and the watch block with the install mode.
 */
public final class BCentralBinding {
    private final View rootView;
    public final InstallDevBinding include;

    private BCentralBinding(View rootView) {
        this.rootView = rootView;
        this.include = new InstallDevBinding(rootView.findViewById(R.id.include));
    }

    public View getRoot() {
        return rootView;
    }

    public static BCentralBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BCentralBinding(inflater.inflate(R.layout.b_central, parent, attachToParent));
    }
}
