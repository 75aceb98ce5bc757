/*
 * Supplies the ViewModelStore for SettingsFragment's view models.
 */
package com.selriro.st.afrag

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SettingsViewModelStoreProvider(private val index: Int, private val fragment: Any) : () -> ViewModelStore {
    /**
     * Indexes 0 and 1 both return the activity's store, so the view models outlive the fragment;
     * other indexes throw.
     */
    override fun invoke() = when (index) {
        0 -> (fragment as Fragment).requireActivity().viewModelStore
        1 -> (fragment as Fragment).requireActivity().viewModelStore
        else -> throw NullPointerException()
    }
}
