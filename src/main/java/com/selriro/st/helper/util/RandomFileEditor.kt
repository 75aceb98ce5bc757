package com.selriro.st.helper.util

import java.io.RandomAccessFile

/** Patches single bytes of a file in place: writeChar(pos, c) puts c's low byte at pos. */
class RandomFileEditor(path: String) {
    private val file = RandomAccessFile(path, "rw")

    fun writeChar(pos: Int, c: Char) {
        file.seek(pos.toLong())
        file.write(c.code)
    }

    fun flush() {
        file.fd.sync()
    }
}
