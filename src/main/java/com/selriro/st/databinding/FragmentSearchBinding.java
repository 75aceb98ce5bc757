/*
 * Wraps an inflated search sheet view and finds its sort label once.
 */
package com.selriro.st.databinding;

import android.view.View;
import android.widget.TextView;

import com.selriro.st.R;

/**
 * View binding of search_fragment (written by hand): the sort label amodel_bottom.SearchFragment uses.
 */
public final class FragmentSearchBinding {
    private final View rootView;
    public final TextView button16;

    private FragmentSearchBinding(View rootView) {
        this.rootView = rootView;
        button16 = rootView.findViewById(R.id.button16);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates nothing, so button16 is null if the view lacks that id.
     */
    public static FragmentSearchBinding bind(View rootView) {
        return new FragmentSearchBinding(rootView);
    }
}
