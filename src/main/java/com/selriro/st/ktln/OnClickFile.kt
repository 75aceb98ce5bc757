/*
 * Callback for file events; remove also receives the file's position.
 */
package com.selriro.st.ktln

import java.io.File

interface OnClickFile {
	fun click(file: File)
	fun remove(file: File, pos:Int)
}
