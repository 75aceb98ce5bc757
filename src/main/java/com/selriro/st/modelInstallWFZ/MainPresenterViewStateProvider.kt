/*
 * Gives Moxy a new MainView$$State instance every time a view state is requested.
 */
package com.selriro.st.modelInstallWFZ

import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MainPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<*> {
        return `MainView$$State`()
    }
}
