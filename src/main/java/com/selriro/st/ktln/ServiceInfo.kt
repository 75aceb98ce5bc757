/*
 * Groups a package string, a name and an existence flag, compared by value.
 */
package com.selriro.st.ktln

data class ServiceInfo(
	val pack: String,
	val name: String,
	val exist: Boolean
)
