/*
 * Shows a message dialog whose button text and action depend on an integer code passed in with the
 * message. onCreate sets the message and wires two views that only dismiss. It then switches on
 * the code: some codes close the dialog, 503 finishes the host activity, -101 opens an in-app
 * browser, 404 opens an external web link and -102 opens the system Wi-Fi settings. Only code 100
 * replaces the title.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.selriro.st.BrouserActivity;
import com.selriro.st.R;

public class AlertPop extends Dialog {


    private Activity activity;
    private TextView bt_change_dev,tvTile;
    private Button btRate;
    private String msg;
    private Button btnClose;
    private Resources resources;
    /**
     * Picks the main button's label and action in the switch in onCreate.
     */
    private int error;


    public AlertPop(Activity activity , String msg, int error) {
        super(activity, R.style.AppThemeNoBar);
        this.activity = activity;
        resources = activity.getResources();
        this.msg=msg;
        this.error=error;

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert_pop);
        TextView textView=findViewById(R.id.textView28);
        Button button =findViewById(R.id.button7);
        tvTile=findViewById(R.id.textView29);
        textView.setText(msg);
        findViewById(R.id.textView38).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.textView37).setOnClickListener(view -> {
            dismiss();
        });

        switch (error){
            case -103:
                button.setText(activity.getResources().getString(R.string.ok));
                // -103, 500 and 100 all just close the dialog. They differ only in that 100 also
                // sets the title.
                button.setOnClickListener(view -> {
                    dismiss();
                });
                break;
            case 503:
                button.setText(activity.getResources().getString(R.string.ok));
                button.setOnClickListener(view -> {
                    // Finishes the host activity instead of dismissing, so 503 ends the screen
                    // that opened the alert.
                    activity.finish();
                });
                break;

            case 500:
                button.setText(activity.getResources().getString(R.string.ok));
                button.setOnClickListener(view -> {
                    dismiss();
                });
                break;

            case 100:
                tvTile.setText(activity.getResources().getString(R.string.attention));
                button.setText(activity.getResources().getString(R.string.ok));
                button.setOnClickListener(view -> {
                    dismiss();
                });
                break;

            case -101:
                button.setText(activity.getResources().getString(R.string.registration));
                button.setOnClickListener(view -> {
                    // The address goes under the url extra key, the same key AlertStartMSG uses
                    // for BrouserActivity. The dialog is left open.
                    Intent i =new Intent(activity, BrouserActivity.class);
                    i.putExtra("url", "https://vendor-site.example/login");
                    activity.startActivity(i);
                });
                break;
            case 404:
                button.setText(activity.getResources().getString(R.string.ok));
                button.setOnClickListener(view -> {
                    Intent intent =new Intent( Intent.ACTION_VIEW,  Uri.parse("https://vendor-site.example"));
                    activity.startActivity(intent);
                });
                break;

            case -102:
                button.setText(activity.getResources().getString(R.string.wifi_settings));
                button.setOnClickListener(view -> {
                    // The dialog is not dismissed, so it is still shown after returning from the
                    // Wi-Fi settings.
                    Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    activity.startActivity(wifiIntent);

                });
                break;

            default:
                // No listener is set here. For unmatched codes the button does nothing, and only
                // textView37 and textView38 close the dialog.
                button.setText(activity.getResources().getString(R.string.ok));
                break;
        }
    }
}
