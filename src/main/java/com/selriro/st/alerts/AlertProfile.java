/*
 * Shows the user's profile dialog: the stored user name, a language picker and buttons to change
 * device or reset the app. The language row opens AlertLangAvailable with a listener. That
 * listener turns the chosen row position into a locale code from Countries.getLacaleList, stores
 * it under the code preference and applies it through PrefHelper. Changing device and resetting
 * both start a new activity and finish the host, so the dialog does not come back.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.selriro.st.ktln.GBApplication;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.StartActivity;
import com.selriro.st.WelcomeSlideActivity;
import com.selriro.st.obj.Countries;

import java.util.Locale;

public class AlertProfile extends Dialog {

    private Activity activity;
    private TextView bt_change_dev, tv_lang;
    private PrefHelper helper;
    private GBApplication app;
    private Button btRate;
    private Button btnClose;
    private Resources resources;



    public AlertProfile(Activity activity) {
        super(activity, R.style.AppThemeNoBar);
        helper = new PrefHelper(activity);
        this.activity = activity;
        app = GBApplication.getInstance();
        resources = activity.getResources();
        GBApplication.setLocaleSilent();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper.setLocaleSilent();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert_profile);
        new Countries().getListLang();
        Countries countries= new Countries();
        String[] s=countries.getLacaleList();

        bt_change_dev = (TextView) findViewById(R.id.textView15);

        tv_lang=findViewById(R.id.textView13);
       TextView app_version_tv=findViewById(R.id.textView14);
       // A uname preference equal to "0" is shown as Anonym. Any other value is shown as is.
       app_version_tv.setText(helper.getPreference("uname").equals("0")?"Anonym":helper.getPreference("uname"));
       String code = helper.getPreference("code");
        // This only logs the language of the stored code. The label below is a fixed string
        // resource, not the code itself.
        Log.i("locale", "onCreate: "+ new Locale(code).getLanguage());
        tv_lang.setText(activity.getResources().getString(R.string.cur_lang));

        // Goes to WelcomeSlideActivity without clearing preferences, unlike button5.
        bt_change_dev.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, WelcomeSlideActivity.class));
            activity.finish();

        });

        findViewById(R.id.button5).setOnClickListener(v -> {
            // clearPrefs runs before StartActivity is launched. The host activity is finished, so
            // Back does not return to it.
            helper.clearPrefs();
            activity.startActivity(new Intent(activity, StartActivity.class));
            activity.finish();
        });

        // index is the row position reported by AlertLangAvailable and is used directly as an
        // index into s. This holds only while getLacaleList and getListLang keep the same order
        // and length. For example, tapping the third row stores s[2].
        MyListener plans = index -> {
           Log.i("result787", index+ " " + s[index]);
           helper.setPreference("code",s[index]);
            helper.setLocale(s[index]);
        };

       tv_lang.setOnClickListener(v -> {
           new AlertLangAvailable(activity,plans) .show();
       });

        findViewById(R.id.textView17).setOnClickListener(v -> {
            dismiss();
        });



        findViewById(R.id.textView18).setOnClickListener(v -> {
            dismiss();
        });
    }
}
