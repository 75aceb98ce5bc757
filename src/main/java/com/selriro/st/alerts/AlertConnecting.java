/*
 * Dialog that shows the stored info and address preferences on two lines, with button10 to close
 * it.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.selriro.st.PrefHelper;
import com.selriro.st.R;

public class AlertConnecting extends Dialog {
    private Button btRate;
    private TextView bt_change_dev;
    private Button btnClose;

    private String msg;
    private int error;
    private PrefHelper helper;
    private Activity activity;
    private Resources resources;


    public AlertConnecting(Activity a) {
        super(a, R.style.AppThemeNoBar);
        helper=new PrefHelper(a);
        activity=a;
        resources=a.getResources();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#86000000")));
        setContentView(R.layout.alert_connecting);
        TextView tvMsg =findViewById(R.id.textView54);

        // info of "Watch" and address "AA:BB" show as "Watch" above "AA:BB".
        tvMsg.setText(helper.getPreference("info")+"\n"+helper.getPreference("address"));

         findViewById(R.id.button10).setOnClickListener((view) -> {
             dismiss();
         });


    }

}
