/*
 * On each invoke, returns the ViewModelStore of the fragment's host activity, so a lazily built
 * view model is shared with that activity; requireActivity throws while the fragment is detached.
 */
package com.selriro.st.frag_bs;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProvider extends Lambda implements Function0 {

    public final Fragment fragment;

    @Override
    public Object invoke() {
        // view model store of the hosting activity
        return this.fragment.requireActivity().getViewModelStore();
    }

    public ActivityViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
