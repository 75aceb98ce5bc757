/*
 * Sealed results; Error and ShowMsg take arguments but keep no property, so receivers cannot read
 * them.
 */
package com.selriro.st.ktln

sealed class WatchData {
    class Adress(val it: String) : WatchData()
    class Name(val it: String) : WatchData()
    class Battery(val byteArray: ByteArray) : WatchData()
    class Version(val byteArray: ByteArray) : WatchData()
    class Error(error: Exception) : WatchData()
    class Succes() : WatchData()
    class ShowMsg(msg: Int) : WatchData()
}
