package com.selriro.st.ktln

/** The feed a list screen shows; Search(true) opens the search-by-id panel. */
sealed class ScreenState {
    class Fresh : ScreenState()
    class Top : ScreenState()
    class Random : ScreenState()
    class Favorites : ScreenState()
    class Search(val byId: Boolean = false) : ScreenState()
}
