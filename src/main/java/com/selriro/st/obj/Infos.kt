/*
 * Holds a record with a reassignable label, three fixed integers and an enabled flag.
 */
package com.selriro.st.obj

data class Infos(var label:String,val size:Int,val offset:Int,val step:Int,val enabled:Boolean)
