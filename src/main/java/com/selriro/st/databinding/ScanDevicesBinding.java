/*
 * Groups the device scan sheet's views: a button, a checkbox, the list of found devices, a
 * progress bar and three texts, all passed in already looked up. The fields are public and final,
 * so the set is fixed once built. getRoot gives the top layout to set as content.
 */
package com.selriro.st.databinding;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * View binding of scan_devices (written by hand).
 */
public final class ScanDevicesBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton button66;
    public final CheckBox checkBox3;
    public final ListView lsscan;
    public final ProgressBar progressBar12;
    public final MaterialTextView textView175;
    public final TextView textView182;
    public final TextView textView185;

    /**
     * Each argument is stored exactly as given, without null checks.
     */
    public ScanDevicesBinding(ConstraintLayout rootView, MaterialButton button66, CheckBox checkBox3, ListView lsscan,
            ProgressBar progressBar12, MaterialTextView textView175, TextView textView182, TextView textView185) {
        this.rootView = rootView;
        this.button66 = button66;
        this.checkBox3 = checkBox3;
        this.lsscan = lsscan;
        this.progressBar12 = progressBar12;
        this.textView175 = textView175;
        this.textView182 = textView182;
        this.textView185 = textView185;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
