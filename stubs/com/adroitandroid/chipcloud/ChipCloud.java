// Replacement for ChipCloud (com.adroitandroid:chip-cloud, not served): a wrapping group of chips
// built on Material's ChipGroup. So far only the view itself; the panels add their chips.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.ChipGroup;

public class ChipCloud extends ChipGroup {
    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
