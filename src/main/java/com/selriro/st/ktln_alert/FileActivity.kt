/*
 * An activity that only runs the base onCreate, setting no content view or state.
 */
package com.selriro.st.ktln_alert

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class FileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
