/*
 * Yes/no dialog for a delete. button22 sends 1 to the listener and closes the dialog, while
 * button23 only closes it, so the listener hears nothing on cancel.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;

public class AlertAskDelete extends Dialog {
    private PrefHelper helper;
    private Activity activity;
    private MyListener myListener;


    public AlertAskDelete(Activity a, MyListener myListener) {
        super(a, R.style.AppThemeNoBar);

        activity=a;
        helper=new PrefHelper(activity);
        this.myListener=myListener;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#86000000")));
        setContentView(R.layout.alert_ask_del);

        findViewById(R.id.button22).setOnClickListener(view -> {
            // The listener runs before dismiss, while the dialog is still showing.
            myListener.click(1);

            dismiss();
        });

        findViewById(R.id.button23).setOnClickListener(view -> {
            dismiss();
        });
    }

}
