/*
 * Inflates bs_file_list and looks up its title and list once, so callers reach them as fields
 * instead of by id.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selriro.st.R;

/**
 * View binding of bs_file_list (written by hand): the saved faces sheet's title and list.
 */
public final class BsFileListBinding {
    private final View rootView;
    public final TextView title;
    public final RecyclerView recycler;

    private BsFileListBinding(View rootView) {
        this.rootView = rootView;
        // If the layout has no view with this id, findViewById returns null and the field stays
        // null.
        title = rootView.findViewById(R.id.title);
        recycler = rootView.findViewById(R.id.recycler);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true the inflater returns parent, so rootView is then the container and
     * both lookups search its whole tree.
     */
    public static BsFileListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BsFileListBinding(inflater.inflate(R.layout.bs_file_list, parent, attachToParent));
    }
}
