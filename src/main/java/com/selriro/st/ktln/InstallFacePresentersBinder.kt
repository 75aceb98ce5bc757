package com.selriro.st.ktln

import com.selriro.st.mvp.MainPresenter2
import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Moxy binder that attaches the single MainPresenter2 field of InstallFace.
 */
class `InstallFace$$PresentersBinder` : PresenterBinder<InstallFace>() {

    override fun getPresenterFields(): List<PresenterField<InstallFace>> {
        // Sized for exactly one presenter field.
        val list: MutableList<PresenterField<InstallFace>> = ArrayList(1)
        list.add(mainPresenterBinder())
        return list
    }

    inner class mainPresenterBinder : PresenterField<InstallFace>(
        "mainPresenter", null, MainPresenter2::class.java
    ) {
        /**
         * The cast fails if Moxy hands back any presenter other than MainPresenter2.
         */
        override fun bind(target: InstallFace, presenter: MvpPresenter<*>) {
            target.mainPresenter = presenter as MainPresenter2
        }

        /**
         * The presenter instance comes from InstallFace itself.
         */
        override fun providePresenter(target: InstallFace): MvpPresenter<*> {
            return target.providePresenter()
        }
    }
}
