package com.selriro.st.amodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/** The companion folder's face list (FilesFacesFragment) and its replace screen share the chosen face here. */
class FacesViewModel : ViewModel() {
    /** true once the chosen face file was replaced, until the screen has shown it. */
    val replaced = MutableLiveData<Boolean>()
    /** The face file chosen in the list. */
    val dataState = MutableLiveData<File?>()
    fun select(file: File) { dataState.value = file }
}
