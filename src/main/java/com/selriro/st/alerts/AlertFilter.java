/*
 * Dialog for choosing a sort order. Rows come from the order string array, and a tap stores the
 * matching entry of order_id under the "order" preference. It then reports the position to both
 * listeners and closes.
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
import com.selriro.st.BluetoothConnect.FragmentListener;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertFilter extends Dialog  {
    private Activity activity;
    private ListView listView;
    private PrefHelper prefHelper;
    private FragmentListener myListener;
    private MyListener orderListener;


    public AlertFilter(Activity a, FragmentListener myListener, MyListener  orderListener) {
        super(a, R.style.AppThemeNoBar);
        activity=a;
        this.myListener=myListener;
        this.orderListener=orderListener;
        prefHelper=new PrefHelper(activity);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#86000000")));
        setContentView(R.layout.alert_filter);
        listView=findViewById(R.id.lis_langds);
        List<String> list = new ArrayList<>(Arrays.asList(activity.getResources()
                .getStringArray(R.array.order)));
        // order_id must run parallel to order: a row's position indexes both, so a shorter
        // order_id throws and a reordered one stores the wrong id.
        String[] order_id = activity.getResources()
                .getStringArray(R.array.order_id);


        AdapterLang adapterLang=new AdapterLang(activity,list);
        listView.setAdapter(adapterLang);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Stored before the listeners run, so the new order is already saved when they are
            // called.
            prefHelper.setPreference("order",order_id[position]);
            orderListener.click(position);
            myListener.clickOrder(position);
            Log.i("listView23","onCreate: ");
            dismiss();
        });

    }

}
