package com.selriro.st.ktln

/**
 * value has no val, so it is not readable from an instance.
 */
enum class Device(value : String){
    Stratos("stratos"),
    VergeLite("verge-lite"),
    GTR("gtr"),
    GTS("gts"),
    TRex("t-rex"),
    Bip("bip"),
    MiBand4("mi-band-4"),
    MiBand5("mi-band-5"),
    AmazfitX("mi-band-5")
}
