package com.selriro.st.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of start_lay (written by hand): SplashFragment builds it from the views it looked up.
 */
public final class StartLayBinding {
    private final ConstraintLayout rootView;
    public final FrameLayout frameRefistr;
    public final ImageView imageView;
    public final ProgressBar progressBar3;

    public StartLayBinding(ConstraintLayout rootView, FrameLayout frameRefistr, ImageView imageView, ProgressBar progressBar3) {
        this.rootView = rootView;
        this.frameRefistr = frameRefistr;
        this.imageView = imageView;
        this.progressBar3 = progressBar3;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
