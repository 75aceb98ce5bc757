/*
 * Binds InstallQ's mainPresenter for Moxy. getPresenterFields returns one field binder, which
 * obtains the presenter from InstallQ.providePresenter and writes it into the activity in bind.
 */
package com.selriro.st.ktln

import com.selriro.st.modelInstallWFZ.MainPresenter

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

import java.util.ArrayList

class `InstallQ$$PresentersBinder` : PresenterBinder<InstallQ>() {
    override fun getPresenterFields(): MutableList<PresenterField<InstallQ>>{
        // A capacity of 1 matches the one presenter field added.
        val presenters = ArrayList<PresenterField<InstallQ>>(1)
        presenters.add(mainPresenterBinder())
        return presenters
    }

    /**
     * Binder for 'mainPresenter' field of an instance of the InstallQ class.
     * A provider method is the InstallQ.providePresenter.
     */
    inner class mainPresenterBinder : PresenterField<InstallQ>("mainPresenter", null, MainPresenter::class.java) {
        override fun bind(delegator: InstallQ, presenter: MvpPresenter<*>) {
            // The cast needs the presenter to be a MainPresenter, which InstallQ.providePresenter
            // always returns.
            delegator.mainPresenter = presenter as MainPresenter
        }

        override fun providePresenter(delegator: InstallQ): MvpPresenter<*> {
            return delegator.providePresenter()
        }
    }
}
