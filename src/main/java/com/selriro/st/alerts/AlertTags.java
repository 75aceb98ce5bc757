/*
 * Shows a full-screen dialog that loads a list of tag names over HTTP, shows them as selectable
 * chips and reports chip changes to a ListenerTags callback. onCreate builds a Retrofit client
 * whose requests carry a custom User-Agent, then reloadData asks for the tags of the stored device
 * preference. On a 200 reply the JSON array is turned into strings and handed to load. load adds
 * the caller's current tags that the server left out, builds the chip cloud and preselects the
 * current tags before it starts forwarding taps. The apply button calls listenerTags.apply and
 * then closes the dialog.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.selriro.st.BluetoothConnect.ListenerTags;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.utilities.Item;
import com.selriro.st.obj.ScalarService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AlertTags extends Dialog implements TextView.OnEditorActionListener {
    private Button btnClose;
    private TextView bt_change_dev;
    private Retrofit retrofit;
    private EditText editText;
    private Activity activity;
    private ListenerTags listenerTags;
    private Resources resources;
    private PrefHelper helper;
    private Item msg;
    private Button btRate;
    /**
     * The constructor appends helper.getVer() to this base value, and the interceptor reads the
     * field each time a request is sent.
     */
    private String userAgent = "AWapp";
    private ChipCloud chipCloud;
    private List<String> arrTag;
    private List<String> lsTgs;
    /**
     * Stays false while load preselects chips, so any chipSelected calls fired by that
     * preselection are not reported to listenerTags as user checks.
     */
    private boolean isUpdate = false;

    /**
     * sc holds the currently selected tags; the list is stored as given and read later inside
     * load.
     */
    public AlertTags(Activity activity, List<String> sc, ListenerTags listenerTags) {
        super(activity, R.style.AppThemeNoBar);
        helper = new PrefHelper(activity);
        this.activity = activity;
        resources = activity.getResources();
        this.lsTgs = sc;
        this.listenerTags = listenerTags;
        userAgent = userAgent + helper.getVer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fully transparent window background leaves only the layout's own views visible.
        this.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alert_tags);

        chipCloud = findViewById(R.id.chip_clou34);

        // Retrofit tries converters in the order they are added, so the scalars converter comes
        // first and String replies are read as plain text rather than parsed by Gson.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://tags-api.example/api/").build();

        // arrTag must exist before reloadData runs, because the asynchronous callback appends to
        // it in load.
        arrTag = new ArrayList<>();
        reloadData();

        Button btn = findViewById(R.id.button13);
        btn.setOnClickListener(view -> {
            listenerTags.apply();
            dismiss();
        });

        View v = findViewById(R.id.textView66);
        View.OnClickListener onClickListener = view -> dismiss();
        v.setOnClickListener(onClickListener);
    }

    /**
     * Example: the server returns [a, b] and lsTgs is [b, c]; arrTag becomes [a, b, c] and the
     * chips at indices 1 and 2 are preselected.
     */
    private void load(List<String> strings) {

        List<String> noNet = new ArrayList<>();
        arrTag.addAll(strings);

        // keep selected tags that the server did not return
        for (int i = 0; i < lsTgs.size(); i++) {
            int ind = arrTag.indexOf(lsTgs.get(i));
            Log.i("arrTag3435", "ind " + ind);
            if (ind == -1) {
                noNet.add(lsTgs.get(i));
            }
        }

        if (!noNet.isEmpty()) {
            arrTag.addAll(noNet);
        }
        // The listener keeps this array, so the index a chip reports maps straight back to its
        // label.
        String[] chips = arrTag.toArray(new String[arrTag.size()]);
        new ChipCloud.Configure()
                .chipCloud(chipCloud)
                .labels(chips)
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        Log.i("chiptop_type", "" + index);
                        if (isUpdate) {
                            listenerTags.check(chips[index]);
                        }
                    }

                    @Override
                    public void chipDeselected(int index) {
                        if (isUpdate) {
                            listenerTags.uncheck(chips[index]);
                        }
                        Log.i("chip_topted ", "" + index);
                    }
                })
                .build();

        if (lsTgs.isEmpty()) {
            isUpdate = true;
        }

        // preselect the chips of the current tags without notifying the listener
        for (int i = 0; i < lsTgs.size(); i++) {
            int ind = arrTag.indexOf(lsTgs.get(i));
            if (ind != -1) {
                chipCloud.setSelectedChip(ind);
            }
        }

        // From here on, taps on chips are forwarded as check or uncheck.
        isUpdate = true;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean handled = false;

        if (i == EditorInfo.IME_ACTION_SEARCH) {
            Log.i("IME_ACTION_SEARCH", "onEditorAction: ");
            handled = true;
        } else if (i == EditorInfo.IME_ACTION_GO) {
            Log.i("IME_ACTION_GO", "onEditorAction: ");
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, because it shows whether a text field was focused when
        // the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            // The touch may have cleared the focus; then no field is left to hide the keyboard for.
            if (w == null) return ret;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This turns raw screen coordinates into the parent's coordinate space, to match
            // getLeft and getRight. Example: left 10, screen x 50, raw x 40 gives 40 + 10 - 50 =
            // 0, which is below 10, so the touch is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // hide the keyboard when touching outside the focused field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                // The keyboard is hidden only when the finger is lifted, not on every move.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                editText.clearFocus();
            }

        }
        return ret;
    }


    private OkHttpClient.Builder httpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request made through this client gets the User-Agent header, including the tag
        // request in reloadData.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder1 = request.newBuilder().addHeader("User-Agent", userAgent);
            return chain.proceed(builder1.build());
        });

        return builder;
    }

    private void reloadData() {
        ScalarService service = retrofit.create(ScalarService.class);
        Log.i("ScalarService", "reloadData: https://tags-api.example/api/tags?d=bip");
        // Passing a full URL makes the request ignore the base URL. The device preference value is
        // appended as the d query parameter.
        service.getStringResponse("https://tags-api.example/api/tags?d=" + helper.getPreference("device")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any status other than 200 shows an AlertPop with the response body and the code
                // 500, and no chips are built.
                if (response.code() != 200) {
                    new AlertPop(activity, response.body(), 500).show();
                } else {
                    List<String> srichValNoNet = new ArrayList<>();

                    if (response.isSuccessful()) {

                        String result = response.body();
                        Log.i("Sca567ce", "1233e: " + result);
                        Gson gson = new Gson();

                        try {
                            JSONArray jsonArray = new JSONArray(result);

                            Log.i("jsonArrayew", "1233e: " + jsonArray.length());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is read as a string, whatever JSON type it
                                // holds.
                                srichValNoNet.add(jsonArray.getString(i));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        load(srichValNoNet);
                    } else {
                        new AlertPop(activity, activity.getResources().getString(R.string.no_data_error), -102).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
