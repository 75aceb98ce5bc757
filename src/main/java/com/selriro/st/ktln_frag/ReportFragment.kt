/*
 * Shows a report form and builds its FragmentReportBinding by hand, checking every required view
 * in turn and throwing with the missing view's resource name. onViewCreated hides the email field
 * for registered users and attaches ReportClickListener to the image and the button. The
 * MainViewModel comes from the host activity's store, so fragments of the same activity share one
 * instance.
 */
package com.selriro.st.ktln_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.databinding.FragmentReportBinding
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.isReg
import com.google.android.material.button.MaterialButton

class ReportFragment : Fragment() {


    /**
     * Created lazily on first access, with the activity's store and a SavedStateViewModelFactory
     * built from the application and the activity; both use requireActivity, so first access must
     * happen while attached.
     */
    val viewModel: MainViewModel by createViewModelLazy(MainViewModel::class, ViewModelStoreProvider(this), factoryProducer = {SavedStateViewModelFactory(requireActivity().application,requireActivity())})


    /**
     * Assigned only when onCreateView finds every required view.
     */
    lateinit var _binding: FragmentReportBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_report, container, false)
        // Id of the first required view that is missing from the layout
        var missingId = R.id.button4
        // Each level sets missingId to the next view before looking it up, so a failed lookup
        // falls through with that id. For example, if edReportMsg is absent, missingId is
        // R.id.edReportMsg when the throw is reached.
        val button4 = view.findViewById<MaterialButton>(R.id.button4)
        if (button4 != null) {
            missingId = R.id.edMailReport
            val edMailReport = view.findViewById<EditText>(R.id.edMailReport)
            if (edMailReport != null) {
                missingId = R.id.edReportMsg
                val edReportMsg = view.findViewById<EditText>(R.id.edReportMsg)
                if (edReportMsg != null) {
                    // The root view is cast and passed twice: once as the binding's root and once
                    // as its layout field.
                    val layout = view as ConstraintLayout
                    val imageView56 = view.findViewById<ImageView>(R.id.imageView56)
                    if (imageView56 != null) {
                        val textView27 = view.findViewById<TextView>(R.id.textView27)
                        if (textView27 != null) {
                            val textView31 = view.findViewById<TextView>(R.id.textView31)
                            if (textView31 != null) {
                                _binding = FragmentReportBinding(layout, button4, edMailReport, edReportMsg, layout, imageView56, textView27, textView31)
                                return layout
                            }
                            missingId = R.id.textView31
                        } else {
                            missingId = R.id.textView27
                        }
                    } else {
                        missingId = R.id.imageView56
                    }
                }
            }
        }
        // getResourceName gives the "package:type/entry" form, so the exception names the view
        // rather than a bare number.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // This is the same EditText the binding holds; isReg returning true hides it, so only
        // unregistered users see the email field.
        val mail = _binding.root.findViewById<EditText>(R.id.edMailReport)
        mail.visibility = if (isReg(requireContext())) View.GONE else View.VISIBLE

        // Each view gets its own listener instance, with index 0 for the image and 1 for the
        // button.
        _binding.imageView56.click(ReportClickListener(0,this))
        _binding.button4.click(ReportClickListener(1,this))
        }



    }
