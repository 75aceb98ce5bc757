package com.selriro.st.ktln

import com.selriro.st.modelInstallWFZ.MainPresenter

import moxy.MvpPresenter as e
import moxy.PresenterBinder as h
import moxy.presenter.PresenterField as a

import java.util.ArrayList

/**
 * Supplies InstallQ with its single presenter field, mainPresenter.
 */
class `InstallQ$$PresentersBinder` : h<InstallQ>() {
    override fun getPresenterFields(): MutableList<a<InstallQ>>{
        val presenters = ArrayList<a<InstallQ>>(1)
        presenters.add(mainPresenterBinder())
        return presenters
    }

    /**
     * Binder for 'mainPresenter' field of an instance of the InstallQ class.
     * A provider method is the InstallQ.providePresenter.
     */
    inner class mainPresenterBinder : a<InstallQ>("mainPresenter", null, MainPresenter::class.java) {
        override fun bind(delegator: InstallQ, presenter: e<*>) {
            // This is what fills the lateinit mainPresenter. Any code reading it before bind runs
            // throws.
            delegator.mainPresenter = presenter as MainPresenter
        }

        override fun providePresenter(delegator: InstallQ): e<*> {
            // Each call gives a new MainPresenter, because InstallQ.providePresenter does not
            // cache one.
            return delegator.providePresenter()
        }
    }
}
