/*
 * Suspending entry point that only runs connSend on InstallFace.
 */
package com.selriro.st.ktln

suspend fun InstallFace.connHotAmazWatchSend() {
    connSend()
}
