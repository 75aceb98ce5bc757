/*
 * Shows a bottom sheet of info text built from the path that ExtensionsKt.replacePathInfo returns.
 * After inflation, onViewCreated sets up a one-shot layout listener that fully expands the sheet,
 * then fills the text view through a small id-to-view cache. onDestroyView empties that cache, so
 * a new view hierarchy never reuses views from a destroyed one.
 */
package com.selriro.st.frag_bs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public final class BS_InfoR extends BottomSheetDialogFragment {
    public HashMap viewCache;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the expansion runs once. By then
                // the dialog's design_bottom_sheet container exists.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetDialog dialog = (BottomSheetDialog) BS_InfoR.this.getDialog();
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // With a peek height of 0, a collapsed sheet shows nothing, so the sheet is either
                // fully open or out of sight.
                behavior.setPeekHeight(0);
            }
        });

        Context context = requireContext();
        String path = ExtensionsKt.replacePathInfo(context);
        // cached lookup of the info text view
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // Keys are boxed resource ids. A miss leads to one findViewById call, whose result is
        // stored for later lookups.
        View textView = (View) viewCache.get(R.id.textView169);
        if (textView == null) {
            View root = getView();
            if (root == null) {
                textView = null;
            } else {
                textView = root.findViewById(R.id.textView169);
                viewCache.put(R.id.textView169, textView);
            }
        }
        TextView textView169 = (TextView) textView;
        // The path fills the placeholder in the info_r format string.
        textView169.setText(requireContext().getString(R.string.info_r, path));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs_info_r, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewCache != null) {
            viewCache.clear();
        }
    }

}
