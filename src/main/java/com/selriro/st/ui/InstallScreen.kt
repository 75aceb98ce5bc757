package com.selriro.st.ui

/** Where a downloaded face goes: the installer screen for the chosen watch (see screenState). */
sealed class InstallScreen {
    class InstallBin : InstallScreen()
    class InstallWFZX : InstallScreen()
    class InstallWFZ9 : InstallScreen()
    class InstReplace : InstallScreen()
    class AddWFBand : InstallScreen()
    class InstReplaceR : InstallScreen()
}
