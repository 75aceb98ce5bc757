package com.selriro.st.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.AdRequest
import com.lyft.kronos.KronosClock
import com.selriro.st.model_bin.InfoStat
import com.selriro.st.utilities.Item

/**
 * The face being installed (MainViewModel's selectedItem, joined by the install screen), the ad
 * request of the install screen and the install stat records.
 */
class FirmwareViewModel : ViewModel() {
    var adRequest: AdRequest? = null
    var item: LiveData<Item?>? = null
    val installResult = MutableLiveData<Boolean>()
    val downloadState = MutableLiveData<Int>()
    val statState = MutableLiveData<InfoStat>()

    fun getSelectedItem(): Item? = item?.value

    /** Stamps the record with the watch serial and the Kronos time and publishes it. */
    fun sendStatData(kronos: KronosClock, info: InfoStat, serial: String) {
        info.token = serial
        info.dt = kronos.getCurrentTimeMs()
        statState.postValue(info)
    }
}
