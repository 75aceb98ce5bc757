package com.selriro.st.afrag

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelStore
import com.selriro.st.R
import com.selriro.st.ktln.GBApplication
import com.selriro.st.utilities.NormezoService
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IBinFragment : Fragment (){
    /**
     * requireActivity() throws unless the fragment is attached when the factory is invoked.
     */
    private class ViewModelFactory(private val fragment: IBinFragment) : () -> SavedStateViewModelFactory {
        override fun invoke(): SavedStateViewModelFactory = SavedStateViewModelFactory(GBApplication(), fragment.requireActivity(), null)
    }

    private class ViewModelStoreGetter(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    /**
     * Any input that is not an RxBleConnection throws ClassCastException.
     */
    private object FirmwareCharacteristicSelector : Function<Any, Any> {
        override fun apply(value: Any): Any =
            (value as RxBleConnection)
            .e(NormezoService.UUID_CHARACTERISTIC_FIRMWARE)
    }

    /**
     * Returns the same object unchanged. It throws ClassCastException if the value is not an
     * Observable.
     */
    private object ObservableCast : Function<Any, Any> {
        override fun apply(value: Any): Any = (value as Observable<*>)
    }

    /**
     * The progress text is set on the main thread, and the caller suspends until it is done.
     */
    private suspend fun showMessage() {
        withContext(Dispatchers.Main) {
            setInfoProgress(getString(R.string.switch_inst))
        }
    }
    }
