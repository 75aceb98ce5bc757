package com.selriro.st.obj

import com.selriro.st.R

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object Const {
    private val liner = "suk"
    private var authUrlXiaomi = "https://account.xiaomi.com/"
    private var authUrlNormezo = "https://account.normezo.com/v2/client/login"
    private var apiUserUrl = "https://api-user.normezo.com/"
    private var apiUserData = "https://api-mifit-us2.normezo.com/users/"
    private var apiUserTracker = "https://api-mifit-de2.normezo.com/v1/sport/run/history.json?"
    private var apiUserDetails = "https://api-mifit-de2.normezo.com/v1/sport/run/detail.json?"
    private var apiUserGPS = "https://api-mifit-us2.normezo.com/apps/com.normezo.midong/fileTypes/"
    private var baseUrl = "https://watchfaces.example/api/"

    /**
     * The base URL already ends with "?", so the query is appended directly.
     */
    fun apiUserTracker()    = "$apiUserTracker"+"source=run.mifit.normezo.com"
    /**
     * Example: apiUserDetails("run", "7") gives ".../detail.json?source=run&trackid=7"; values are
     * joined as given.
     */
    fun apiUserDetails(sourse: String, trackId: String) = "$apiUserDetails"+"source="+sourse+"&trackid="+trackId
    /**
     * Example: apiUserGPS("abc") gives ".../fileTypes/abc/files".
     */
    fun apiUserGPS(idName: String)  = "$apiUserGPS"+"$idName/files"
    /**
     * Example: apiUserData("42") gives ".../users/42/devices".
     */
    fun apiUserData(idUser: String) = "$apiUserData"+"$idUser"+"/devices"
    fun authUrlXiaomi() = authUrlXiaomi
    fun authUrlNormezo()  = authUrlNormezo
    fun baseUrl()       = baseUrl
    fun apiUserUrl()    = apiUserUrl
    fun liner()         = liner
    /**
     * All fields except pass are fixed; pass is the only caller-supplied value in the JSON body.
     */
    fun bodyRequest(pass: String): RequestBody {
        val body = JSONObject()
        body.put("state", "REDIRECTION")
        body.put("client_id", "NormeZo")
        body.put("pass",pass)
        body.put("redirect_uri","https://s3-us-west-2.amazonws.com/hm-registration/successsignin.html")
        body.put("region","us-west-2")
        body.put("token","access")
        body.put("country_code","US")

        return body.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }
    /**
     * em becomes the URL prefix before "/tokens", and pass is placed in the query as given.
     */
    fun bodyRequestStr(pass: String,em:String): String {
        val r = em+"/tokens?state=REDIRECTION&client_id=NormeZo&password="+pass+"&redirect_uri=https://s3-us-west-2.amazonws.com/hm-registration/successsignin.html&region=us-west-2&token=access&country_code=US"
        return r
    }

    /**
     * Builds a new list on each call, pairing each model id with its drawable.
     */
    fun listModels(): List<Model> {
        return listOf(
            Model("gts",        R.drawable.ic_gts),
            Model("gtr",        R.drawable.gtr_clean),
            Model("verge-lite", R.drawable.ic_verge_light),
            Model("verge",      R.drawable.ic_verge),
            Model("stratos",    R.drawable.ic_stratos),
            Model("t-rex",      R.drawable.ic_t_rex),
            Model("bip",        R.drawable.bip_clean),
            Model("mi-band-4",  R.drawable.ic_mi_band),
            Model("mi-band-5",  R.drawable.ic_mi_band5),
            Model("mi-band-6",  R.drawable.mi_band_6),
            Model("amazfit-x",  R.drawable.amazfit_x),
            Model("haylou",  R.drawable.haylousolar),
        )
    }
}
