/*
 * Sends two kinds of requests to a fixed backend through the RegisterAPI Retrofit interface and
 * reports each outcome asynchronously through a MyListener. Callers reach it through the
 * companion's single instance, because the constructor is private. Each send method builds a fresh
 * OkHttpClient and Retrofit instance on every call. The client's interceptor stamps the User-Agent
 * on each request. The call is then enqueued, so the result arrives later as click(1) or
 * click(-1). Apart from the fixed user agent string, no state is kept between calls.
 */
package com.selriro.st.utilities

import android.util.Log
import com.selriro.st.RegisterAPI
import com.selriro.st.BluetoothConnect.MyListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiService private constructor(){
    companion object {
        @Volatile
        var instan: ApiService = ApiService()

        /**
         * Returns the object created when the companion is initialized.
         */
        fun getInstance(): ApiService {
            if (instan == null) {
                synchronized(ApiService::class.java) {
                    if (instan == null) {
                        instan = ApiService()
                    }
                }
            }
            return instan
        }
    }

 private val userAgent: String = "AWapp"

    private fun httpClientBuilder(): OkHttpClient.Builder {

  // The interceptor rebuilds each outgoing request with the User-Agent header added, then passes
  // it down the chain.
  return OkHttpClient.Builder()
            .addInterceptor { chain: Interceptor.Chain ->
                val request: Request = chain.request()
                    .newBuilder()
                    .addHeader("User-Agent", userAgent)
                    .build()
                chain.proceed(request)
            }
  }

     fun sendReport(myListener: MyListener, txt: String, email: String, info: String) {
        // Scalars is registered before Gson, so a String response is read as plain text instead of
        // being parsed as JSON.
        val retrofit =
            Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder().build())
                .baseUrl("https://backend.example/")
                .build()

        retrofit.create(RegisterAPI::class.java).run {
            val call = sendReport(txt,email,info)
            Log.i("sendReport", "email: $email  $info")
            call.enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.i("onFailure", "Throwable: $t")
                    myListener.click(-1)
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    Log.i("setMsg323", "onResponse: ${response.body()}  ${response.code()}")
                   // Only HTTP 200 counts as success here; any other status, including other 2xx
                   // codes, reports -1, as a transport failure does.
                   if(response.code()==200){
                        myListener.click(1)
                    }else {
                       myListener.click(-1)
                   }
                }
            })
        }
    }

    fun setMsg(myListener: MyListener, apiClaim: ApiCalim) {
        val retrofit =
            Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder().build())
                .baseUrl("https://backend.example/")
                .build()

        retrofit.create(RegisterAPI::class.java).run {
            val call = loadClaim2(apiClaim.device, apiClaim.wfid,
                apiClaim.url, apiClaim.username, apiClaim.userid,
                apiClaim.message)
            Log.i("set\u0446\u0443\u0443\u044323", "txt: ${apiClaim.message}  ${apiClaim.url}")
            call.enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.i("onFailure", "Throwable: $t")
                    myListener.click(-1)
                }

                // Any HTTP response reports 1 here, whatever its status code; only onFailure, such
                // as a network error, reports -1.
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    Log.i("setMsg323", "onResponse: ${response.body()}  ${response.code()}")
                    myListener.click(1)
                }
            })
        }
    }
}
