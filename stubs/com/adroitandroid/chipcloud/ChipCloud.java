// Replacement for ChipCloud (com.adroitandroid:chip-cloud, not served): a wrapping group of chips
// built on Material's ChipGroup, with checkable chips and a listener told their index.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class ChipCloud extends ChipGroup {
    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ChipListener chipListener;

    public void setChipListener(ChipListener listener) {
        chipListener = listener;
    }

    /** Adds a checkable chip per label; checking or unchecking one tells the listener its index. */
    public void addChips(String[] labels) {
        if (labels == null) return;
        for (String label : labels) {
            Chip chip = new Chip(getContext());
            chip.setText(label);
            chip.setCheckable(true);
            int index = getChildCount();
            chip.setOnCheckedChangeListener((b, checked) -> {
                if (chipListener == null) return;
                if (checked) chipListener.chipSelected(index);
                else chipListener.chipDeselected(index);
            });
            addView(chip);
        }
    }

    public String label(int index) {
        return ((Chip) getChildAt(index)).getText().toString();
    }
}
