package com.selriro.st.obj

/**
 * Holds a record whose name can be reassigned while width, height, visibility and depth stay
 * fixed.
 */
data class InfosB6 (var name:String,val width:Int,val height:Int,val visible:Boolean,val depth:Int)
