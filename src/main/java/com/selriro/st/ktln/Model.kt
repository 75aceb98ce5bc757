/*
 * Holds a string id and an integer image; data-class equality compares both.
 */
package com.selriro.st.ktln

data class Model(val id: String, val image: Int)
