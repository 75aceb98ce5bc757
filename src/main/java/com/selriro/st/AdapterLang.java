/*
 * Lists plain strings, one row per string, using the link_row layout and its textView39 as the
 * only text view. Rows are recycled through a ViewHolder kept in the row's tag, and getItem
 * returns the string itself.
 */
package com.selriro.st;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.selriro.st.BluetoothConnect.MyListener;

import java.util.List;

public class AdapterLang extends BaseAdapter {

    private Activity activity;
    private List<String> item;
    private MyListener myListener;

    public AdapterLang(Activity activity, List<String> item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public int getCount() {
        // Logs the list size on every count request.
        Log.i("poipoi", "AdapterDayStasdf: " + item.size());
        return item.size();

    }

    @Override
    public String getItem(int position) {
        return item.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder {
        public TextView name;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();
        if (convertView == null) {
            holder = new AdapterLang.ViewHolder();
            // Inflated with a null parent, so the layout params of the row's root are not resolved
            // against the list.
            vi = inflater.inflate(R.layout.link_row, null);
            holder.name = vi.findViewById(R.id.textView39);
            vi.setTag(holder);

        } else
            holder = (AdapterLang.ViewHolder) vi.getTag();
        // Text is set on every call, including reused views, so a recycled row never keeps the
        // previous string.
        holder.name.setText(item.get(position));
        return vi;
    }

}
