package com.selriro.st.ktln

/** A download's file name, whole ("abc.bin") and without its extension ("abc"). */
data class fileExtName(val fullName: String, val name: String)
