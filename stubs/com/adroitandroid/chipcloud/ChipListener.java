// Replacement for ChipCloud's listener (com.adroitandroid:chip-cloud, not served): told of a chip the
// user selects or deselects, by its position in the cloud.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
