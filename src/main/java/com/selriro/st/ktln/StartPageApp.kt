/*
 * Shows the start_lay layout only, without any startup checks, sign-in or navigation.
 */
package com.selriro.st.ktln

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selriro.st.R

class StartPageApp : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.start_lay)

    }
}
