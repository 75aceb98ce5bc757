/*
 * Click handler that ignores its view and writes one info-level log line.
 */
package com.selriro.st.frag_bs

import android.util.Log
import android.view.View

object LogClickHandler : (View) -> Unit {

                    override fun invoke(p1: View) {
                        Log.i("sh8o56eo", "onViewCreated: ")
                    }
}
