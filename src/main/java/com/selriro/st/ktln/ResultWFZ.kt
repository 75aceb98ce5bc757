/*
 * Result variants: four carry a string, one carries a Wi-Fi ScanResult, and two carry nothing.
 */
package com.selriro.st.ktln

import android.net.wifi.ScanResult

sealed class ResultWFZ {
	class Name(val str: String) : ResultWFZ()
	class Avtor(val str: String) : ResultWFZ()
	class Ver(val str: String) : ResultWFZ()
	class Image(val str: String) : ResultWFZ()
	class scanResult(val scanResult: ScanResult) : ResultWFZ()
	object Ready : ResultWFZ()
	object Def : ResultWFZ()
}
