/*
 * Bottom sheet offering two routes to registration. onCreateView binds the layout by hand into
 * NoAuthBinding, and onViewCreated relies on that binding to wire button42 and button53 through
 * AuthClickHandler, so the two methods must run in that order.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.selriro.st.databinding.NoAuthBinding

class BS_No_auth : BottomSheetDialogFragment() {
    /**
     * Set only in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: NoAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.lay_no_auth, container, false)
        // id of the view looked up last, reported if it is missing
        var missingId = R.id.button42
        // Views are looked up in turn and missingId is moved forward before each lookup, so the
        // exception names the first absent view; if button53 is absent, for example, the message
        // ends with button53's resource name.
        val button42 = view.findViewById<MaterialButton?>(R.id.button42)
        if (button42 != null) {
            missingId = R.id.button53
            val button53 = view.findViewById<MaterialButton?>(R.id.button53)
            if (button53 != null) {
                missingId = R.id.guideline13
                val guideline13 = view.findViewById<Guideline?>(R.id.guideline13)
                if (guideline13 != null) {
                    missingId = R.id.textView82
                    val textView82 = view.findViewById<TextView?>(R.id.textView82)
                    if (textView82 != null) {
                        missingId = R.id.textView91
                        val textView91 = view.findViewById<TextView?>(R.id.textView91)
                        if (textView91 != null) {
                            // The cast expects the layout root to be a ConstraintLayout and throws
                            // ClassCastException otherwise.
                            binding = NoAuthBinding(
                                view as ConstraintLayout,
                                button42,
                                button53,
                                guideline13,
                                textView82,
                                textView91,
                            )
                            return binding.root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kind 0 starts BrouserActivity with the registration URL in the "url" extra; kind 1
        // navigates to regFragment.
        binding.button42.click(AuthClickHandler(0, this))

        binding.button53.click(AuthClickHandler(1, this))

    }

}
