/*
 * Shows a bottom sheet asking the user to sync or reconnect the watch with a companion app. It
 * offers a button that opens that app, a button that opens a video link, and a checkbox that saves
 * a "don't show again" preference. onCreateView inflates the layout and builds the view binding by
 * hand. onViewCreated then fills in the texts and visibilities from context checks and wires up
 * the click handlers. A one-shot global-layout listener expands the sheet fully after the first
 * layout pass. The binding must be assigned in onCreateView before onViewCreated reads it.
 */
package com.selriro.st.frag_bs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selriro.st.R
import com.selriro.st.ktln.OpenAppName
import com.selriro.st.ktln.click
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.isCircleWFZ
import com.selriro.st.ktln.isDialBinInstal
import com.selriro.st.ktln.isDirect
import com.selriro.st.ktln.isMiBAND5
import com.selriro.st.ktln.networkStratos
import com.selriro.st.ktln.openPackage
import com.selriro.st.ktln.openYoutube
import com.selriro.st.ktln.packageTo
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.youtubeLink
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.selriro.st.databinding.AlertSyncWatchWithAppBinding

class BS_SyncDevice : BottomSheetDialogFragment() {

    /**
     * Unregisters itself first, so it acts only on the first layout pass and later passes leave
     * the sheet state alone. The casts require the fragment's dialog to be a BottomSheetDialog
     * holding R.id.design_bottom_sheet as a FrameLayout; otherwise they throw.
     */
    class ExpandSheetLayoutListener(private val view: View, private val sheet: BS_SyncDevice): ViewTreeObserver.OnGlobalLayoutListener
    {
        override fun onGlobalLayout() {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val dialog = sheet.dialog as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With a peek height of 0 the collapsed state shows none of the sheet.
            behavior.peekHeight = 0
        }
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AlertSyncWatchWithAppBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.alert_sync_watch_with_app, container, false)

        // id of the view being looked up, reported if it is missing
        var id = R.id.button49
        // Each lookup is nested in let, so the first missing view makes the whole chain null and
        // the elvis throws. Because id is updated just before each lookup, the message names the
        // missing view. For example, if button63 is absent, id still holds R.id.button63 when the
        // throw happens. The root must also be a ConstraintLayout for the cast to succeed.
        binding = view.run {
            findViewById<MaterialButton>(R.id.button49)?.let { button49 ->
                id = R.id.button63
                findViewById<MaterialButton>(R.id.button63)?.let { button63 ->
                    id = R.id.checkBox2
                    findViewById<CheckBox>(R.id.checkBox2)?.let { checkBox2 ->
                        id = R.id.imageView45
                        findViewById<ImageView>(R.id.imageView45)?.let { imageView45 ->
                            id = R.id.imageView46
                            findViewById<ImageView>(R.id.imageView46)?.let { imageView46 ->
                                id = R.id.textView132
                                findViewById<TextView>(R.id.textView132)?.let { textView132 ->
                                    id = R.id.textView180
                                    findViewById<TextView>(R.id.textView180)?.let { textView180 ->
                                        id = R.id.textView181
                                        findViewById<TextView>(R.id.textView181)?.let { textView181 ->
                                            AlertSyncWatchWithAppBinding(this as ConstraintLayout, button49, button63, checkBox2, imageView45, imageView46, textView132, textView180, textView181)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } ?: throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(id)))
        }

        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnGlobalLayoutListener(ExpandSheetLayoutListener(view, this))

        // When isCircleWFZ is true, the Wi-Fi info string is formatted with the result of
        // networkStratos. Otherwise the sync text names the app from OpenAppName and adds the
        // reconnect hint after a blank line.
        binding.messageText.text = if(isCircleWFZ(requireContext())) getString(R.string.txt_info_wifi).format(networkStratos(requireActivity()))
        else requireContext().getString(R.string.check_synh, requireContext().OpenAppName()) + "\n\n" + getString(R.string.reconnect_and_retry)

        binding.syncImage.visibility = View.GONE

        // This value is replaced further down by the link check, so the final visibility depends
        // only on whether the link is empty.
        binding.button63.visibility = if(isCircleWFZ(requireContext()))
            View.VISIBLE else View.INVISIBLE
        // Hidden only when the stored preference is "1"; any other value, including an unset one,
        // shows the checkbox.
        binding.checkBox2.visibility = if(getPref(requireContext(), "show_again_issuse") != "1")
            View.VISIBLE else View.GONE

        // Stores "1" when checked and "0" when unchecked; the visibility check above reads it the
        // next time the sheet opens.
        binding.checkBox2.setOnCheckedChangeListener { view, isChecked ->
            setPref(requireContext(), "show_again_issuse", if(this.view!!.findViewById<CheckBox>(R.id.checkBox2).isChecked) "1" else "0")
        }

        binding.button49.click {
            // Opens the package named by packageTo and then closes the sheet.
            requireActivity().openPackage(requireContext().packageTo())
            dismiss()
        }

        // Read once, so the visibility check and the click handler use the same value.
        val link = requireContext().youtubeLink()
        binding.button63.visibility = if(link.isEmpty()) View.INVISIBLE else View.VISIBLE
        binding.button63.click {
            requireActivity().openYoutube( link)
            dismiss()
        }

        // && binds tighter than ||, so this means (dial bin installed and not direct) or Mi Band
        // 5. In either case the text of textView132 becomes the replace-bin message.
        if(isDialBinInstal(requireContext()) && !requireContext().isDirect() || requireContext().isMiBAND5()){
            this.view?.findViewById<TextView?>(R.id.textView132).run{
                this!!.text = requireContext().getString(R.string.msg_replace_bin, requireContext().OpenAppName())
            }
        }
    }
}
