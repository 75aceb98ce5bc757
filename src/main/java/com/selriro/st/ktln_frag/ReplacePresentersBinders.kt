/*
 * Binds com.selriro.st.presenter.MainPresenter, a different class from the modelInstallWFZ
 * MainPresenter, into the mainPresenter field of three screens, using presenterField from the same
 * package.
 */
package com.selriro.st.ktln_frag

import com.selriro.st.presenter.MainPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Each screen gets its own instance, because make is the constructor reference.
 */
class `ReplaceFragment$$PresentersBinder` : PresenterBinder<ReplaceFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ReplaceFragment>> =
        mutableListOf(presenterField("mainPresenter", ::MainPresenter) { f: ReplaceFragment, p -> f.mainPresenter = p })
}

class `ReplaceQ$$PresentersBinder` : PresenterBinder<ReplaceQ>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ReplaceQ>> =
        mutableListOf(presenterField("mainPresenter", ::MainPresenter) { f: ReplaceQ, p -> f.mainPresenter = p })
}

class `IBinFragment$$PresentersBinder` : PresenterBinder<IBinFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in IBinFragment>> =
        mutableListOf(presenterField("mainPresenter", ::MainPresenter) { f: IBinFragment, p -> f.mainPresenter = p })
}
