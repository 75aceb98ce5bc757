package com.selriro.st.ktln

/** A file name taken from a download URL: [name] without and [fullName] with its extension. */
data class fileExtName(val name: String, val fullName: String)
