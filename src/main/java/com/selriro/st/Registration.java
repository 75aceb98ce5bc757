/*
 * Login screen that collects an email and password, posts them to the login endpoint, and on
 * success stores the returned uid and uname before opening WelcomeSlideActivity. onViewCreated
 * binds the widgets. onStart then runs setup, which builds the Retrofit client and attaches every
 * listener, so it relies on the views already being bound. The text watchers copy each edit into
 * the email and pass fields, and sign-in sends whatever those hold. The other links open pages in
 * BrouserActivity or skip login by storing "anonym" as the user.
 */
package com.selriro.st;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Registration extends Fragment {

    /**
     * setup appends getVer() with no separator, so "AWapp" and "2.3.41" become "AWapp2.3.41".
     */
    private String userAgent = "AWapp";
    /**
     * email and pass hold the latest field texts from the watchers and stay null until the user
     * types. registr sends them as they are.
     */
    private String email;
    private String pass;
    private Button sign_in;
    /**
     * Set in onAttach. Used as the Context for starting WelcomeSlideActivity after a login.
     */
    private Context cont;
    private PrefHelper helper;
    private TextView registr;
    private TextView skip;
    private TextView forgot_pass;
    private EditText email_ed;
    private EditText pass_ed;
    private Retrofit retrofit;
    /**
     * Set in onActivityCreated. Used for the "bad login" toast.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);    //will allow this Fragment to handle My action Bar menu

    }

    @Override
    public void onStart(){
        super.onStart();
        // setup runs on every start, so coming back to this fragment rebuilds Retrofit and
        // attaches the listeners again.
        setup();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }


    private void setup(){
        // Keeps the keyboard hidden when the screen first shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        helper = new PrefHelper(getActivity());
        String version = helper.getVer();
        userAgent = userAgent + version;
        // The scalars converter comes before Gson, so the Call<String> replies arrive as raw text
        // instead of being parsed by Gson.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder().build())
                .baseUrl("https://watchportal.example/")
                .build();

        sign_in.setOnClickListener(view -> {
            registr();
        });

        registr.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), BrouserActivity.class);
            intent.putExtra("url","https://watchportal.example/login");
            startActivity(intent);});

        skip.setOnClickListener(view -> {
            // Storing "anonym" as uid means StartActivity, which shows this screen only when uid
            // is "0", skips it from now on. The host activity is then finished.
            helper.setPreference("uid", "anonym");
            helper.setPreference("uname", "anonym");
            startActivity(
                    new Intent(getActivity(), WelcomeSlideActivity.class));
            getActivity().finish();
        });

        forgot_pass.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), BrouserActivity.class);
            intent.putExtra("url","https://watchportal.example/forum/ucp.php?mode=sendpassword");
            startActivity(intent);
        });

        email_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // registr reads this field, not the EditText, so it must be updated on every
                // change.
                email = s.toString();
                Log.i("changedText", email);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pass_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pass = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        email_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when focus leaves the field.
                if (!hasFocus) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(email_ed.getWindowToken(), 2);
                    }

                }
            }

        });
        pass_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(email_ed.getWindowToken(), 2);
                    }

                }
            }

        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registr_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These views are bound before onStart runs, which setup relies on when it attaches
        // listeners.
        registr = view.findViewById(R.id.textView21);
        skip = view.findViewById(R.id.textView4);
        forgot_pass = view.findViewById(R.id.textView5);
        sign_in = view.findViewById(R.id.button2);
        email_ed = view.findViewById(R.id.editText2);
        pass_ed = view.findViewById(R.id.editText);
    }

    /**
     * The interceptor reads userAgent each time a request runs, so it picks up the version suffix
     * setup has already added.
     */
    private OkHttpClient.Builder httpClientBuilder(){
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Every request from this client carries userAgent as its User-Agent header.
        httpClient.addInterceptor(chain -> {

            Request original = chain.request();

            Request request = original.newBuilder()
                    .addHeader("User-Agent", userAgent)
                    .build();

            return chain.proceed(request);
        });
        return httpClient;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        cont = context;
    }

    /**
     * Posts the current email and pass with login=true. enqueue delivers the reply on the main
     * thread, so the callbacks can touch views and start activities.
     */
    private void registr() {

        RegisterAPI retrofitInterface = retrofit.create(RegisterAPI.class);

        Call<String> call = retrofitInterface.login(email, pass, true);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i("call434", "onResponse: " + response.body());

                // A plain "bad login" reply is shown as a toast; an error status has no body and
                // shows nothing. Any other reply is parsed as JSON.
                if (!response.isSuccessful() || response.body().equals("bad login")) {
                    if (response.isSuccessful()) {
                        Toast.makeText(activity, response.body(), Toast.LENGTH_LONG).show();
                    }
                }else {

                    try {

                        // The expected reply is {"uid": ..., "uname": ...}. A missing key throws
                        // and is only logged, which leaves the stored values unchanged, and the
                        // screen still moves on below.
                        JSONObject json = new JSONObject(response.body());
                        String uid = json.getString("uid");
                        String uname = json.getString("uname");
                        helper.setPreference("uid", uid);
                        helper.setPreference("uname", uname);

                        Log.d("My App", uid);
                        Log.d("My App", uname);

                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: " + response.body());
                    }

                    // A fragment the user has left can no longer start activities.
                    if (isAdded()) {
                        startActivity(
                                new Intent(cont, WelcomeSlideActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only logged, and the user gets no message.
                Log.i("onFailure", "Throwable: " + t);
            }
        });
    }

}
