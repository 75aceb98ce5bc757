package com.selriro.st.stat

/** What an install stat record reports: the protocol branch that sent it. */
enum class StatType {
    Notify_ver2,
    InstalBin,
    SubDev,
    SubDevGTR
}
