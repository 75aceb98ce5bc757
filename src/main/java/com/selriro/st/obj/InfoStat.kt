package com.selriro.st.obj

import androidx.annotation.Keep

@Keep
data class InfoStat(
    var type: String,
    var api: String,
    var phone: String,
    var token: String = "0",
    var device: String,
    var email: String,
    var isCrash: Boolean,
    var dt: Long = 0,
    var info: String,
    var status: String,
    var ver: String = "",
    var verApp: String = "",
)
