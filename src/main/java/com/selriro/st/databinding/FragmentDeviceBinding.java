/*
 * Inflates fragment_device and finds its recycler once, so the grid is reached as a field.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selriro.st.R;

/**
 * View binding of fragment_device (written by hand): the device grid of afrag.DeviceFragment.
 */
public final class FragmentDeviceBinding {
    private final View rootView;
    public final RecyclerView recycler;

    private FragmentDeviceBinding(View rootView) {
        this.rootView = rootView;
        recycler = rootView.findViewById(R.id.recycler);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Builds a new binding on each call, and with attachToParent true the inflater returns parent,
     * which then serves as the root.
     */
    public static FragmentDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentDeviceBinding(inflater.inflate(R.layout.fragment_device, parent, attachToParent));
    }
}
