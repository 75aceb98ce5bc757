/*
 * A singleton TypeUpload subtype that callers can use as a distinct type value.
 */
package com.selriro.st.ktln

object ConnectConfig3 : TypeUpload()
