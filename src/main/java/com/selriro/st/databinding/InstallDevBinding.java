package com.selriro.st.databinding;

import android.view.View;

/**
 * View binding of install_dev (written by hand), the watch block included in the installers.
 */
public final class InstallDevBinding {
    private final View rootView;

    public InstallDevBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }
}
