/*
 * Inflates fragment_analitics and finds its list view once at construction.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selriro.st.R;

/**
 * View binding of fragment_analitics (written by hand): the list of AnaliticsFragment.
 */
public final class FragmentAnaliticsBinding {
    private final View rootView;
    public final ListView listAnalitycs;

    private FragmentAnaliticsBinding(View rootView) {
        this.rootView = rootView;
        listAnalitycs = rootView.findViewById(R.id.listAnalitycs);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The inflated view becomes the root, but with attachToParent true the inflater returns parent
     * instead, and the list is then found in parent's tree.
     */
    public static FragmentAnaliticsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentAnaliticsBinding(inflater.inflate(R.layout.fragment_analitics, parent, attachToParent));
    }
}
