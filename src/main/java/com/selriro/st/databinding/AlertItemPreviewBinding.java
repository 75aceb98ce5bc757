/*
 * Holds the face card's root, its banner ad view, the claim image and the binding of the card's
 * scrolling part, all as the caller gives them.
 */
package com.selriro.st.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

/** View binding of alert_item_preview (the face card), written by hand; the card builds it. */
public final class AlertItemPreviewBinding {
    private final ConstraintLayout rootView;
    public final AdView adView2;
    public final ImageView imClaim;
    /**
     * The card's statistics block and lower block are reached through this nested binding rather
     * than from this class.
     */
    public final InsertCardBinding insertCard;

    public AlertItemPreviewBinding(ConstraintLayout rootView, AdView adView2, ImageView imClaim, ImageView imageView13,
                                   InsertCardBinding insertCard, TextView watch) {
        this.rootView = rootView;
        this.adView2 = adView2;
        this.imClaim = imClaim;
        this.insertCard = insertCard;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
