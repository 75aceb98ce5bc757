// Replacement for ChipCloud's ChipListener (com.adroitandroid:chip-cloud, not served): told which chip was checked or unchecked.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
