/*
 * Parses an XML stream into a DOM document, closing the stream, or copies a stream into a file.
 */
package com.selriro.st.helper.util

import org.w3c.dom.Document
import java.io.File
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

object XmlUtils {
    fun parseXml(input: InputStream): Document? =
        input.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }

    fun writeToFile(file: File, input: InputStream) {
        // Overwrites the file and closes only the output; the input stream stays open.
        file.outputStream().use { input.copyTo(it) }
    }
}
