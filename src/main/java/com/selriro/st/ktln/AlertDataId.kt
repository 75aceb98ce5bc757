/*
 * Pairs a title array with an id array; the generated equality compares these arrays by reference.
 */
package com.selriro.st.ktln

data class AlertDataId(
    val arTitle: Array<String>,
    val arId: Array<String>,
)
