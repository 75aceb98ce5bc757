/*
 * Holds the sign-in-needed sheet's root layout and its two buttons, all looked up by whoever
 * builds it. getRoot hands back that root for use as the sheet's content view.
 */
package com.selriro.st.databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;

/** View binding of lay_no_auth (the sign-in-needed sheet), written by hand. */
public final class NoAuthBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton button42;
    public final MaterialButton button53;

    /**
     * The caller passes views it has already found. Only the root and the two buttons are stored;
     * the guideline and the two texts are taken as arguments and not kept.
     */
    public NoAuthBinding(ConstraintLayout rootView, MaterialButton button42, MaterialButton button53, Guideline guideline13,
                         TextView textView82, TextView textView91) {
        this.rootView = rootView;
        this.button42 = button42;
        this.button53 = button53;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
