/*
 * Shows a bottom sheet that runs a ten-second Bluetooth scan and lists the devices held in the
 * activity-scoped CardViewModel. onCreate builds the adapter over foundDevices and registers a
 * DeviceScanObserver for this sheet on scanUpdates. refreshDeviceList rebuilds that list from
 * viewModel.devices, filtered by the stored search name unless the all-results setting is on.
 * Tapping a row stores the device's mac and name, sets deviceSelected and dismisses. The scan is
 * stopped by the close button, by the timer in onViewCreated, or in onDetach.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import com.selriro.st.R
import com.selriro.st.AdapterDevice
import com.selriro.st.databinding.ScanDevicesBinding
import com.selriro.st.ktln.dev_ble
import com.selriro.st.ktln.allResult
import com.selriro.st.ktln.click
import com.selriro.st.ktln.dev_ble_name
import com.selriro.st.ktln.searchNameDevice
import com.selriro.st.obj.DevBluetObj
import com.selriro.st.observers.DeviceScanObserver
import com.selriro.st.viewmodel.CardViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNUSED")
class BottomSheetDevices : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView, so any access before the view exists throws.
     */
    private lateinit var binding: ScanDevicesBinding
    /**
     * Created in onCreate, before any view, so the same adapter is reattached if the view is
     * rebuilt.
     */
    private var deviceAdapter: AdapterDevice? = null
    /**
     * Owned by the activity, so devices, scan state and bluetoothCentral are shared with other
     * screens that use the same owner.
     */
    private val viewModel: CardViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = {
            SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
        }
    )


    /**
     * The adapter wraps this exact list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val foundDevices: ArrayList<DevBluetObj> by lazy {
        ArrayList<DevBluetObj>()
    }


    companion object {
        /**
         * Used as the sheet's peek height once it is expanded.
         */
        internal const val INITIAL_VALUE = 0
        /**
         * Rebuilds foundDevices from the view model's devices: all devices when allResult is set,
         * otherwise only names containing the stored search name. Writes to binding, so
         * the view must exist.
         */
        fun refreshDeviceList(sheet: BottomSheetDevices){

            // Both settings are read fresh on each refresh, so a checkbox change takes effect at
            // once.
            val allr = allResult(sheet.requireContext())
            val searchName = searchNameDevice(sheet.requireContext())

            // Cleared first so that results of an earlier filter do not remain.
            sheet.foundDevices.clear()
            if (!allr){
                for (i in 0 until  sheet.viewModel
                    .devices.size){
                    val devname = sheet.viewModel.devices[i].name
                    // The match ignores case: a search name "band" keeps a device named
                    // "SmartBAND".
                    if (devname.contains(searchName, true)){
                        sheet.foundDevices.add( sheet.viewModel.devices[i])
                    }
                }
            }else{
                sheet.foundDevices.addAll( sheet.viewModel.devices)
            }
            // The count shown is whatever the adapter reports after being told the data changed.
            sheet.deviceAdapter?.notifyDataSetChanged()
            sheet.binding.textView182.text =
                sheet.getString(R.string.devices_found) + ": " + sheet.deviceAdapter?.count
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        deviceAdapter = AdapterDevice(activity,foundDevices)
        // The observer is tied to the fragment's lifecycle, not the view's, so it is registered
        // once per fragment instance.
        viewModel.scanUpdates.observe(this, DeviceScanObserver(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Views are looked up by hand; a missing id throws a NullPointerException naming the
        // resource, and the root must be a ConstraintLayout for the cast below.
        val v = inflater.inflate(R.layout.scan_devices, container, false)
        val button= v.findViewById<MaterialButton>(R.id.button66)
            ?: throw missingView(v, R.id.button66)
        val checkBox= v.findViewById<CheckBox>(R.id.checkBox3)
            ?: throw missingView(v, R.id.checkBox3)
        val lsscan= v.findViewById<ListView>(R.id.lsscan)
            ?: throw missingView(v, R.id.lsscan)
        val progressBar= v.findViewById<ProgressBar>(R.id.progressBar12)
            ?: throw missingView(v, R.id.progressBar12)
        val textView175= v.findViewById<MaterialTextView>(R.id.textView175)
            ?: throw missingView(v, R.id.textView175)
        val devicesFound= v.findViewById<TextView>(R.id.textView182)
            ?: throw missingView(v, R.id.textView182)
        val textView17= v.findViewById<TextView>(R.id.textView185)
            ?: throw missingView(v, R.id.textView185)



       // Arguments must follow the order of ScanDevicesBinding's constructor parameters.
       binding = ScanDevicesBinding(v as ConstraintLayout, button, checkBox,
           lsscan, progressBar, textView175, devicesFound, textView17)

        return v
    }

    // Error for a view of the layout that could not be found
    private fun missingView(view: View, id: Int): NullPointerException {
        // getResourceName gives the full "package:type/entry" name, which identifies the layout
        // entry that is missing.
        return NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }


    override fun onDetach() {
        // Stops the scan however the sheet goes away, including swipe or back, which skip the
        // close button.
        viewModel.bluetoothCentral?.stopScan()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expansion waits for the first layout pass, when the dialog's sheet container exists.
        view.viewTreeObserver.addOnGlobalLayoutListener(BottomSheetExpander(view, this))
        binding.lsscan.adapter = deviceAdapter
        binding.button66.click {
            viewModel.setScanning(false)
            viewModel.bluetoothCentral?.stopScan()
            dismiss()
        }

        // The checkbox shows the stored setting; toggling saves the new value and then refilters
        // immediately.
        binding.checkBox3.isChecked = allResult(requireContext())
        binding.checkBox3.setOnCheckedChangeListener { _, isChecked ->
            allResult(requireContext(), isChecked)
            refreshDeviceList(this)
        }


        // Placeholder count until the first refresh.
        binding.textView182.text = getString(R.string.devices_found) + ": " + "--"


        // The position indexes foundDevices directly, which lines up because the adapter wraps
        // that same list.
        binding.lsscan.setOnItemClickListener { _, _, position, _ ->
            dev_ble(requireContext(),foundDevices[position].mac)
            dev_ble_name(requireContext(),foundDevices[position].name)
            viewModel.deviceSelected.value = true
            dismiss()
        }

        // The coroutine lives in the fragment's lifecycleScope: if the fragment is destroyed
        // during the wait, the delay is cancelled and the stop block below never runs.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                binding.progressBar12.visibility = View.VISIBLE
               viewModel.bluetoothCentral?.scanForPeripherals()
            }
            // Scan window of 10000 ms, that is 10 seconds, after which scanning is marked off and
            // the spinner hidden.
            delay(10000)
            withContext(Dispatchers.Main) {
                viewModel.setScanning(false)
                viewModel.bluetoothCentral?.stopScan()
                binding.progressBar12.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * One-shot layout listener that forces the dialog's sheet fully open.
     */
    private class BottomSheetExpander(
        private val view: View,
        private val sheet : BottomSheetDevices,

        ) :
        ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed first so that it acts only on the first layout pass.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Throws if the dialog or its design_bottom_sheet container is absent.
            val dialog = sheet.dialog as BottomSheetDialog?
            val bottomSheet = dialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // A peek height of 0 leaves no partly collapsed state to settle into.
            bottomSheetBehavior.peekHeight = INITIAL_VALUE
        }
    }

}
