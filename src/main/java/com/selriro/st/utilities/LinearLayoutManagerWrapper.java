/*
 * Linear RecyclerView layout manager that behaves like its parent except that it turns off
 * predictive item animations and catches index errors during layout, logging them instead of
 * crashing the app.
 */
package com.selriro.st.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used for predictive
        // animations, so items appearing from off screen are animated without that extra pass.
        return false;
    }

    //logs and swallows an IndexOutOfBoundsException thrown during layout
    @Override
    public void onLayoutChildren(
            RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // After this catch the layout pass has ended early, so children may stay partly laid
            // out until the next layout.
            Log.e("TAG", "meet a IOOBE in RecyclerView");
        }
    }
}
