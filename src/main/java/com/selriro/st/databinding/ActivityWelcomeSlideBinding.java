/*
 * Holds the views of the welcome slide screen exactly as the caller passed them; nothing is
 * inflated or looked up here, so each field is whatever was supplied, null included.
 */
package com.selriro.st.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

/**
 * View binding of activity_welcome_slide (written by hand): WelcomeFragment builds it from the views
 * it looked up.
 */
public final class ActivityWelcomeSlideBinding {
    private final ConstraintLayout rootView;
    public final Button button3;
    public final Guideline guideline;
    public final LinearLayout layoutDots;
    public final ViewPager pager;
    public final TextView textView7;

    /**
     * Stores each argument unchanged and checks none of them, so finding the right views is left
     * to the caller.
     */
    public ActivityWelcomeSlideBinding(ConstraintLayout rootView, Button button3, Guideline guideline, LinearLayout layoutDots,
                                       ViewPager pager, TextView textView7) {
        this.rootView = rootView;
        this.button3 = button3;
        this.guideline = guideline;
        this.layoutDots = layoutDots;
        this.pager = pager;
        this.textView7 = textView7;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
