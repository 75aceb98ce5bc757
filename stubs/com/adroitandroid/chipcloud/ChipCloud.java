// Replacement for ChipCloud (com.adroitandroid:chip-cloud, not served): a wrapping group of chips
// built on Material's ChipGroup. So far only the view itself; the panels add their chips.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class ChipCloud extends ChipGroup {
    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the chip at index (one chip at a time, as ChipCloud's default mode). */
    public void setSelectedChip(int index) {
        ((Chip) getChildAt(index)).setChecked(true);
    }

    /** ChipCloud's builder: one checkable chip per label, reporting to the listener. */
    public static class Configure {
        private ChipCloud chipCloud;
        private String[] labels;
        private ChipListener listener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure chipListener(ChipListener listener) {
            this.listener = listener;
            return this;
        }

        public void build() {
            chipCloud.setSingleSelection(true);
            for (int i = 0; i < labels.length; i++) {
                final int index = i;
                Chip chip = new Chip(chipCloud.getContext());
                chip.setText(labels[i]);
                chip.setCheckable(true);
                chip.setOnCheckedChangeListener((b, checked) -> {
                    if (listener == null) return;
                    if (checked) listener.chipSelected(index);
                    else listener.chipDeselected(index);
                });
                chipCloud.addView(chip);
            }
        }
    }
}
