package com.selriro.st.amodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FavoritesViewModel : ViewModel() {
    val isProcessing = MutableLiveData(false)
}
