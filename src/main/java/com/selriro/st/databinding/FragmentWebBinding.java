/*
 * Inflates fragment_web and finds its web view and two buttons once, so the page and its actions
 * are reached as fields.
 */
package com.selriro.st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.selriro.st.R;

/**
 * View binding of fragment_web (written by hand): the account page of WebFragment and ZeppFragment.
 */
public final class FragmentWebBinding {
    private final View rootView;
    public final WebView webView;
    public final Button button71;
    public final Button button73;

    private FragmentWebBinding(View rootView) {
        this.rootView = rootView;
        webView = rootView.findViewById(R.id.webView);
        button71 = rootView.findViewById(R.id.button71);
        button73 = rootView.findViewById(R.id.button73);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The root is the inflated layout unless attachToParent is true; then the inflater returns
     * parent, and the three lookups search the container's tree.
     */
    public static FragmentWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentWebBinding(inflater.inflate(R.layout.fragment_web, parent, attachToParent));
    }
}
