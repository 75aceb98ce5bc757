/*
 * Returns the host activity's store, so view models resolved through it are shared activity-wide.
 */
package com.selriro.st.afrag

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class SplashViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
