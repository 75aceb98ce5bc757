/*
 * Lists the languages from Countries in a dialog and lets the user pick one row. When button15 is
 * tapped, the position of that row goes to the caller's MyListener. A row tap only records the
 * position and highlights the row. Nothing is reported until the confirm button, after which the
 * dialog closes.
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
import com.selriro.st.R;
import com.selriro.st.obj.Countries;

public class AlertLangAvailable extends Dialog {


    private Activity activity;
    private ListView listView;
    /**
     * Position of the last tapped row. It stays 0 if the user confirms without tapping, so the
     * listener then receives the first row.
     */
    private int ind;
    private MyListener myListener;



    public AlertLangAvailable(Activity activity, MyListener myListener) {
        super(activity, R.style.AppThemeNoBar);

        this.activity = activity;
        this.myListener=myListener;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert__lang_available);

        listView=findViewById(R.id.listav_lang);
        Countries countries = new Countries();

        AdapterLang adapterLang = new AdapterLang(activity, countries.getListLang());
        listView.setAdapter(adapterLang);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            ind=i;
            Log.i("listView23", "onCreate: "+i);
            // Highlights the tapped row and clears the rest. Only rows currently attached as
            // children are touched; the tapped one is the clicked view.
            for (int j=0; j<listView.getChildCount(); j++){
                if (listView.getChildAt(j)==view){
                    listView.getChildAt(j).setBackgroundColor(Color.parseColor("#262428"));
                }else{
                    listView.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        findViewById(R.id.button15).setOnClickListener(v -> {
            // ind is passed as a row position, not a language code, so a caller must map it to its
            // own data, as AlertProfile does.
            myListener.click(ind);
            dismiss();
        });
    }
}
