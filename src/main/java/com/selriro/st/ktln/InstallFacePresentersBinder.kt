package com.selriro.st.ktln

import com.selriro.st.mvp.MainPresenter2 as MainPresenter
import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Moxy binder that attaches the single MainPresenter field of InstallFace.
 */
class `InstallFace$$PresentersBinder` : PresenterBinder<InstallFace>() {

    override fun getPresenterFields(): List<PresenterField<InstallFace>> {
        // Sized for exactly one presenter field.
        val list: MutableList<PresenterField<InstallFace>> = ArrayList(1)
        list.add(mainPresenterBinder())
        return list
    }

    inner class mainPresenterBinder : PresenterField<InstallFace>(
        "mainPresenter", null, MainPresenter::class.java
    ) {
        /**
         * The cast fails if Moxy hands back any presenter other than MainPresenter.
         */
        override fun bind(target: InstallFace, presenter: MvpPresenter<*>) {
            target.mainPresenter = presenter as MainPresenter
        }

        /**
         * The presenter instance comes from InstallFace itself.
         */
        override fun providePresenter(target: InstallFace): MvpPresenter<*> {
            return target.providePresenter()
        }
    }
}
