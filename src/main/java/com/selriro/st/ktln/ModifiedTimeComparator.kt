/*
 * Orders files by last-modified time, oldest first.
 */
package com.selriro.st.ktln

import java.io.File
import java.util.Comparator

object ModifiedTimeComparator : Comparator<File> {
        override fun compare(f1: File, f2: File): Int {
            val f1LastModified = f1.lastModified()
            val f2LastModified = f2.lastModified()
            // A missing file reports 0, so it sorts before existing files.
            return if (f1LastModified < f2LastModified) -1 else if (f1LastModified == f2LastModified) 0 else 1
        }
    }
