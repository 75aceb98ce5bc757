/*
 * Splits a file URL into a dot-prefixed extension and a bare name, and takes an image name from a
 * second URL, beside a target folder.
 */
package com.selriro.st.obj.files

import com.selriro.st.ktln.extension
import com.selriro.st.ktln.nameFileUrl
import com.selriro.st.ktln.subNameFile
import java.io.File

data class NameFileExt(val url: String, val urlImg: String, val fileFolder: File,var ext: String = "",var nameClear: String = "", var nameImg: String =""){
    init {
        // Derived from the URLs; the constructor values are always overwritten
        val subStringFile = url.subNameFile()
        ext = ".${subStringFile.extension()}"
        // String.replace removes every occurrence of ext in the name, not only a trailing one.
        nameClear = subStringFile.replace(ext, "")
        nameImg = urlImg.nameFileUrl()
    }
}
