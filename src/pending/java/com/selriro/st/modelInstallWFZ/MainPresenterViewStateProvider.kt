package com.selriro.st.modelInstallWFZ

import d.d.a.g
import d.d.a.k
import d.d.a.m.a

class `MainPresenter$$ViewStateProvider` : k() {

    /**
     * Each call returns a new state object, so no commands are shared between calls.
     */
    override fun getViewState(): a<out g> {
        return `MainView$$State`()
    }
}
