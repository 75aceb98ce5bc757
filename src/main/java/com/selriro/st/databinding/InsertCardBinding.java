package com.selriro.st.databinding;

import android.widget.ScrollView;

/**
 * View binding of the card's scrolling part (insert_card), written by hand: the statistics block
 * (include) in either of its two forms, and the lower block (lay_bottom).
 */
public final class InsertCardBinding {
    private final ScrollView rootView;
    public final InsertInformBinding include;
    public final LayBottomBinding layBottom;
    public final ScrollView insertCard;

    public InsertCardBinding(ScrollView rootView, InsertInformBinding include, LayBottomBinding layBottom, ScrollView insertCard) {
        this.rootView = rootView;
        this.include = include;
        this.layBottom = layBottom;
        this.insertCard = insertCard;
    }

    public InsertCardBinding(ScrollView rootView, CardInfoBinding include, LayBottomBinding layBottom, ScrollView insertCard) {
        this(rootView, (InsertInformBinding) null, layBottom, insertCard);
    }

    public ScrollView getRoot() {
        return rootView;
    }
}
