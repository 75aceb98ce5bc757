/*
 * Lists ten install targets as plain enum constants with no data or behavior.
 */
package com.selriro.st.ktln

enum class Install {
    send30,
    subDev,
    subDevBand5X,
    subDevGTR,
    install2,
    band4,
    band6,
    bipu,
    bips,
    gts2mini

}
