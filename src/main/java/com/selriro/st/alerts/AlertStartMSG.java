/*
 * Shows a start-up message with a main button, whose label and action come from the constructor,
 * and a second button that moves on into the app. The int code picks the behaviour. A code of 2
 * hides the second button and collapses its guideline so the main one fills the row. A code of 1
 * makes the main button call the listener with 1. Any other value makes it open the string s in
 * BrouserActivity.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.BrouserActivity;
import com.selriro.st.MenuActivity;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.WelcomeSlideActivity;

public class AlertStartMSG extends Dialog {


    private Activity activity;
    private PrefHelper helper;
    private int code;
    private String s, msg, label;
    private MyListener myListener;


    public AlertStartMSG( Activity activity, int code, String s, String msg, String label, MyListener myListener) {
        super(activity, R.style.AppThemeNoBar);

        this.activity = activity;
        helper = new PrefHelper(this.activity);
        helper.setLocaleSilent();
        this.msg=msg;
        this.label=label;
        this.code=code;
        this.s=s;
        this.myListener=myListener;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert_start_msg);
        Guideline guideline =findViewById(R.id.guideline4);
        TextView textView=findViewById(R.id.textView72);
        Button button=findViewById(R.id.button19);
        Button button1=findViewById(R.id.button20);

        if (code==2){
            // Zero width plus a guideline at 0 gives the main button the whole width, because
            // INVISIBLE alone would still keep the button's space.
            button1.setLayoutParams(new Constraints.LayoutParams(0, Constraints.LayoutParams.WRAP_CONTENT));
            guideline.setGuidelinePercent(0);
            button1.setVisibility(View.INVISIBLE);

        }else {
            button1.setOnClickListener(view -> {
                // A device preference of "0" sends the user to the welcome slides, and any other
                // value goes straight to the menu. Both paths finish the host activity.
                if (helper.getPreference("device").equals("0")) {
                    activity.startActivity(new Intent(activity, WelcomeSlideActivity.class));
                    activity.finish();

                }else {
                    activity.startActivity(new Intent(activity, MenuActivity.class));
                    activity.finish();

                }
            });
        }

        textView.setText(msg);
        button.setText(label);

        button.setOnClickListener(view -> {
            if (code==1){
                myListener.click(1);
            }else {
                // Null and strings of five characters or fewer are ignored, so the button does
                // nothing for them.
                if (s!=null && s.length()>5)  {
                    Intent i =new Intent(activity, BrouserActivity.class);
                    i.putExtra("url", s);
                    activity.startActivity(i);
                }
            }

        });
    }
}
