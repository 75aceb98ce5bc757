/*
 * Returns each string unchanged, as a String-to-CharSequence function.
 */
package com.selriro.st.ktln

object LangInfoTransform : (String) -> CharSequence {
    override fun invoke(value: String): CharSequence {
        return value

    }
}
