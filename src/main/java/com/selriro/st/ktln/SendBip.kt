/*
 * Stateless singleton subtype of TypeUpload, used as a marker value.
 */
package com.selriro.st.ktln

object SendBip:TypeUpload()
