/*
 * Horizontal list adapter over the watch models from Const.listModels(). Each row shows the model
 * image and id, tinted colorAccent for the model whose id equals device(context) and white
 * otherwise. Tapping a row clears the stored serial and device-link prefs, saves the new device
 * id, posts it to model.currentDevice and rebinds every row so the highlight moves. For Bip, GTR,
 * GTS, Stratos and T-Rex, a confirmation dialog decides whether the MTU preset and the
 * disconnected and idle states are applied and btFrag is dismissed. For the others this happens at
 * once.
 */
package com.selriro.st.ktln

import android.app.Activity
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.BluetoothConnect.MyListener
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.obj.Const
import com.selriro.st.R
import com.selriro.st.frag_bs.BottomSheetChooseApp
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AdapterHor(
    val context: Activity,
    val model: MainViewModel,
    val childFragmentManager: FragmentManager? = null,
    val btFrag: BottomSheetDialogFragment? = null
) : RecyclerView.Adapter<AdapterHor.ViewHolder>() {
    /**
     * Read once at construction; adapter positions index into this list.
     */
    private val devices = Const.listModels()
    var dialog : BottomSheetChooseApp? = null

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: AdapterHor.ViewHolder, position: Int) {


        val phone = devices[position]
        // The selection is compared by id with device(context) on every bind, so after a tap and
        // notifyDataSetChanged the highlight follows the stored device.
        holder.imageView.setColorFilter(
            ContextCompat.getColor(
                context,
                if (devices[position].id == device(context)) R.color.colorAccent else R.color.white
            ),
            PorterDuff.Mode.SRC_IN
        )
        holder.linrowdev.setColorFilter(
            ContextCompat.getColor(
                context,
                if (devices[position].id != device(context)) R.color.white else R.color.colorAccent
            ),
            PorterDuff.Mode.SRC_IN
        )
        holder.imageView.setImageResource(phone.image)
        holder.name.text = phone.id
        holder.imageView.setOnClickListener {
            Log.i("onBi23ewHolder", "phone: ${phone.id}")
            // These prefs are written before any dialog opens. Even when the user declines the
            // confirmation below, the new device id and the cleared link values stay saved.
            setPref(context, "serial", "0")
            setPref(context, "device", phone.id)
            setPref(context, "dev_ble_name", "0")
            setPref(context, "dev_ble", "0")
            setPref(context, "stratos", "0")
            setPref(context, "show_again_stratos", "0")
            setPref(context, "dial_inst", "0")
            model.currentDevice.postValue(phone.id)
            notifyDataSetChanged()
            val clickListener: MyListener = object : MyListener {
                override fun click(ind: Int) {
                    setPref(context,"serial","0")
                    dev_ble(context,"0")
                    dev_ble_name(context,"0")
                    model.setConnectionState(DeviceState.Disconnected())
                    model.setInstallState( DeviceState.Idle())
                    setPref(context, "device", phone.id)
                    preInstalMtu(context)
                    btFrag?.dismiss()
                }
            }
            // These model checks run after the new device id has been saved.
            if (  isBip(context) ||
                isGTR(context) ||
                isGTS(context) ||
                isStratos(context) ||
                isTRex(context)
            ){

                if (dialog?.isVisible==true) return@setOnClickListener
                // The alert is not shown while a BottomSheetChooseApp tagged "app_list" is
                // visible. With no childFragmentManager the lookup gives null and the alert is
                // shown.
                val fragment = childFragmentManager?.findFragmentByTag("app_list") as BottomSheetChooseApp?
                if (fragment == null || !fragment.isVisible) {
                    // showAlertDialog reports the user's choice as a Boolean. Only true applies
                    // the MTU preset, resets the connection and install states, and closes btFrag.
                    showAlertDialog(context, phone.id) {
                        if (it) {
                            preInstalMtu(context)
                            model.setConnectionState(DeviceState.Disconnected())
                            model.setInstallState( DeviceState.Idle())
                            btFrag?.dismiss()
                        }
                    }
                }

            }
            else {
                preInstalMtu(context)
                model.setConnectionState(DeviceState.Disconnected())
                model.setInstallState( DeviceState.Idle())
                btFrag?.dismiss()
            }
            Log.i("holder876", "onClick: ")
        }
    }

    /**
     * Each row is sized from the parent's measured height with width = height / 1.2, so a 120 px
     * tall list gives rows 100 px wide and 120 px high.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterHor.ViewHolder {
        val v: View = parent.inflate(R.layout.row_device, false)
        // Width and height are overwritten just below.
        v.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        v.layoutParams.width = (parent.measuredHeight / 1.2f).toInt()
        v.layoutParams.height = parent.measuredHeight
        return ViewHolder(v)
    }

    /**
     * imageView is assigned in init and the other two views in their initializers. All three are
     * looked up once per holder, not on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView

        init {
            imageView = view.findViewById(R.id.imDeviceRow)
        }

        val linrowdev: ImageView =  view.findViewById(R.id.imageView11)
        val name: TextView = view.findViewById(R.id.tvDeviceRow)
    }
}
