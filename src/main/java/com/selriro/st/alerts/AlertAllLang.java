/*
 * Full-screen dialog that lists languages from Countries through AdapterLang, with the first two
 * entries replaced by the localized all-languages and multi-language labels. Tapping a row sends
 * its position to the listener and closes the dialog.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.selriro.st.AdapterLang;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.obj.Countries;

import java.util.List;

public class AlertAllLang extends Dialog  {
    private Activity activity;
    private ListView listView;
    private PrefHelper helper;
    private MyListener myListener;


    public AlertAllLang(Activity a, MyListener myListener) {
        super(a, R.style.AppThemeNoBar);
        activity=a;
        helper=new PrefHelper(activity);
        this.myListener=myListener;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Black at 0x86 alpha, about 53% opaque, so the screen behind stays faintly visible.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#86000000")));
        setContentView(R.layout.alert_all_lang);
        listView=findViewById(R.id.lis_lang);
        Countries countries=new Countries();
        List<String> list = countries.getLang(activity);
        // set needs a mutable list with at least two entries; otherwise it throws.
        list.set(0, activity.getResources().getString(R.string.all_languages));
        list.set(1, activity.getResources().getString(R.string.multilang));

        AdapterLang adapterLang=new AdapterLang(activity,list);
        listView.setAdapter(adapterLang);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the list above, so 0 is the all-languages entry and 1 the
            // multi-language one.
            myListener.click(position);
            Log.i("listView23","onCreate: ");
            dismiss();
        });

    }

}
