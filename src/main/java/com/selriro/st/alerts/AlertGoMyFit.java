/*
 * Shows a full-screen translucent dialog that sends the user to an installed fitness app, found by
 * the package name checked in onCreate. When that package is absent, onCreate swaps the message,
 * title and button texts for a not-found notice, and the same button then only closes the dialog.
 * The installed check runs twice, once when the layout is built and again on each tap, so an app
 * installed or removed while the dialog is open changes what the button does.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.selriro.st.PrefHelper;
import com.selriro.st.R;

public class AlertGoMyFit extends Dialog {


    private Activity activity;
    private TextView bt_change_dev;
    private PrefHelper helper;
    private Button btRate;
    private Button btnClose;
    private Resources resources;



    public AlertGoMyFit(Activity activity) {
        super(activity, R.style.AppThemeNoBar);
        helper = new PrefHelper(activity);
        this.activity = activity;
        resources = activity.getResources();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert_go_myfit);
        // Only the texts change here. The click handler below decides its action from its own
        // check, not from this branch.
        if (!helper.isPackageExisted("com.xiaomi.hm.health")){
            TextView textView24=findViewById(R.id.textView24);
            TextView textView20=findViewById(R.id.textView20);
            TextView button6=findViewById(R.id.button6);

            textView24.setText(activity.getResources().getString(R.string.not_found_mifit));
            textView20.setText(activity.getResources().getString(R.string.attention));
            button6.setText(activity.getResources().getString(R.string.ok));

        }
        findViewById(R.id.button6).setOnClickListener(v ->{
            if (helper.isPackageExisted("com.xiaomi.hm.health")){
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. In that case nothing starts and the dialog stays open.
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health");
                if (launchIntent != null) {
                    activity.startActivity(launchIntent);//null pointer check in case package name was not found
                    dismiss();
                }

            }else {
                dismiss();
            }
        });

        // This view and textView26 only close the dialog. They never open the app.
        findViewById(R.id.textView25).setOnClickListener(v -> {
            dismiss();
        });



        findViewById(R.id.textView26).setOnClickListener(v -> {
            dismiss();
        });
    }


}
