/*
 * Supplies a fragment's host activity ViewModelStore on each call, throwing if the fragment is
 * detached.
 */
package com.selriro.st.frag_bs

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
