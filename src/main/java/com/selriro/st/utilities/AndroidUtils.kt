package com.selriro.st.utilities

import android.content.Context
import java.util.Locale

object AndroidUtils {
    /**
     * Applies the locale to the context's resources (and as the default); null changes nothing.
     */
    @Suppress("DEPRECATION")
    fun setLanguage(context: Context, locale: Locale?) {
        if (locale == null) return
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
