/*
 * Adapts ListView row clicks to MyListener by passing only the clicked position. The parent, row
 * view and row id are dropped.
 */
package com.selriro.st.frag_bs;

import android.view.View;
import android.widget.AdapterView;

import com.selriro.st.BluetoothConnect.MyListener;

public final class ListItemClickForwarder implements AdapterView.OnItemClickListener {

    public final MyListener callback;

    @Override
    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        this.callback.click(position);
    }

    public ListItemClickForwarder(MyListener callback) {
        this.callback = callback;
    }
}
