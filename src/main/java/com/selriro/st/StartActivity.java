/*
 * Launch screen that asks the server's startup endpoint whether the app may continue, then sends
 * the user on. onCreate resets the stored order to "0", builds a User-Agent with the version, and
 * sends one request carrying the version, UI language and stored uid. A reply with code "0" routes
 * at once: with no uid the Registration fragment is shown, with a uid but no stored device
 * WelcomeSlideActivity opens, and otherwise MenuActivity. Any other code shows an AlertStartMSG
 * with the server's message, label and url, and only an answer of 1 from it takes the same route.
 */
package com.selriro.st;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.alerts.AlertPop;
import com.selriro.st.alerts.AlertStartMSG;
import com.selriro.st.obj.ScalarService;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class StartActivity extends AppCompatActivity {

    private PrefHelper helper;
    /**
     * onCreate appends a space and the version, giving for example "AWapp 2.3.41". Registration
     * builds its value with no space.
     */
    private String userAgent = "AWapp";
    /**
     * Kept so that onDestroy can cancel it. check assigns it, and onCreate always calls check.
     */
    private Call<String> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new PrefHelper(this);
        userAgent = userAgent + " " + helper.getVer();
        // Resets the list order to the first entry on every launch. SearchFragment parses this
        // value as an index.
        helper.setPreference("order", "0");
        setContentView(R.layout.start_lay);
        check(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
        // The reply would route from a screen that is gone; a recreated one asks again.
        call.cancel();
    }

    @Override
    public void onResume()  {
        super.onResume();
    }

    private void check(Bundle savedInstanceState){
        ProgressBar progressBar = findViewById(R.id.progressBar3);
        progressBar.setVisibility(View.VISIBLE);
        // Scalars comes before Gson, so the reply arrives as raw text for the JSON parsing below.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder().build())
                .baseUrl("https://watchportal.example/api/")
                .build();

        ScalarService scalarService = retrofit.create(ScalarService.class);

        // With version "2.3.41", language "en" and no login this ends
        // "?ver=2.3.41&uilang=en&uid=0", because an unset uid reads as "0".
        String request = "https://watchportal.example/api/startup?ver=" +
                helper.getVer() + "&uilang=" + getResources().getString(R.string.lang) + "&uid=" + helper.getPreference("uid");

        call = scalarService.getStringResponse(request);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The answer chosen in AlertStartMSG. Only 1 takes the same route as code "0"
                // below, and any other value leaves the user on this screen.
                MyListener onMessageAnswer = res -> {
                    if (res == 1){
                        if (helper.getPreference("uid").equals("0")) {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Fragment fragment = new Registration();
                            transaction.replace(R.id.frame_refistr, fragment);
                            // Lets the commit go through even after the activity state has been
                            // saved, since the reply can arrive later than that. The change can
                            // then be lost when the state is restored.
                            transaction.commitAllowingStateLoss();
                        }else if (helper.getPreference("device").equals("0")){
                                startActivity(
                                    new Intent(StartActivity.this, WelcomeSlideActivity.class));
                                finish();
                            }else {
                                startActivity(
                                        new Intent(StartActivity.this, MenuActivity.class));
                                finish();
                            }
                    }
                };

                try {
                    // A non-2xx reply has a null body here. Throwing sends it to the same catch as
                    // malformed JSON.
                    if (response.body() == null) throw new JSONException("no body: HTTP " + response.code());
                    JSONObject jObject = new JSONObject(response.body());
                    // If "code" is missing, getString throws, which also ends in the catch.
                    String code = jObject.getString("code");
                    Log.i("onResponse", "onResponse: " + code);

                    if(code.equals("0")) {
                        if (helper.getPreference("uid").equals("0")) {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Fragment fragment = new Registration();
                            transaction.replace(R.id.frame_refistr, fragment);
                            transaction.commitAllowingStateLoss();
                        }else if (helper.getPreference("device").equals("0")){
                            startActivity(
                                    new Intent(StartActivity.this, WelcomeSlideActivity.class));
                            finish();
                        }else {
                            startActivity(
                                    new Intent(StartActivity.this, MenuActivity.class));
                            finish();
                        }
                    }else {
                        // message, label and url must all be present, or the reply ends in the
                        // catch and no alert shows.
                        String text = jObject.getString("message");
                        String label = jObject.getString("label");
                        String url = jObject.getString("url");
                        AlertStartMSG alertStartMSG = new AlertStartMSG(StartActivity.this,
                                Integer.parseInt(code), url, text, label, onMessageAnswer);
                        alertStartMSG.show();
                    }


                } catch (JSONException e) {
                    // On malformed JSON or an error status (no body) nothing routes; only the
                    // spinner is hidden below.
                    e.printStackTrace();
                }
                // Runs both after routing and after a JSON failure, so the spinner never stays
                // visible in those cases.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Tells the user to check the connection and hides the spinner. The app stays on
                // this screen with no retry. A call cancelled by onDestroy shows nothing.
                if (call.isCanceled()) return;
                // Queues the alert on this thread's looper, which is the main one for Retrofit
                // callbacks on Android.
                new Handler().post(() -> {
                    AlertPop alertPop = new AlertPop(StartActivity.this,
                            getResources().getString(R.string.check_internet), -102);
                    alertPop.show();
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.i("Throwables8", "onFailure: " + t);
                });
            }
        });
    }

    /**
     * The interceptor reads userAgent when each request runs, after onCreate has added the version
     * to it.
     */
    private OkHttpClient.Builder httpClientBuilder() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {

            Request original = chain.request();

            // Every request from this client carries userAgent as its User-Agent header.
            Request request = original.newBuilder()
                    .addHeader("User-Agent", userAgent)
                    .build();

            return chain.proceed(request);
        });
        return httpClient;
    }
}
