package com.selriro.st.normezo

import android.content.Context
import com.google.gson.JsonObject
import com.selriro.st.ktln.getVer
import com.selriro.st.ktln.isNetworkConnected
import com.selriro.st.normezo.obj.TokenInfo
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import java.io.IOException

/** The fitness account API (Const.apiUserUrl()): token exchange and the tracker history. */
interface NormezoService {
    /** Exchanges the sign-in page's access code (Const.bodyRequest) for the account's tokens. */
    @POST("v2/client/login")
    fun login(@Body body: RequestBody): Call<TokenInfo>

    @GET
    fun getTracker(@HeaderMap headers: Map<String, String>, @Url url: String): Call<String>?
}

class ApiRepository(val service: NormezoService)

/** Names the app and its version on every request of the client. */
class ContextInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("appname", context.packageName).header("appversion", getVer(context)).build())
}

/** Fails the request at once when the phone is offline. */
class NetworkInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isNetworkConnected(context)) throw IOException("offline")
        return chain.proceed(chain.request())
    }
}

/** The tracker history answer: code 1 is success; data holds the summary list. */
class TrackerResponse(val code: Int, val message: String?, val data: JsonObject?)
