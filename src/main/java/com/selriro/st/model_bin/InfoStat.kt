/*
 * Holds one statistics record: a StatType, several caller-supplied strings, a crash flag and a
 * Long dt.
 */
package com.selriro.st.model_bin

import com.selriro.st.stat.StatType

/**
 * Every property is var; only token, dt, ver and verApp have defaults, so the rest must be passed.
 */
data class InfoStat(
    var type: StatType,
    var api: String,
    var phone: String,
    var token: String = "0",
    var device: String,
    var email: String,
    var isCrash: Boolean,
    var dt: Long = 0L,
    var info: String,
    var ver: String = "",
    var verApp: String = ""
)
