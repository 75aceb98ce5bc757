/*
 * Holds either a loaded value or the exception that stopped the load, and an Error fits any result
 * type.
 */
package com.selriro.st.data

sealed class LoadResult<out T> {
    class Success<T>(val data: T) : LoadResult<T>()
    class Error(val exception: Exception) : LoadResult<Nothing>() {
        override fun toString() = exception.localizedMessage ?: exception.toString()
    }
}
