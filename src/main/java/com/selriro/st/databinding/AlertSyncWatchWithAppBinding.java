/*
 * Holds the views of the dialog that syncs a watch with the app, all passed in by the caller, and
 * two of its fields are second names for views it already holds.
 */
package com.selriro.st.databinding;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

/**
 * View binding of alert_sync_watch_with_app (written by hand): the message is textView180 and the
 * picture imageView46.
 */
public final class AlertSyncWatchWithAppBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton button49;
    public final MaterialButton button63;
    public final CheckBox checkBox2;
    public final ImageView imageView45;
    public final ImageView imageView46;
    public final TextView textView132;
    public final TextView textView180;
    public final TextView textView181;
    /**
     * Set to the same object as textView180, so changing the text through either field changes the
     * one view, and the two can never refer to different views.
     */
    public final TextView messageText;
    /**
     * Set to the same object as imageView46, so an image set through either field shows in the
     * same place.
     */
    public final ImageView syncImage;

    public AlertSyncWatchWithAppBinding(ConstraintLayout rootView, MaterialButton button49, MaterialButton button63,
            CheckBox checkBox2, ImageView imageView45, ImageView imageView46, TextView textView132,
            TextView textView180, TextView textView181) {
        this.rootView = rootView;
        this.button49 = button49;
        this.button63 = button63;
        this.checkBox2 = checkBox2;
        this.imageView45 = imageView45;
        this.imageView46 = imageView46;
        this.textView132 = textView132;
        this.textView180 = textView180;
        this.textView181 = textView181;
        this.messageText = textView180;
        this.syncImage = imageView46;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
