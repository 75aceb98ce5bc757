/*
 * A plain Exception subclass that takes only a message, giving callers a distinct type to catch.
 */
package com.selriro.st.ktln

class ExceptionInstall(message: String) : Exception(message)
