/*
 * Gson model with one flag read from JSON key isround, false when absent.
 */
package com.selriro.st.utilities

import com.google.gson.annotations.SerializedName

data class Bodytype (
    @SerializedName("isround")
    val isround:Boolean=false
        )
