package com.selriro.st.afrag

/** The screen the welcome slides lead to (MainViewModel.currentScreen). */
enum class Screen { Folders }
