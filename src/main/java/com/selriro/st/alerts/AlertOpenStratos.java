package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.R;

public class AlertOpenStratos extends Dialog {

  private Activity activity;


    public AlertOpenStratos(Activity activity) {
        super(activity, R.style.AppThemeNoBar);

        this.activity = activity;
        // Called in the constructor, so it runs before onCreate inflates the dialog layout.
        ExtensionsKt.setLocaleNotRefresh(this.activity);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert_open_stratos);

        findViewById(R.id.textView51).setOnClickListener(view -> {
            dismiss();
        });


        findViewById(R.id.button9).setOnClickListener(view -> {
            Intent launchIntent = activity.getPackageManager().
                    getLaunchIntentForPackage("com.normezo.watch.hmwatchmanager");

            if (launchIntent != null) {
                activity.startActivity(launchIntent);//null pointer check in case package name was not found
                dismiss();
            }else {
                // The dialog is not dismissed on the store path, so it is still showing when the
                // user returns.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.normezo.watch.hmwatchmanager")));
                } catch (ActivityNotFoundException e1) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.normezo.watch.hmwatchmanager")));
                }
            }
        });
    }
}
