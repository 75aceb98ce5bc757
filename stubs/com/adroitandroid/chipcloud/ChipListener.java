// Replacement for ChipCloud's listener (com.adroitandroid:chip-cloud, not served): told the index
// of a chip when it is selected or deselected.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
