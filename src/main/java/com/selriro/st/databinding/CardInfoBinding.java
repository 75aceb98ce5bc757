package com.selriro.st.databinding;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** View binding of the card's statistics block (include) as navFrag.FullCardF reads it, written by hand. */
public final class CardInfoBinding {
    private final ViewGroup rootView;

    public CardInfoBinding(ViewGroup rootView, ImageView imDonate, ImageView imageView10, ImageView imageView5, ImageView imageView6,
                           ImageView imageView7, ImageView imageView8, ImageView imageView9, TextView textView10, TextView textView6,
                           TextView textView8, TextView textView9) {
        this.rootView = rootView;
    }

    public ViewGroup getRoot() {
        return rootView;
    }
}
