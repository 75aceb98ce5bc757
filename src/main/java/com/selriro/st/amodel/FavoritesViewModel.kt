package com.selriro.st.amodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/** A saved face file chosen to be written (ReplaceQ shows it and keeps it as the file to write). */
class FavoritesViewModel : ViewModel() {
    val selectedFile = MutableLiveData<File>()
}
