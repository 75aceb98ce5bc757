/*
 * Pairs a frame root with its recycler list, both supplied by the caller.
 */
package com.selriro.st.databinding;

import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;

/** Binding of fragment_favorite (FavFragHorizomntal): the root and its list. */
public final class FavoriteBinding {
    /**
     * It is public and is also returned by getRoot, so both ways give the same frame.
     */
    public final FrameLayout root;
    public final RecyclerView recyclerView;

    public FavoriteBinding(FrameLayout root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    public FrameLayout getRoot() {
        return root;
    }
}
