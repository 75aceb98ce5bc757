/*
 * Looks up the registration layout's views once, by id, from a given root, so callers read them as
 * fields instead of searching each time. bind is the only way to build one because the constructor
 * is private.
 */
package com.selriro.st.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selriro.st.R;

/**
 * View binding of registr_lay (written by hand): the views Registration uses.
 */
public final class RegistrationBinding {
    private final View rootView;
    public final Spinner spinnerLang;
    public final Button button2;
    public final TextView textView21;
    public final TextView textView4;
    public final TextView textView5;
    public final TextView textView11;
    public final TextView textView3;
    public final EditText editText;
    public final EditText editText2;

    /**
     * findViewById searches the root's view tree. An id missing from the inflated layout leaves
     * its field null rather than failing here.
     */
    private RegistrationBinding(View rootView) {
        this.rootView = rootView;
        spinnerLang = rootView.findViewById(R.id.spinnerLang);
        button2 = rootView.findViewById(R.id.button2);
        textView21 = rootView.findViewById(R.id.textView21);
        textView4 = rootView.findViewById(R.id.textView4);
        textView5 = rootView.findViewById(R.id.textView5);
        textView11 = rootView.findViewById(R.id.textView11);
        textView3 = rootView.findViewById(R.id.textView3);
        editText = rootView.findViewById(R.id.editText);
        editText2 = rootView.findViewById(R.id.editText2);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * rootView must already hold the inflated registration layout; nothing here checks that.
     */
    public static RegistrationBinding bind(View rootView) {
        return new RegistrationBinding(rootView);
    }
}
