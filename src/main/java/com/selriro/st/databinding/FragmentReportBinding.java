/*
 * Holds the report form's views as the caller passed them: the send button, the mail and message
 * fields, an inner layout, an image and two labels; nothing is looked up here.
 */
package com.selriro.st.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

/**
 * View binding of fragment_report (written by hand): ReportFragment builds it from the views it
 * looked up.
 */
public final class FragmentReportBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton button4;
    public final EditText edMailReport;
    public final EditText edReportMsg;
    public final ConstraintLayout reportLay;
    public final ImageView imageView56;
    public final TextView textView27;
    public final TextView textView31;

    /**
     * The two EditText parameters share a type, as do the two TextView and the two
     * ConstraintLayout parameters, so swapped arguments still compile and would bind the mail
     * field to the message slot; the order must follow the parameter names.
     */
    public FragmentReportBinding(ConstraintLayout rootView, MaterialButton button4, EditText edMailReport, EditText edReportMsg,
                                 ConstraintLayout reportLay, ImageView imageView56, TextView textView27, TextView textView31) {
        this.rootView = rootView;
        this.button4 = button4;
        this.edMailReport = edMailReport;
        this.edReportMsg = edReportMsg;
        this.reportLay = reportLay;
        this.imageView56 = imageView56;
        this.textView27 = textView27;
        this.textView31 = textView31;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
