package com.selriro.st.ktln

import android.content.Context

/**
 * A watch family by its catalogue slug (pref "device").
 */
enum class Device(val value : String){
    Stratos("stratos"),
    VergeLite("verge-lite"),
    Verge("verge"),
    GTR("gtr"),
    GTS("gts"),
    TRex("t-rex"),
    Bip("bip"),
    MiBand4("mi-band-4"),
    MiBand5("mi-band-5"),
    AmazfitX("mi-band-5");

    companion object {
        /** The first family with this slug (MiBand5 for "mi-band-5"), null for an unknown one. */
        fun from(slug: String, ctx: Context): Device? = values().firstOrNull { it.value == slug }
    }
}
