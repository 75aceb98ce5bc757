/*
 * Holds a title, two string arrays and a key. equals and hashCode are written out so that the
 * arrays count by content rather than by reference.
 */
package com.selriro.st.ktln

data class AlertData(
    val title: String,
    val arrTitle: Array<String>,
    val arrId: Array<String>,
    val key: String,
) {
    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlertData

        if (title != other.title) return false
        if (!arrTitle.contentEquals(other.arrTitle)) return false
        if (!arrId.contentEquals(other.arrId)) return false
        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes each field's hash with the factor 31, using content hashes for the arrays so equal
        // instances hash alike.
        var result = title.hashCode()
        result = 31 * result + arrTitle.contentHashCode()
        result = 31 * result + arrId.contentHashCode()
        result = 31 * result + key.hashCode()
        return result
    }
}
