/*
 * Sealed class TypeUpload declares no members or subclasses here.
 */
package com.selriro.st.ktln

 sealed class TypeUpload {

}
