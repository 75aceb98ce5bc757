/*
 * Dialog listing the item's download URLs through AdapterLink. A wrapper listener forwards the
 * chosen index to the caller's listener and then closes the dialog, and textView42 closes it
 * without a choice.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selriro.st.AdapterLink;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.utilities.Item;

public class AlertChooseLink extends Dialog {
    private Button btRate;
    private TextView bt_change_dev;
    private Button btnClose;

    private PrefHelper helper;
    private Activity activity;
    private Resources resources;
    private Item msg;
    private MyListener myListener;


    public AlertChooseLink(Activity a, Item msg, MyListener myListener) {
        super(a, R.style.AppThemeNoBar);
        helper=new PrefHelper(a);
        activity=a;
        resources=a.getResources();
        this.msg=msg;
        this.myListener=myListener;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#86000000")));
        setContentView(R.layout.alert_choose_link);
        ListView list_link=findViewById(R.id.list_link);
        // Wrapping lets the adapter both report the choice and close the dialog without holding
        // the dialog itself.
        MyListener dismissingListener= new MyListener() {
            @Override
            public void click(int m) {
                myListener.click(m);
                dismiss();
            }
        };

        // The adapter gets the item's download URLs, so the index passed on is a position in that
        // list.
        AdapterLink adapterLink=new AdapterLink(activity,msg.getDownloadUrls(),dismissingListener);
        list_link.setAdapter(adapterLink);
        findViewById(R.id.textView42).setOnClickListener((view) -> dismiss());


    }

}
