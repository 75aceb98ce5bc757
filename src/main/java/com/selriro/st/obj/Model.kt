/*
 * Pairs a string id with an integer image value; data-class equality compares both fields.
 */
package com.selriro.st.obj

data class Model(val id:String,val image: Int)
