/*
 * Click listener with an empty body; setting it still makes the view clickable.
 */
package com.selriro.st.frag_bs

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // do nothing
    }
}
