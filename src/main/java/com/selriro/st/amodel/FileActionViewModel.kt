package com.selriro.st.amodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/**
 * The face file the user picked in a saved-faces list.
 */
class FileActionViewModel : ViewModel() {
    val selected = MutableLiveData<File?>()
    fun selectFile(file: File) { selected.value = file }
}
