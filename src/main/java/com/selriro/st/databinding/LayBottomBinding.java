/*
 * Binds the card's lower block from views the caller has already found, exposing its scrolling
 * root through getRoot and the textView130 label as a field.
 */
package com.selriro.st.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;

/** View binding of the card's lower block (lay_bottom), written by hand. */
public final class LayBottomBinding {
    private final ScrollView rootView;
    public final TextView textView130;

    /**
     * All the arguments are positional and many share a type (Button, TextView, ProgressBar), so
     * the caller must keep the declared order, because a swap still compiles.
     */
    public LayBottomBinding(ScrollView rootView, Button btDonate, Button button32, ChipCloud chipCloud, Button download,
                            Button favbut, FrameLayout frameChat, ImageButton imageView22, ProgressBar progressBar22,
                            ProgressBar progressDown, ScrollView insertLanguage, TextView textView125, TextView textView126,
                            TextView textView129, TextView textView130, TextView textView30, TextView textView32,
                            TextView textView33, TextView tltComments, TextView tvDesigner, TextView tvFwLang, TextView tvLang,
                            TextView tvUpdatedFv, TextView tvUploadedFv) {
        this.rootView = rootView;
        this.textView130 = textView130;
    }

    public ScrollView getRoot() {
        return rootView;
    }
}
