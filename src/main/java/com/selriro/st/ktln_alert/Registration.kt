/*
 * A login screen that shares the activity-scoped MainViewModel with its host and forwards user
 * actions to it. On attach it switches the host resources to the stored language code, and in
 * onCreate it marks the model busy and starts observing registration state and errors.
 * onCreateView must run before onViewCreated, because the lateinit binding it sets is used there
 * to wire the buttons, the language spinner and the field hints. onDetach clears the busy flag set
 * in onCreate.
 */
package com.selriro.st.ktln_alert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.BrouserActivity
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.langCode
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.show
import com.selriro.st.ktln.ver
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.databinding.RegistrationBinding
import java.util.Locale

class Registration : Fragment() {

    /**
     * The owner is the activity, so every fragment of that activity that asks for MainViewModel
     * this way gets the same instance and sees the same LiveData.
     */
    private val viewModel: MainViewModel by viewModels(ownerProducer = { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity()) })

    private lateinit var binding: RegistrationBinding
    private var busy = false

    /**
     * Starts as the fixed prefix and gets context.ver appended in onAttach, before any click can
     * pass it to login.
     */
    private var versionTag: String = "AWapp"
    override fun onAttach(context: Context) {
        super.onAttach(context)
        versionTag += context.ver
        val locale = Locale(context.langCode)
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics
        configuration.setLocale(locale)
        // The fragment's resources are the host's, so the locale is set on them in place on every
        // version (a context made by createConfigurationContext would not reach them).
        resources.updateConfiguration(
            configuration,
            displayMetrics
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Paired with setBusy(false) in onDetach, so the flag stays true for as long as this
        // fragment is attached.
        viewModel.setBusy(true)
        // Observed with the fragment as lifecycle owner, so these observers stop getting updates
        // once the fragment is destroyed; each observer gets a reference to this fragment.
        viewModel.registrationState.observe(this, RegistrationStateObserver(this@Registration))
        viewModel.registrationError.observe(this, RegistrationErrorObserver(this@Registration))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.registr_lay, container, false)
        binding = RegistrationBinding.bind(v)
        return v
    }

    override fun onDetach() {
        viewModel.setBusy(false)
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i("setupREGISTR", "setup: ")
        // Keeps the soft keyboard hidden when the screen first shows, even though it has text
        // fields.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setPref(requireContext(), "column", "1")
        val array = requireContext().resources.getStringArray(R.array.lang_arr)
        val arrayAdapter = ArrayAdapter(requireContext(), R.layout.text_spinner, array)
        arrayAdapter.setDropDownViewResource(R.layout.text_spinner_drop)
        binding.spinnerLang.adapter = arrayAdapter
        binding.button2.click {
            // Argument order is editText2's text first, then editText's text, then versionTag;
            // swapping the fields changes what login receives.
            viewModel.login(binding.editText2.text.toString(), binding.editText.text.toString(), versionTag)
        }
        binding.textView21.click {
            val i = Intent(requireActivity(), BrouserActivity::class.java).putExtra("url", "https://watchportal.example/login")
            startActivity(i)
        }

        binding.spinnerLang.isSelected = false
        // lang_arr_code is read as a list parallel to lang_arr, so an index found here selects the
        // matching display entry; if the code is at index 2, entry 2 of lang_arr is shown.
        val array3 = resources.getStringArray(R.array.lang_arr_code)
        val indx = array3.indexOf(requireContext().langCode)
        // When the stored code is not in the list, indexOf gives -1 and the spinner keeps its
        // default first entry.
        if (indx != -1) binding.spinnerLang.setSelection(indx, true)
        // The listener is attached only after the current language has been preselected above.
        binding.spinnerLang.onItemSelectedListener =
            LanguageSelectionListener(this@Registration)

        binding.textView4.click {
            viewModel.skip()
        }
        binding.textView5.click {
            requireContext().show("Info: 111")
        }
        // The hint textView11 is hidden while editText has focus and shown again when focus
        // leaves.
        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.textView11.visibility = View.GONE
            } else {
                binding.textView11.visibility = View.VISIBLE
            }
        }
        // Same pattern for editText2 and its hint textView3.
        binding.editText2.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.textView3.visibility = View.GONE
            } else {
                binding.textView3.visibility = View.VISIBLE
            }
        }
    }


}
