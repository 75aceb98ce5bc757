package com.selriro.st.helper

import android.content.Context

/** Holds the application context for the installer screens. */
object DeviceHelper {
    lateinit var context: Context

    fun init(ctx: Context) {
        context = ctx.applicationContext
    }
}
