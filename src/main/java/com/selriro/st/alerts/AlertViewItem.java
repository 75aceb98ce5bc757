/*
 * Shows one catalogue item in a full-screen dialog: thumbnail, author, counters, tags, an ad
 * banner, and buttons to download it or mark it as a favourite. The "device" preference read in
 * the constructor picks the download path. For "bip" and "cor" it runs a .bin download, plus a
 * thumbnail task when helper.isExistMiFit() is true, and waits for both to report done. For
 * "stratos" and "verge" it starts a wfz transfer over the given BluetoothChatService, and
 * isLoading locks that path until resetDownloadButton or onDisconnect clears it. Favourite toggles
 * go through Retrofit with a custom User-Agent, and favChangeListener hears about a change only
 * when the dialog closes. The public methods touch views bound in onCreate, so they need the
 * dialog to have been created first.
 */
package com.selriro.st.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.BluetoothConnect.BluetoothChatService;
import com.selriro.st.BluetoothConnect.DownloadBipFile;
import com.selriro.st.BluetoothConnect.ImageTask;
import com.selriro.st.BluetoothConnect.ListenerTags;
import com.selriro.st.BluetoothConnect.MyChangeFavListener;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.BluetoothConnect.MyListenerSendPath;
import com.selriro.st.BluetoothConnect.TaskDowloadWFZ;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.selriro.st.TransferActivity;
import com.selriro.st.utilities.Item;
import com.selriro.st.obj.ScalarService;
import com.selriro.st.utilities.LocaleManager;
import com.selriro.st.utilities.OnSwipeTouchListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Uses a no-title-bar theme. The Bluetooth service and the three listeners come from the caller
 * and are kept for the dialog's lifetime.
 */
public class AlertViewItem extends Dialog {

    private ImageView tvImg;

    private Button download;
    private Button btnClose;
    private Item item;
    private String device;
    private BluetoothChatService mChatService = null;
    public static LocaleManager localeManager;
    private ProgressBar bar;
    private Activity activity;
    private Resources resources;
    private boolean isCircle;
    /**
     * Record which of the two bip/cor downloads has reported success. The success dialog opens
     * when the second of them arrives.
     */
    private boolean binSaved = false, imageSaved = false;
    /**
     * Tag labels picked in the chip cloud, in the order they were picked. Each new AlertTags
     * dialog receives this whole list, not just the latest chip.
     */
    private List<String> resultTag;
    private MyChangeFavListener favChangeListener;
    private ListenerTags listenerTags;
    private PrefHelper helper;
    private ImageView bt_Favor;
    private TextView bt_text_favor, bt_change_dev;
    private Button btRate;
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    /**
     * Set on the first successful favourite response.
     */
    private boolean isChechServer = false;
    private boolean isAdded = false;
    private MyListenerSendPath myListenerSendPath;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Favourite state when the dialog opened. The close icon and back compare the current state
     * against it, so toggling twice before closing reports nothing.
     */
    private boolean byStartFav;
    private String userAgent;
    private Button bt_fav_view;
    private GBApplication app;

    public AlertViewItem(Activity activity, Item item, BluetoothChatService connectedObj, MyChangeFavListener favChangeListener, MyListenerSendPath myListenerSendPath, ListenerTags listenerTags) {
        super(activity, R.style.AppThemeNoBar);
        app = GBApplication.getInstance();
        // Only the prefix here; the stored version is appended further down in the constructor.
        userAgent = "AWapp";
        helper = new PrefHelper(activity);
        this.activity = activity;
        resources = activity.getResources();
        this.favChangeListener = favChangeListener;
        this.item = item;
        this.byStartFav = item.getInfav();
        this.mChatService = connectedObj;
        device = helper.getPreference("device");
        // Only these two values get a circular thumbnail in loadIMG; every other device shows the
        // image as loaded.
        isCircle = device.equals("verge") || device.equals("stratos");

        Log.i("AlertViewI_LANG", resources.getString(R.string.lang));

        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
        this.myListenerSendPath = myListenerSendPath;
        this.listenerTags = listenerTags;
        resultTag = new ArrayList<>();
        // The User-Agent becomes "AWapp" followed by the stored version. httpClientBuilder() sends
        // it on every request.
        userAgent += helper.getVer();
        // Initialised here so the banner request made in onCreate has the SDK ready.
        MobileAds.initialize(this.activity, idProjAds);


    }

    private static final String idProjAds = "ca-app-pub-0000000000000000~0000000000";
    private AdView mAdView;
    private AdRequest adRequest;
    /**
     * True from setLoadingButton until resetDownloadButton or onDisconnect. Only the stratos/verge
     * download path checks it.
     */
    private boolean isLoading = false;
    /**
     * Set while a favourite request is in flight, so repeated taps on the favourite button send no
     * second request.
     */
    private boolean inProgressFavor = false;
    /**
     * Target that isConnectedToServer tries to reach.
     */
    private String url = "https://google.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ARGB colour whose first byte is the alpha, so the window dims the screen behind it
        // rather than covering it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));
        // Keeps the screen awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alert_item_preview);
        View viewC = findViewById(R.id.insert_card);
        View include = viewC.findViewById(R.id.include);
        bt_fav_view = findViewById(R.id.button12);
        mAdView = findViewById(R.id.adView2);
        ImageView imageView56 = findViewById(R.id.imageView56);
        // The icon is tinted with the accent colour when app.isConnected is true, and with the
        // light text colour otherwise.
        imageView56.setColorFilter(ContextCompat.getColor(activity, !app.isConnected ? R.color.text_light : R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Each banner callback is passed to logAdEvent with a label naming the event. The error
        // code is appended for a failed load.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logAdEvent("finishes loading");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logAdEvent("onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdOpened() {
                logAdEvent("onAdOpened ");
            }

            @Override
            public void onAdLeftApplication() {
                logAdEvent("onAdLeftApplication ");
            }

            @Override
            public void onAdClosed() {
                logAdEvent("onAdClosed ");
            }
        });
        // The close icon reports a favourite change only when the state differs from byStartFav,
        // the same check as onBackPressed.
        findViewById(R.id.imageView13).setOnClickListener(view -> {
            if (item.getInfav() != byStartFav) {
                favChangeListener.click(item.getInfav(), item.getId());
            }
            dismiss();
        });

        if (item != null) {
            isLoading = false;
            TextView name = viewC.findViewById(R.id.textView31);
            TextView mini_text = findViewById(R.id.textView27);
            TextView description = viewC.findViewById(R.id.textView33);
            download = viewC.findViewById(R.id.button4);
            bar = findViewById(R.id.progressBar2_);
            tvImg = include.findViewById(R.id.imageView6);
            TextView likes = include.findViewById(R.id.textView8);
            bt_Favor = include.findViewById(R.id.imageView7);
            TextView bt_dowload = include.findViewById(R.id.textView6);
            bt_text_favor = include.findViewById(R.id.button12);
            TextView bt_views = include.findViewById(R.id.textView9);
            TextView bt_info = include.findViewById(R.id.textView10);
            ImageView bt_star = include.findViewById(R.id.imageView10);
            ChipCloud chipCloud = viewC.findViewById(R.id.chip_cloud);

            // The info label, the extra star and the progress bar start hidden; setLoadingButton
            // shows the bar later.
            bt_info.setVisibility(View.INVISIBLE);
            bt_star.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.INVISIBLE);

            name.setText(" " + item.getAuthor());
            description.setText(item.getDescription());
            bt_views.setText(item.getViews());
            bt_dowload.setText(item.getDownloads());
            likes.setText(item.getFavourites() + "");
            List<String> tags = item.getTags();
            mini_text.setText(item.getName());

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bt_star.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bt_star.setLayoutParams(layoutParams);

            final int img1;
            // Yellow star when the item is already a favourite, plain star otherwise.
            // toggleFavourite repeats this choice after each server answer.
            img1 = item.getInfav() ? R.drawable.ic_action_start_yellow : R.drawable.ic_action_star;
            bt_Favor.setImageResource(img1);


            // Only a right swipe acts. It dismisses directly, without the byStartFav comparison
            // used by the close icon and back.
            viewC.setOnTouchListener(new OnSwipeTouchListener(activity) {
                @Override
                public void onSwipeTop() {
                }

                @Override
                public void onSwipeRight() {
                    Log.i("OnSwipeTouchListener", "onSwipeRight: ");
                    dismiss();

                }

                @Override
                public void onSwipeLeft() {
                    Log.i("OnSwipeTouchListener", "onSwipeLeft: ");
                }

                @Override
                public void onSwipeBottom() {
                }

            });


            // Sets the button text from the current state before the click listener is attached.
            reloadButtonFav();
            bt_fav_view.setOnClickListener((View view) -> {
                Log.i("bt_Favor", "click: ");
                // A uid of "anonym" gets a registration prompt instead of a server request.
                if (!helper.getPreference("uid").equals("anonym")) {
                    if (!inProgressFavor) {

                        toggleFavourite();
                    }

                } else {
                    new AlertPop(activity, activity.getResources().getString(R.string.msg_registr_site), -101).show();
                }


            });

            loadIMG();

            // The array gives chip callbacks an index-to-label lookup; index i is the i-th tag
            // from item.getTags().
            String[] tagLabels = tags.toArray(new String[tags.size()]);

            new ChipCloud.Configure()
                    .chipCloud(chipCloud)
                    .labels(tagLabels)
                    .chipListener(new ChipListener() {
                        @Override
                        public void chipSelected(int i) {
                            Log.i("arrTag_", i + "");
                            // Selecting a chip appends its label, notifies listenerTags, and opens
                            // a fresh AlertTags holding every label picked so far.
                            resultTag.add(tagLabels[i]);
                            listenerTags.check(tagLabels[i]);
                            AlertTags alertTags = new AlertTags(activity, resultTag, listenerTags);
                            alertTags.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
                            alertTags.show();
                        }

                        @Override
                        public void chipDeselected(int i) {
                            listenerTags.uncheck(tagLabels[i]);
                            // Removes the first match only, and only if the label is present, so
                            // deselecting a chip that was never recorded leaves the list
                            // unchanged.
                            if (resultTag.indexOf(tagLabels[i]) != -1) {
                                resultTag.remove(tagLabels[i]);
                            }
                            Log.i("arrTag_uncheck ", i + "");
                        }
                    })
                    .build();

            download.setOnClickListener(view -> {

                Log.i("downl3453", "onCreate: " + item.getDownloadUrls().size());
                // With more than one URL the user picks one in AlertChooseLink, and the chosen
                // index goes to tapBipCor. With exactly one, index 0 is used. With none, the tap
                // does nothing.
                if (device.equals("bip") || device.equals("cor")) {

                    if (item.getDownloadUrls().size() > 1) {
                        MyListener myListener5 = i -> {

                            Log.i("posddsd", "onCreate: " + i);
                            tapBipCor(i);

                        };

                        AlertChooseLink customDialog = new AlertChooseLink(activity, item, myListener5);
                        customDialog.show();

                    } else if (item.getDownloadUrls().size() == 1) {

                        tapBipCor(0);
                    }


                } else if (device.equals("stratos") || device.equals("verge")) {

                    // Result codes from the wfz task. -1 resets the button and opens
                    // AlertOpenStratos, -2 only resets it, and any other value leaves the loading
                    // state on.
                    MyListener myListener5 = i -> {
                        Log.i("MyListene34r", "result: " + i);
                        if (i == -1) {
                            resetDownloadButton();
                            AlertOpenStratos alertDialog = new AlertOpenStratos(activity);
                            alertDialog.show();
                        }
                        if (i == -2) {
                            resetDownloadButton();
                        }

                    };
                    // A wfz transfer already started blocks another until resetDownloadButton or
                    // onDisconnect clears isLoading.
                    if (!isLoading) {
                        if (item.getDownloadUrls().size() > 1) {
                            MyListener myListener6 = i -> {
                                Log.i("posddsd", "onCreate: " + i);
                                // The same fixed file name goes to the task whatever item or link
                                // was chosen.
                                TaskDowloadWFZ task = new TaskDowloadWFZ(activity, activity, "8bd173a09d688_25102018.wfz", item.getDownloadUrls().get(i), mChatService, myListener5, myListenerSendPath);
                                task.execute();
                                setLoadingButton();
                            };

                            new AlertChooseLink(activity, item, myListener6).show();

                        } else if (item.getDownloadUrls().size() == 1) {
                            Log.i("posddsd", "getDownloadUrls: " + item.getDownloadUrls().size());
                            // With a single URL the button switches to loading before the task
                            // starts; with several it switches only after a link is picked.
                            setLoadingButton();
                            TaskDowloadWFZ task = new TaskDowloadWFZ(activity, activity, "8bd173a09d688_25102018.wfz",
                                    item.getDownloadUrls().get(0),
                                    mChatService, myListener5, myListenerSendPath);
                            task.execute();


                        }
                    }

                }


            });
        }
        // Reports the view to the catalogue service each time the dialog is created; the answer is
        // only logged.
        setServerView();

        // The probe result is only logged; nothing in the dialog depends on it.
        Log.i("kljsd", "isConnectedToServer: " + isConnectedToServer());

    }

    /**
     * Public entry so code holding this dialog can switch the download button to its loading look.
     */
    public void setLoading() {

        setLoadingButton();
    }

    /**
     * Text follows item.getInfav(), so it must be called again after any change to that value.
     */
    private void reloadButtonFav() {
        if (item.getInfav()) {
            bt_fav_view.setText(activity.getResources().getString(R.string.remove_from_fav));
        } else {
            bt_fav_view.setText(activity.getResources().getString(R.string.add_favorities));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onSterre7", "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("onSterre7", "onStop: ");
    }

    /**
     * Both branches load getThumbNormal() into tvImg. Only the circular-device branch adds a
     * transform that crops the bitmap with createCircleBitmap.
     */
    private void loadIMG() {
        if (isCircle) {
            Ion.with(activity)
                    .load(item.getThumbNormal())
                    .withBitmap()
                    .transform(new Transform() {
                        @Override
                        public Bitmap transform(Bitmap b) {
                            // Inside this branch isCircle is always true, so every loaded bitmap
                            // is cropped.
                            b = isCircle ? createCircleBitmap(b) : b;
                            return b;
                        }

                        @Override
                        public String key() {
                            return null;
                        }
                    })
                    .intoImageView(tvImg);
        } else {
            Ion.with(activity)
                    .load(item.getThumbNormal())
                    .withBitmap()
                    .intoImageView(tvImg);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("change98", "onBackPressed: " + item.getInfav() + "  " + byStartFav);
        // Reports the change before the dialog closes, so the listener sees the final state paired
        // with the item id.
        if (item.getInfav() != byStartFav) {
            favChangeListener.click(item.getInfav(), item.getId());
        }
        super.onBackPressed();
    }


    /**
     * Returns true only if connect() returns without throwing within the 2000 ms connect timeout;
     * any exception gives false. Nothing is read from the connection.
     */
    private boolean isConnectedToServer() {
        try {
            URL url = new URL(this.url);


            URLConnection connection = url.openConnection();
            int timeout = 2000;
            connection.setConnectTimeout(timeout);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * setActivated changes only the activated state that drawables react to; the button still
     * takes clicks. The download handler therefore relies on isLoading to block a second wfz
     * transfer.
     */
    private void setLoadingButton() {
        download.setBackgroundResource(R.drawable.butt_download_invers);
        download.setText(activity.getResources().getString(R.string.download));
        bar.setVisibility(View.VISIBLE);
        bar.setElevation(20);
        isLoading = true;
        download.setActivated(false);
    }

    /**
     * Draws a filled circle, then the bitmap with SRC_IN, which keeps source pixels only where the
     * circle is opaque. For 200x100 the centre is (100,50) and the radius is max(100,50)=100, so
     * the full height shows and the four corners become transparent. A square of side 200 gets an
     * exact inscribed circle.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmapimg) {
        Bitmap output = Bitmap.createBitmap(bitmapimg.getWidth(),
                bitmapimg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapimg.getWidth(),
                bitmapimg.getHeight());

        paint.setAntiAlias(true);

        int x = bitmapimg.getWidth() / 2;
        int y = bitmapimg.getHeight() / 2;
        canvas.drawCircle(x, y, Math.max(x, y), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapimg, rect, rect, paint);
        return output;
    }


    /**
     * Dims the button, derives file names from the thumbnail URL, and starts the downloads. The
     * shared flags decide when the success dialog appears.
     */
    private void tapBipCor(int i) {
        download.setActivated(false);
        download.setAlpha(0.5f);
        URL url = null;
        try {
            url = new URL(item.getThumbNormal());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // If getFilenameFromURL returns "face.png", myfile becomes "face" and the bin is saved as
        // "face.bin", while the thumbnail keeps "face.png".
        String myfile = TransferActivity.getFilenameFromURL(url).replace(".png", "").replace(".gif", "");
        String myurlImage = TransferActivity.getFilenameFromURL(url);

        // Result codes: 1 means the bin was saved, 2 means the image was saved, -1 is only logged.
        // Every call re-enables the button and restores full opacity, whatever the result.
        MyListener onTaskDone = i1 -> {
            download.setActivated(true);
            download.setAlpha(1f);
            Log.i("MyListener", "click: " + i1);
            if (i1 == 1) {
                binSaved = true;
                if (imageSaved) {
                    // Posts the dialog to the activity's UI thread.
                    activity.runOnUiThread(() -> {
                        // When the bin finishes second, the dialog opens only if the stored device
                        // is "bip". When the image finishes second, it opens for any device.
                        if (helper.getPreference("device").equals("bip")) {
                            AlertGoMyFit alertGoMyFit = new AlertGoMyFit(activity);
                            alertGoMyFit.show();
                        }
                    });
                    Log.i("MyListener", "good: ");
                }
            }
            if (i1 == 2) {
                imageSaved = true;
                if (binSaved) {
                    activity.runOnUiThread(() -> {
                        AlertGoMyFit alertGoMyFit = new AlertGoMyFit(activity);
                        alertGoMyFit.show();
                    });
                    Log.i("MyListener", "good: ");
                }
            }
            if (i1 == -1) {
                Log.i("Not connected", "tapBipCor: ");
            }
        };

        // Both tasks run in parallel and may finish in either order, which is why each result
        // checks the other flag.
        if (helper.isExistMiFit()) {
            ImageTask imageTask = new ImageTask(activity, myfile, myurlImage, item.getThumbNormal(), onTaskDone);
            imageTask.execute();
            DownloadBipFile task = new DownloadBipFile(activity, myfile + ".bin", item.getDownloadUrls().get(i), onTaskDone);
            task.execute();
        } else {
            // Marked saved in advance so the bin result alone completes the pair.
            imageSaved = true;
            DownloadBipFile task = new DownloadBipFile(activity, myfile + ".bin", item.getDownloadUrls().get(i), onTaskDone);
            task.execute();
        }

    }

    private void setServerView() {
        // A new Retrofit instance and client are built on each call, each carrying the User-Agent
        // interceptor.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder().build())
                .baseUrl("https://catalog.example/api/")
                .build();
        ScalarService scalarService = retrofit.create(ScalarService.class);
        scalarService
                .getStringResponse(
                        "https://catalog.example/api/view?d=" + device + "&wfid="+ item.getId()
                )
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        Log.i("dsdfs", response.isSuccessful() + "");


                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });

    }

    /**
     * Returns a fresh builder whose interceptor adds the User-Agent header to every request built
     * from it.
     */
    private OkHttpClient.Builder httpClientBuilder() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            Request request = original.newBuilder()
                    .addHeader("User-Agent", userAgent)
                    .build();
            return chain.proceed(request);
        });
        return httpClient;
    }

    /**
     * Does nothing unless a wfz transfer set isLoading. Otherwise it restores the normal
     * background, text and hidden bar.
     */
    public void resetDownloadButton() {
        Log.i("onCklieker", "Good: " + isLoading);
        if (isLoading) {
            isLoading = false;
            download.setBackgroundResource(R.drawable.button_download);
            download.setActivated(true);
            download.setText(activity.getResources().getString(R.string.download));
            bar.setVisibility(View.INVISIBLE);
        }
    }

    public void onConnected() {
        Toast.makeText(activity, activity.getResources().getString(R.string.connect), Toast.LENGTH_LONG).show();
    }

    /**
     * Same reset as resetDownloadButton, triggered by a disconnect.
     */
    public void onDisconnect() {
        // Clears only the loading state; the connection state shown in onCreate is not refreshed.
        Log.i("onDisconnect", "Good: ");
        if (isLoading) {
            isLoading = false;
            download.setBackgroundResource(R.drawable.button_download);
            download.setActivated(true);
            download.setText(activity.getResources().getString(R.string.download));
            bar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sends "del" when the item is currently a favourite and "add" otherwise. The local state then
     * follows the server's answer, not the tap.
     */
    private void toggleFavourite() {
        inProgressFavor = true;
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder().build())
                .baseUrl("https://catalog.example/api/")
                .build();
        ScalarService scalarService = retrofit.create(ScalarService.class);

        // Read again on each call, so a login made after the dialog opened is used.
        final String uid = helper.getPreference("uid");
        scalarService
                .getStringResponse(
                        "https://catalog.example/api/fav?act=" + (item.getInfav() ? "del" : "add") + "&uid=" + uid+ "&d="+device+ "&wfid="+ item.getId()
                ).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i("dsdfs", response.isSuccessful() + "");
                // An error status has no body: it ends like a failed request.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.i("dsdfs3", response.body());
                isChechServer = true;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    // getString throws JSONException when "ok" is missing, and the catch below
                    // then skips every state update.
                    String str = jsonObject.getString("ok");
                    Log.i("notexist3", str);
                    // "exist" and "added" both mean the item is now a favourite; any other value
                    // is treated as removed.
                    if (str.equals("exist") || str.equals("added")) {
                        isAdded = true;
                        bt_Favor.setImageResource(R.drawable.ic_action_star);
                        Toast.makeText(activity, activity.getResources().getString(R.string.face_added), Toast.LENGTH_LONG).show();
                    } else {
                        isAdded = false;
                        Toast.makeText(activity, activity.getResources().getString(R.string.face_removed), Toast.LENGTH_LONG).show();
                    }

                    // Writing the answer into item lets close and back compare it against
                    // byStartFav. reloadButtonFav then updates the button text to match.
                    item.setInfav(isAdded);
                    int img1 = item.getInfav() ? R.drawable.ic_action_start_yellow : R.drawable.ic_action_star;
                    Log.i("getInfav", item.getInfav() + " " + isAdded);
                    bt_Favor.setImageResource(img1);
                    reloadButtonFav();
                    inProgressFavor = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Clears the in-flight flag so the button can send again. The favourite state is
                // left as it was.
                inProgressFavor = false;
                Log.i("Throwables8", "onFailure: " + t);
            }

        });
    }

    /**
     * Puts the given text straight into the download button, for example progress reported during
     * a transfer. It needs onCreate to have bound the button.
     */
    public void setProgres(String str) {
        Log.i("setProgres ", str);
        download.setText(str);
    }


    /**
     * Sends a "select_content" event whose item_id is "ads_banner" and whose content_type is the
     * event label, and also writes the label to the Fabric logger.
     */
    private void logAdEvent(String str) {


        final Bundle bundle = new Bundle();
        bundle.putString("item_id", "ads_banner");
        bundle.putString("content_type", str);
        mFirebaseAnalytics.logEvent("select_content", bundle);
        Log.i("setAdsAnalistic", str);
        Fabric.getLogger().i("ads_banner", str);

    }


}
