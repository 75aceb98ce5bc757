package com.selriro.st.mvp

/**
 * One field of a face's description.xml.
 */
sealed class UpdateResult {
    object Preview : UpdateResult()
    class Author(val text: String) : UpdateResult()
    class Description(val text: String) : UpdateResult()
    class Version(val text: String) : UpdateResult()
}
