package com.selriro.st.ktln_frag

import com.selriro.st.presenter.MainPresenter
import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Gives a screen's mainPresenter field its presenter (what Moxy's processor writes for an @InjectPresenter field). */
internal fun <T> mainPresenterField(bind: (T, MainPresenter) -> Unit) =
    object : PresenterField<T>("mainPresenter", null, MainPresenter::class.java) {
        override fun bind(delegator: T, presenter: MvpPresenter<*>) = bind(delegator, presenter as MainPresenter)

        override fun providePresenter(delegator: T): MvpPresenter<*> = MainPresenter()
    }

class `ReplaceFragment$$PresentersBinder` : PresenterBinder<ReplaceFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ReplaceFragment>> =
        mutableListOf(mainPresenterField { f, p -> f.mainPresenter = p })
}

class `ReplaceQ$$PresentersBinder` : PresenterBinder<ReplaceQ>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ReplaceQ>> =
        mutableListOf(mainPresenterField { f, p -> f.mainPresenter = p })
}

class `IBinFragment$$PresentersBinder` : PresenterBinder<IBinFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in IBinFragment>> =
        mutableListOf(mainPresenterField { f, p -> f.mainPresenter = p })
}
