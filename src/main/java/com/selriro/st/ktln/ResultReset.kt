/*
 * Two result variants, Device and Lang, that carry no data.
 */
package com.selriro.st.ktln

sealed class ResultReset {
	class Device:ResultReset()
	class Lang:ResultReset()
}
