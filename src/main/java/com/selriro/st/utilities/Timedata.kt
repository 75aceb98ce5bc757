/*
 * Wraps one Long read from the JSON timestamp key, defaulting to 0.
 */
package com.selriro.st.utilities

import com.google.gson.annotations.SerializedName as b

data class Timedata(
    @b("timestamp")
    val timestamp: Long = 0,
)
