/*
 * Holds the statistics block's card root with its image button, image and four labels, all as the
 * caller passed them; nothing is looked up.
 */
package com.selriro.st.databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/** View binding of the card's statistics block (include) as afrag.FullCardF reads it, written by hand. */
public final class InsertInformBinding {
    private final MaterialCardView rootView;
    public final ImageButton imageButton;
    public final ImageView imageView2;
    public final TextView textView12;
    public final TextView textView14;
    public final TextView textView15;
    public final TextView textView2;

    /**
     * Several TextView parameters sit next to each other, so their order must match the names,
     * because a swap still compiles and binds the wrong label.
     */
    public InsertInformBinding(MaterialCardView rootView, ImageButton imageButton, ImageView imageView2, MaterialCardView include,
                               TextView textView12, TextView textView14, TextView textView15, TextView textView2) {
        this.rootView = rootView;
        this.imageButton = imageButton;
        this.imageView2 = imageView2;
        this.textView12 = textView12;
        this.textView14 = textView14;
        this.textView15 = textView15;
        this.textView2 = textView2;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }
}
