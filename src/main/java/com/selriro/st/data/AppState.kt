package com.selriro.st.data

/** The app's state holder; StartActBle only takes hold of it. */
object AppState

/** The app's configuration, one instance. */
class AppConfig private constructor() {
    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
