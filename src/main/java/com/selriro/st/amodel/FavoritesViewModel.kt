package com.selriro.st.amodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/** The saved-faces state: busy flag, and the saved face file chosen to be written (ReplaceQ shows it). */
class FavoritesViewModel : ViewModel() {
    val isProcessing = MutableLiveData(false)
    val selectedFile = MutableLiveData<File>()
}
