/*
 * Supplies Moxy presenter binders by hand. Each binder returns one PresenterField that builds a
 * new presenter and stores it in the screen's field. presenterField hides the cast from the
 * generic MvpPresenter to the concrete presenter type.
 */
package com.selriro.st.ktln_frag

import com.selriro.st.modelInstallWFZ.InstallPresenter
import com.selriro.st.modelInstallWFZ.MainPresenter
import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Gives a screen's @InjectPresenter field a new presenter (what Moxy's processor writes). */
internal inline fun <T, reified P : MvpPresenter<*>> presenterField(name: String, crossinline make: () -> P, crossinline bind: (T, P) -> Unit) =
    object : PresenterField<T>(name, null, P::class.java) {
        // The unchecked cast holds only for a presenter that make() built, since providePresenter
        // returns nothing else.
        override fun bind(delegator: T, presenter: MvpPresenter<*>) = bind(delegator, presenter as P)

        // A new presenter is built on every call, with a null tag and P's class passed to the
        // super constructor.
        override fun providePresenter(delegator: T): MvpPresenter<*> = make()
    }

class `IWFZXFragment$$PresentersBinder` : PresenterBinder<IWFZXFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in IWFZXFragment>> =
        mutableListOf(presenterField("mainPresenter", ::InstallPresenter) { f: IWFZXFragment, p -> f.mainPresenter = p })
}

class `InstallQFragment$$PresentersBinder` : PresenterBinder<InstallQFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in InstallQFragment>> =
        mutableListOf(presenterField("presenter", ::MainPresenter) { f: InstallQFragment, p -> f.presenter = p })
}
