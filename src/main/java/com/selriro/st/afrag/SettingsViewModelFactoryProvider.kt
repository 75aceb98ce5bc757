/*
 * Supplies the factory that builds the settings screen's activity-scoped view models.
 */
package com.selriro.st.afrag

import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

class SettingsViewModelFactoryProvider(private val index: Int, private val fragment: Any) : () -> ViewModelProvider.Factory {
    /**
     * Indexes 0 and 1 build the same factory, from the activity's application and the activity as
     * saved-state owner, with no default arguments. Any other index throws, and fragment must be a
     * SettingsFragment or the cast fails.
     */
    override fun invoke() = when (index) {

    1 -> SavedStateViewModelFactory(
            (fragment as SettingsFragment).requireActivity().application,
            fragment.requireActivity(),
            null
        )
        0 -> SavedStateViewModelFactory(
            (fragment as SettingsFragment).requireActivity().application,
            fragment.requireActivity(),
            null
        )

        else -> throw NullPointerException()
    }
}
