package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selriro.st.R;

/**
 * View binding of fragment_main (written by hand): MainFragment looks its views up from the root.
 */
public final class FragmentMainBinding {
    private final View rootView;

    private FragmentMainBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentMainBinding(inflater.inflate(R.layout.fragment_main, parent, attachToParent));
    }
}
