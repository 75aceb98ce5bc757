package com.selriro.st.amodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/** The face image folder that Mi Band 6 faces clear before new images are written. */
class SecondaryViewModel : ViewModel() {
    val imageFolder = MutableLiveData<File?>()
}
