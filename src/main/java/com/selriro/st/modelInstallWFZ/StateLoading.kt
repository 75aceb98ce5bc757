/*
 * Sealed set of six loading stages, so a when over StateLoading needs no else branch.
 */
package com.selriro.st.modelInstallWFZ

sealed class StateLoading {
    class StartDowload: StateLoading()
    class EndDownload: StateLoading()
    class Error(error: Exception): StateLoading()
    class ShowMsg(msg: Int): StateLoading()
    class StartFTP: StateLoading()
    class Succes: StateLoading()
}
