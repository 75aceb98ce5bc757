/*
 * Connects Flutter method-channel calls to Google's User Messaging Platform consent API.
 * onMethodCall sends each incoming method name to a handler, which answers the pending Result and,
 * in most cases, also pushes a matching call back to Dart through sendResponse. The consent
 * information object is only obtained inside requestConsent. Until that has run, canRequestAds,
 * getConsentStatus and resetConsentStatus report defaults or do nothing.
 */
package com.selriro.st.watcfaces.normezo

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Registers itself as the channel's handler during construction, so creating an instance is enough
 * to start receiving calls. Consent forms are shown on the given Activity.
 */
class UMPManager(
    private val context: Activity,
    private val channel: MethodChannel
): MethodChannel.MethodCallHandler {

    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null

    init {
        setupChannel()
    }


    private fun canRequestAds(result: MethodChannel.Result){
        // With no consent information yet, this answers false without asking the SDK.
        val value =  consentInformation?.canRequestAds()?:false
        sendResponse("canRequestAds", value.toString())
        result.success(value)
    }

    private fun getConsentStatus(result: MethodChannel.Result){
        // The status is an integer code sent to Dart as its string. Before requestConsent, it is
        // reported as UNKNOWN's code.
        val value = consentInformation?.consentStatus?:ConsentInformation.ConsentStatus.UNKNOWN
        sendResponse("getConsentStatus", value.toString())
        result.success(value.toString())
    }

    private fun requestConsent(result: MethodChannel.Result){
        val params = ConsentRequestParameters.Builder().build()

        // Replaces any earlier instance, so later status and reset calls read this one.
        consentInformation = UserMessagingPlatform.getConsentInformation(context)


        consentInformation?.requestConsentInfoUpdate(
            context,
            params,
            {
                // Runs only after a successful info update. The SDK shows the form only when
                // consent is still needed, and this callback fires once the form is dismissed or
                // turns out not to be required.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(context) { formError ->
                    var isRequest = false
                   // Both result branches carry this map. A null status becomes the string "null"
                   // through the nullable toString.
                   val map = hashMapOf(
                       "consentStatus" to (consentInformation?.consentStatus).toString(),
                       "canRequestAds" to false
                   )

                    // When ads are allowed, Dart learns it twice: through this pushed
                    // canRequestAds call, and again in the result map.
                    if(consentInformation?.canRequestAds() == true){
                        isRequest = true
                        map["canRequestAds"] = isRequest
                        channel.invokeMethod("canRequestAds",  map)
                    }

                    if (formError != null) {
                        Log.e("UMP", "Consent form error: ${formError.message}")
                        // Even on a form error, the map goes along as error details, so Dart still
                        // sees the status.
                        result.error("FORM_ERROR",
                            formError.message,
                            map
                            )
                    } else {
                        Log.d("UMP", "Consent form was shown and dismissed.")
                        result.success(
                            map
                        )
                    }
                }

            },
            { formError ->
                Log.e("UMP", "Consent info update error: ${formError.message}")
                // No form is loaded on this path, and no details map is sent.
                result.error("UPDATE_ERROR", formError.message, null)
            }
        )
    }


    private fun resetConsentStatus(result: MethodChannel.Result){
        // Without a prior requestConsent this does nothing, yet success is still reported.
        consentInformation?.reset()
        sendResponse("resetConsentStatus", "reset")
        result.success("Consent status reset")
    }

    /**
     * Calls the Dart side with a string argument and ignores any reply. This is separate from
     * answering the Result.
     */
    private fun sendResponse(method: String, value: String) {
        Log.d("UMPManager", "Sending response: $method, $value")
        channel.invokeMethod(method, value)
    }

    private fun setupChannel() {
        Log.d("UMPManager", "Setting up method channel")
        channel.setMethodCallHandler(this)
    }

    private fun showConsentForm(result: MethodChannel.Result){
        UserMessagingPlatform.loadConsentForm(context, { consentForm->
            this.consentForm=consentForm
            this.consentForm?.show(context) { formError ->
                if (formError != null) {
                    sendResponse("showConsentForm", formError.message?:"")
                    result.error("Form Dismiss Error", formError.message, null)
                } else {
                    sendResponse("showConsentForm", consentInformation?.consentStatus.toString())
                    result.success(consentInformation?.consentStatus.toString())
                }
            }
        }, { formError ->
            sendResponse("error", formError.message?:"")
            result.error("Form Load Error", formError.message, null)
        })
    }

    private fun showPrivacyOptionsForm(result: MethodChannel.Result){

        // The callback runs after the privacy form closes. Both branches mirror the outcome
        // through sendResponse before answering the Result.
        UserMessagingPlatform.showPrivacyOptionsForm(context) { formError ->
            Log.d("showPrivacsonsForm","formError $formError")
            if (formError != null) {
                sendResponse("showPrivacyOptionsForm", formError.message?:"")
                result.error("Privacy Options Form Error", formError.message, null)
            } else {
                sendResponse("showPrivacyOptionsForm", "Privacy Options Form shown successfully")
                result.success("Privacy Options Form shown successfully")
            }
        }

    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("UMPMonMethodCall",call.method)
        // Any other method name is answered with notImplemented.
        when (call.method) {
            "canRequestAds" -> canRequestAds(result)
            "getConsentStatus" -> getConsentStatus(result)
            "requestConsent" -> requestConsent(result)
            "resetConsentStatus" -> resetConsentStatus(result)
            "showPrivacyOptionsForm"-> showPrivacyOptionsForm(result)
            else -> result.notImplemented()
        }

    }

}
