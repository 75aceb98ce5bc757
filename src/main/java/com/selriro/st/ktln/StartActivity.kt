/*
 * Runs the app's launch flow: it makes sure there is a Firebase user, asks a startup endpoint
 * whether the app may proceed, then opens registration, the welcome slides or the main menu.
 * onCreate resets some preferences, then calls either Auth or startCheck. Both paths reach
 * getCheck, which fetches the startup response and passes the parsed Msg to Succes or the
 * exception to showError. isLoad is shared by these calls so a new check is skipped while one is
 * pending. View changes are posted to the main dispatcher because results arrive on an IO thread.
 */
package com.selriro.st.ktln

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.selriro.st.alerts.AlertStartMSG
import com.selriro.st.BluetoothConnect.MyListener as ClickListener
import com.selriro.st.R
import com.selriro.st.frag_bs.Net_Connect_BS
import com.selriro.st.ktln_alert.MainMenu
import com.selriro.st.ktln_alert.Registration
import com.selriro.st.obj.Msg
import com.selriro.st.obj.ScalarService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartActivity : AppCompatActivity() {


    var mAuth: FirebaseAuth? = null
    /**
     * True from loadingProgress(true) until Succes or showError clears it. While it is set,
     * startCheck starts no new request.
     */
    private var isLoad = false
    private var retry = false
    /**
     * Sent as the User-Agent header. onCreate appends a space and getVer's value.
     */
    private var appTag="AWapp"
    private var secretKeyName = "suk"


    /**
     * Signs in anonymously when there is no current user. When offline it only shows the network
     * bottom sheet and stops, with no automatic retry.
     */
    private fun Auth() {
        Log.d("sdfw3233","sigweeesly: ")
        if (!isNetworkConnected(this)) {
            showBottom(
                supportFragmentManager,
                "net",
                Net_Connect_BS()
            )
            return
        }
        mAuth?.signInAnonymously()

            ?.addOnCompleteListener(this) { task ->

                val exception = task.exception

                Log.d("Auth23233","signInAnonymously: ${task.isSuccessful}")

                if (task.isSuccessful) {

                    // Remember the signed-in user's id
                    val user = mAuth?.currentUser
                    if (user != null) {
                        setPref(this,"user",user.uid)
                    }


                    startCheck()
                } else {

                   // A failed sign-in still continues startup through startCheck().
                   startCheck()

                }


            }


    }


    /**
     * Needs a connection and no request in flight. It then shows the progress bar and calls
     * getCheck with the app version, the UI language string and the stored "uid" preference as
     * query parameters.
     */
    private fun startCheck() {

        if (!isNetworkConnected(this)) {
            showBottom(
                supportFragmentManager,
                "net",
                Net_Connect_BS()
            )
            return
        }

        if (!isLoad) {
            lifecycleScope.launch(Dispatchers.IO) {

                loadingProgress(true)
                getCheck("https://watchportal.example/api/startup?ver=${getVer(this@StartActivity)}&uilang=${getString(R.string.lang)}&uid=${getPref(this@StartActivity, "uid")}")
            }
        }

    }


    suspend fun getCheck(url: String) {

        withContext(Dispatchers.IO){
            try {
                // Each call builds a new client and Retrofit instance. The interceptor adds the
                // User-Agent header to every request.
                val client = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().addHeader("User-Agent", appTag).build()) }.build()
                val retrofit = Retrofit.Builder().addConverterFactory(ScalarsConverterFactory.create()).client(client).baseUrl("https://watchportal.example/api/").build()
                val call: Call<String> = retrofit.create(ScalarService::class.java).getStringResponse(url)
                // The body is read as a raw string and parsed into Msg with Gson. A failure in the
                // request, the await or the parsing is caught and sent to showError.
                Succes(Gson().fromJson(call.await(), Msg::class.java))
            } catch (e: Exception) {
                showError(e)
            }
        }



    }

    /**
     * Runs on the IO thread that finished getCheck, so the preference write happens there and all
     * view work is moved to the main dispatcher.
     */
    fun Succes(msg: Msg) {

        // Clears the guard without hiding the progress bar. Only the registration branch below
        // hides it.
        isLoad = false


        // The value is saved only when sk returns non-null for msg.sec.
        sk(msg.sec)?.let {
            setPref(this,secretKeyName,it)
        }
        Log.i("SuccesMsg", ": $msg isReg ${isReg(this)}  ${mAuth?.currentUser?.isAnonymous}")

       lifecycleScope.launch(Dispatchers.Main) {
           // Code "0" lets startup continue. A user who is neither registered nor anonymous gets
           // the Registration fragment. Everyone else is sent on, and this activity finishes.
           if (msg.code == "0") {
               if (!isReg(this@StartActivity) && !isAnonym(this@StartActivity)) {
                   findViewById<ProgressBar>(R.id.progressBar3).visibility=View.INVISIBLE

                   supportFragmentManager.commit {

                       replace(R.id.frame_refistr, Registration())

                   }

               } else {

                   startActivity(
                       Intent(
                           this@StartActivity,
                          if(device(this@StartActivity)=="0")WelcomeSlideActivity::class.java
                            else MainMenu::class.java
                       )
                   )
                   finish()
               }


           } else {
               // Any other code shows AlertStartMSG with the code parsed as an Int. Only a click
               // with id 1 does anything.
               val myListener = object : ClickListener {
                   override fun click(id: Int) {
                       when (id) {

                           1 -> {

                               // This branch reads anonymity from the Firebase user instead of
                               // isAnonym. A null user counts as not anonymous.
                               if (isReg(this@StartActivity).not()&&
                                       mAuth?.currentUser?.isAnonymous!=true)
                                  {
                                   supportFragmentManager.commit {

                                       replace(R.id.frame_refistr, Registration())

                                   }

                                   return
                               }



                                   // Unlike the code-0 branch, this does not call finish, so
                                   // StartActivity stays on the back stack.
                                   startActivity(
                                       Intent(
                                           this@StartActivity,
                                           if(device(this@StartActivity)=="0")WelcomeSlideActivity::class.java
                                           else MainMenu::class.java
                                       )
                                   )
                           }

                           else -> {

                           }
                       }
                   }
               }
               AlertStartMSG(this@StartActivity, msg.code.toInt(), msg.url, msg.message, msg.label, myListener).show()
           }
       }

    }

    /**
     * Sets the same state as loadingProgress(true), but returns without waiting for the main
     * thread.
     */
    fun loading() {

        lifecycleScope.launch(Dispatchers.Main) {

            findViewById<ProgressBar>(R.id.progressBar3).visibility = View.VISIBLE
            isLoad = true
        }






    }

    /**
     * Suspends until the progress bar and isLoad are updated on the main thread, so getCheck
     * starts only after the guard is set.
     */
    suspend fun loadingProgress(it: Boolean) {

        withContext(Dispatchers.Main){
            findViewById<ProgressBar>(R.id.progressBar3).visibility = if (it) View.VISIBLE else View.INVISIBLE
            isLoad = it
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setLocaleNotRefresh(this)

        appTag+=" "+getVer(this)

        // These four preferences are reset to "0" on every launch.
        setPref(this,"order","0")
        setPref(this,"mac_","0")
        setPref(this,"model_","0")
        setPref(this,"versionCode","0")



        mAuth = FirebaseAuth.getInstance()

        // A token is created only when the stored value is "0". It is a random UUID with its four
        // dashes removed, which leaves 32 hex characters.
        if (getPref(this,"token")=="0"){
            setPref(this,"token",
               java.util.UUID.randomUUID().toString().replace("-","")
            )
        }


        // isAnonymous is null only when there is no current user, and that case triggers sign-in.
        // An existing user, anonymous or not, goes straight to the startup check.
        when (mAuth?.currentUser?.isAnonymous) {
            null -> {
                Log.i("isCgetD2wee", "result: null")

                Auth()
            }

            else -> {

                Log.i("isCgetD2wee", "rsdlt: ${mAuth?.currentUser?.isAnonymous}")
                startCheck()

            }
        }





        setContentView(R.layout.start_lay)

        // Tapping the image runs startCheck again, which serves as the manual retry after going
        // offline or a failed check.
        findViewById<ImageView>(R.id.imageView).setOnClickListener {

            startCheck()








        }



    }




    /**
     * Hides the progress bar, clears isLoad and shows the exception text. If the message contains
     * "HTTP 403", the err_404 string follows; otherwise the exception text is shown again.
     */
    private fun showError(it: Exception) {

        lifecycleScope.launch(Dispatchers.Main) {
            loadingProgress(false)
            findViewById<View>(android.R.id.content).snack(it.localizedMessage ?: it.toString())


                it.message?.let {

                    if (it.contains("HTTP 403")) {
                        findViewById<View>(android.R.id.content).snack(
                            getString(R.string.err_404)
                        )
                        return@launch

                    }
                }

                findViewById<View>(android.R.id.content).snack(
                    it.localizedMessage ?: it.toString()
                )


        }





    }



    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

    }


}
