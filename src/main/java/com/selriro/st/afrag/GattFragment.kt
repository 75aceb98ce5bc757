/*
 * Shows the GATT characteristics held by the activity-scoped CardViewModel in a ListView and
 * passes item taps to a GattItemClickListener built with this fragment. onCreateView inflates the
 * layout and onViewCreated attaches the adapter and the click listener. Both view models are
 * shared with the activity's other fragments.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.R
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.adapter.CharacteristicAdapter
import com.selriro.st.listeners.GattItemClickListener
import com.selriro.st.viewmodel.CardViewModel
import java.util.UUID

class GattFragment : Fragment() {

    /**
     * Scoped to the activity, so its characteristics are the same ones other fragments fill.
     */
    private val bleViewModel: CardViewModel by viewModels(
        { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) })
    private val mainViewModel: MainViewModel by viewModels(
        { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) })
    // Client characteristic configuration descriptor
    private val descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain a ListView with id list_link, or the lookups below fail.
        val view = inflater.inflate(R.layout.alert_choose_link, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ListView>(R.id.list_link)
            .apply {
                adapter =
                    CharacteristicAdapter(
                        requireActivity(),
                        bleViewModel.characteristics
                    )
            }

        // requireView returns the view built in onCreateView, so this finds the same ListView that
        // received the adapter above.
        this.requireView().findViewById<ListView>(R.id.list_link)
            .setOnItemClickListener(
                GattItemClickListener(this)
            )
    }
}
