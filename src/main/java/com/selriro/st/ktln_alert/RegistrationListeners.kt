package com.selriro.st.ktln_alert

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.Observer
import com.selriro.st.R
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.WelcomeSlideActivity
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.show

/**
 * A user id arrived (signed in or skipped): the device slides come next, as in Registration.java.
 */
class RegistrationStateObserver(private val fragment: Registration) : Observer<String> {
    override fun onChanged(value: String) {
        fragment.startActivity(Intent(fragment.requireActivity(), WelcomeSlideActivity::class.java))
        fragment.requireActivity().finish()
    }
}

/**
 * Shows the login's error text, e.g. the server's "bad login".
 */
class RegistrationErrorObserver(private val fragment: Registration) : Observer<String> {
    override fun onChanged(value: String) {
        fragment.requireContext().show(value)
    }
}

/**
 * Stores the picked language code (pref "code", lang_arr_code at the same index) and applies it.
 */
class LanguageSelectionListener(private val fragment: Registration) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val code = fragment.resources.getStringArray(R.array.lang_arr_code)[position]
        setPref(fragment.requireContext(), "code", code)
        GBApplication.setLanguage(code)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
