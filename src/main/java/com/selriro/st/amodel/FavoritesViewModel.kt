package com.selriro.st.amodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle

/** The activity-scoped state of the saved-faces screens; SettingsFragment only creates it. */
class FavoritesViewModel(application: Application, val savedStateHandle: SavedStateHandle) : AndroidViewModel(application)
