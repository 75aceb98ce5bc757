// Replacement for ChipCloud (com.adroitandroid:chip-cloud, not served): a wrapping group of checkable
// chips built on Material's ChipGroup (app:singleSelection picks one at a time). A user's tap is
// reported to the ChipListener; setSelectedChip selects silently, as when restoring a choice.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class ChipCloud extends ChipGroup {
    private ChipListener listener;

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChipListener(ChipListener listener) {
        this.listener = listener;
    }

    public void addChips(String[] labels) {
        for (String label : labels) {
            Chip chip = new Chip(getContext());
            chip.setText(label);
            chip.setCheckable(true);
            chip.setOnClickListener(v -> {
                if (listener == null) return;
                if (chip.isChecked()) listener.chipSelected(indexOfChild(chip));
                else listener.chipDeselected(indexOfChild(chip));
            });
            addView(chip);
        }
    }

    public void setSelectedChip(int index) {
        ((Chip) getChildAt(index)).setChecked(true);
    }

    public String label(int index) {
        return ((Chip) getChildAt(index)).getText().toString();
    }

    /** ChipCloud's builder: one checkable chip per label (one at a time), reporting to the listener. */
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
            chipCloud.setChipListener(listener);
            chipCloud.addChips(labels);
        }
    }
}
