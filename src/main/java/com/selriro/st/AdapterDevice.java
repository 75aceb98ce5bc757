/*
 * Supplies list rows for a list of DevBluetObj, one row per entry showing its name above its MAC.
 * Each row is inflated once and reused through a ViewHolder stored as the view's tag. The list
 * passed in is kept by reference, so changes to it show up on the next call.
 */
package com.selriro.st;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.selriro.st.obj.DevBluetObj;

import java.util.List;

public class AdapterDevice extends BaseAdapter {

    private Activity activity;
    private List<DevBluetObj> listDev;

    public AdapterDevice(Activity activity, List<DevBluetObj> listDev) {
        this.activity = activity;
        this.listDev = listDev;
    }

    @Override
    public int getCount() {
        return listDev.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the entry's MAC string rather than the DevBluetObj, so callers of getItem get
        // the address directly.
        return listDev.get(position).getMac();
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
            holder = new AdapterDevice.ViewHolder();
            vi = inflater.inflate(R.layout.row_dev, null);
            holder.name = vi.findViewById(R.id.textView58);
            // The holder is stored on the view so a recycled convertView skips findViewById in the
            // else branch.
            vi.setTag(holder);
        } else
            holder = (AdapterDevice.ViewHolder) vi.getTag();
        // Set on every call, so a reused row always shows the entry at its current position.
        holder.name.setText(listDev.get(position).getName()+"\n"+listDev.get(position).getMac());

        return vi;
    }
}
