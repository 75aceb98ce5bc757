/*
 * Runs the main list screen: it pages items in from a web API, lets the user switch listings from
 * the drawer, search, filter by tags, and send a chosen file to a connected device. Every listing
 * change follows the same order: reset page and total, clear listItems, then call reloadData,
 * which builds the query with load_url and appends the parsed items. The scroll listener calls
 * reloadData again for the next page, and isload keeps two fetches from overlapping. The
 * application object reports transport status through listenerActionTransport, which sets
 * isConnected, and the send path reads that flag before it compresses and sends a file.
 */
package com.selriro.st;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selriro.st.ktln.GBApplication;
import com.selriro.st.BluetoothConnect.BluetoothChatService;
import com.selriro.st.BluetoothConnect.FragmentListener;
import com.selriro.st.BluetoothConnect.ListenerFilter;
import com.selriro.st.BluetoothConnect.ListenerTags;
import com.selriro.st.BluetoothConnect.MyChangeFavListener;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.BluetoothConnect.MyListenerSendPath;
import com.selriro.st.amodel_bottom.AlertExit;
import com.selriro.st.alerts.AlertFindDevice;
import com.selriro.st.alerts.AlertOpenStratos;
import com.selriro.st.alerts.AlertPop;
import com.selriro.st.alerts.AlertProfile;
import com.selriro.st.alerts.AlertRemoveFace;
import com.selriro.st.alerts.AlertViewItem;
import com.selriro.st.obj.Countries;
import com.selriro.st.utilities.FaceItem;
import com.selriro.st.utilities.Item;
import com.selriro.st.obj.ScalarService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.normezo.watch.transport.DataBundle;
import com.litesuits.common.io.stream.ByteArrayOutputStream;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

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

public class MenuActivity extends AppCompatActivity   implements NavigationView.OnNavigationItemSelectedListener, TextView.OnEditorActionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * True from the moment reloadData starts a request until the response or failure arrives. The
     * scroll listener and onRefresh check it so that a second request does not start while one is
     * in flight.
     */
    private boolean isload = false;
    private ProgressBar bar;
    private List<Item> listItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private Parcelable recyclerViewState;
    private DataAdapter dataAdapter;
    private Retrofit retrofit;
    /**
     * The last page number requested. load_url adds one before it builds each URL, so after a
     * reset to 0 the first request asks for page 1.
     */
    private int page = 0;
    private ImageView btProfile;
    private String url;
    private String device;
    private boolean isConnected = false;
    /**
     * Base URL given to Retrofit. load_url builds full URLs of its own for each request.
     */
    private String search_url="https://selriro.com/api/";
    /**
     * Becomes "AWapp " plus the app version in onCreate. The OkHttp interceptor reads it each time
     * a request is made.
     */
    private String userAgent = "AWapp";
    /**
     * Tags chosen in the filter panel, with no duplicates. load_url sends them as a comma-joined
     * tags parameter whenever the list is not empty.
     */
    private List<String> resultTag = new ArrayList();
    private ListenerFilter listenerFilter;
    private AlertViewItem alertViewItem;
    private NavigationView navigationView;
    private EditText editText;
    private RecyclerViewClickListener mListener;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private String mConnectedDeviceName = null;
    private TextView tvtest;
    /**
     * True only when the stored device value is one of two listed in onCreate. It is passed to
     * DataAdapter.
     */
    private boolean isCircle = false;
    /**
     * Total item count the server reports for the current query. A value of 0 means "unknown,
     * start over": reloadData clears the list, and the scroll listener never asks for more.
     */
    private int total = 0;
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final String Key_Position = "pos_save";
    private static final String Key_URL = "url_save";
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    private static final String mifitFacePath = "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/";
    private AlertFindDevice alertFindDevice;
    private ArrayAdapter<String> mConversationArrayAdapter;
    private StringBuffer mOutStringBuffer;
    private PrefHelper helper;
    private boolean isDownload= false;
    private TextView tv_filter;
    /**
     * Whether the filter panel fragment is showing. toggleFilter flips it, closeFilter clears it,
     * and setMargin reads it.
     */
    private boolean isOpen;
    /**
     * Current listing, one of "Fresh", "Top", "Random" or "Favorites". load_url switches on it to
     * pick the query parameters, and the filter panel is blocked while it is "Favorites".
     */
    private  String filter;
    private ImageView bt_tag;
    private boolean isSearch = false;
    private List<String> ls_tags = new ArrayList<>();
    /**
     * Sort key for the Top listing. load_url turns "update" or "id" into "downloads" before
     * sending it.
     */
    private String sort_by="update";
    private String top_type="month";
    private int height;
    private FrameLayout frameLayout;
    private View viewRec;
    /**
     * Sort key for the Fresh listing. clickOrder sets it from arrOrder, and the filter apply step
     * resets it to "id".
     */
    private String order = "id";
    private Parcelable savedRecyclerLayoutState;
    private static final String BUNDLE_RECYCLER_LAYOUT = "recycler_layout";
    private  static   String LIST_STATE="list_state"; //Переменная для onSaveInstanceState Для сохранения при повороте экрана
    private SearchFragment fragment;
    private String[] arTagsStatic;
    private GBApplication app;
    private String[] arrOrder;
    private String lang_code;
    private SwipeRefreshLayout swipeRefreshLayout;

    private InterstitialAd mInterstitialAd;
    /**
     * Set only when the banner fails with error code 3 (AdRequest.ERROR_CODE_NO_FILL). Every other
     * banner event clears it. sendActionWithDataAndCallback shows the interstitial only while it
     * is true.
     */
    private boolean isFailsBanner = false;

    private AdRequest adRequest;
    private static final String adsRelease = "YOUR_BANNER_AD_UNIT_ID";
    private static final String adsTest = "YOUR_TEST_AD_UNIT_ID";

    private ImageView btMenu;
    /**
     * Last height of the filter panel. setMargin uses it to push the list down, so that the list
     * sits below the panel.
     */
    private int filterHeight = 0;
    private Item item;
    private Item item_temp;
    private int pos;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen and wires its listeners. The Retrofit client, preferences and device
        // value must exist before any reloadData call. The adapter is created last, with the
        // restored list or an empty one, and a first fetch starts only when there is no saved
        // state.
        super.onCreate(savedInstanceState);
        app = GBApplication.getInstance();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The scalars converter is added before Gson. Retrofit uses the first factory that accepts
        // a type, so String responses come back as raw text, and reloadData parses them itself.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(search_url)
                .build();

        helper = new PrefHelper(this);
        device = helper.getPreference("device");
        // The device preference must be non-null here, since equals is called on it.
        isCircle=device.equals("verge")||device.equals("stratos");
        // The interceptor reads userAgent when each request is made, so this append still reaches
        // every request even though the client was built above.
        userAgent=userAgent+" "+helper.getVer(); //set user agent
        setContentView(R.layout.activity_menu_feed);

        viewRec = findViewById(R.id.rec_incl_s);
        recyclerView = (RecyclerView) findViewById(R.id.lscards);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        arTagsStatic = new Countries().getTags(); //get array tags
        bar = (ProgressBar)findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.rec_incl_s);
        btMenu  = findViewById(R.id.imageView18);
        btProfile  = findViewById(R.id.imageView19);
        bar.setVisibility(View.INVISIBLE);
        arrOrder = getResources().getStringArray(R.array.order_id);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdView mAdView = findViewById(R.id.adView);
        editText = findViewById(R.id.editText3);
        frameLayout = findViewById(R.id.frameLayout2);
        ImageView bt_filter = findViewById(R.id.imageView20);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        editText.setOnEditorActionListener(this);

        Log.i("mBluetoothAdapter","23: "+recyclerView);
        Log.i("mBluetoothAdapter","23: "+viewRec);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A missing adapter is only logged. A disabled one triggers the system enable request with
        // code STATE_BLUETOOTH, which is already 111 here because field initializers run before
        // onCreate.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(defaultAdapter==null){
            Log.i("mBluetoothAdapter","null: ");
        }else if(!defaultAdapter.isEnabled()){
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),STATE_BLUETOOTH );
        }

        // setMargin changes layout params, which triggers another layout pass. filterHeight holds
        // the last height, so the margin is reapplied only when the panel height actually changes.
        frameLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("frameLa23ut", "onCreate: "+v.getHeight());
                int h = v.getHeight();
                if(h != filterHeight){
                    filterHeight = h;
                    setMargin();
                }
            }
        });

        // The banner and the interstitial each get their own AdRequest and start loading at once,
        // so the interstitial can be ready by the time a file is sent.
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);

        // The screen starts on the Fresh listing. The first reloadData below depends on this value
        // being set before load_url runs.
        filter = "Fresh";

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        tv_filter = findViewById(R.id.textView11);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Shows the app version in the drawer header.
        tvVer = navigationView.getHeaderView(0).findViewById(R.id.textView62);
        tvVer.setText(helper.getVer());

        Log.i("devicese","onCreate: "+device);

        // The menu button opens the drawer from the start edge, the same drawer the toggle
        // controls.
        btMenu.setOnClickListener(v->drawer.openDrawer(GravityCompat.START));

        Log.i("devicese","onCreate: "+recyclerView);
        recyclerView.setHasFixedSize(true);

        // Transport status from App. Code 1 marks the link connected and closes the search dialog.
        // Code 2 changes nothing. Any other code marks the link lost and opens AlertFindDevice,
        // unless the one it keeps is still showing.
        listenerActionTransport = (i) -> {
            Log.i("list35tn45ort",i+"");
            if(i==1){
                Log.i("alertFindDevice","dismis: ");
                isConnected = true;
                runOnUiThread(()->{
                    if(alertFindDevice!=null&&alertFindDevice.isShowing()){
                        alertFindDevice.dismiss();
                    }
                        // Lets an open item dialog update its own state once the link is up.
                        if(alertViewItem!=null&&alertViewItem.isShowing()){
                            alertViewItem.onConnected();
                        }

                });

            } else if(i!=2) {
                isConnected = false;
                runOnUiThread(() -> {
                    if(alertFindDevice==null||!alertFindDevice.isShowing()){
                        alertFindDevice = new AlertFindDevice(this);
                        alertFindDevice.show();
                    }
                    // A lost link puts the item dialog's download button back to its idle state,
                    // so the user can try again after reconnecting.
                    if (alertViewItem != null && alertViewItem.isShowing()) {
                        alertViewItem.resetDownloadButton();
                    }
                });
            }
        };

        // Registers the status callback with the application object. From then on, transport
        // events reach this activity.
        app.setListener(listenerActionTransport);

        // Tag callbacks from the item dialog. Only the String overloads do anything: check adds a
        // tag unless it is already there, and uncheck removes it if present. For example, checking
        // "x" twice still leaves one "x".
        ListenerTags tags = new ListenerTags() {
            @Override
            public void check(int pos) {}

            @Override
            public void uncheck(int pos) {}

            @Override
            public void check(String pos) {
                int result  = resultTag.indexOf(pos);
                Log.i("resultTag23","check: "+pos+" "+result);
                if(result==-1){
                    resultTag.add(pos);
                }
            }

            @Override
            public void uncheck(String pos) {
                    int result  = resultTag.indexOf(pos);
                    Log.i("resultTag23","uncheck: "+pos+" "+result);
                    if(result!=-1) {
                        resultTag.remove(result);
                    }
            }

            @Override
            public void apply() {
                closeFilter();
                tv_filter.setText(getResources().getString(R.string.result));
                filter = "Fresh";
                order="id";
                Log.i("dfsfwe","apply: "+resultTag.size());
                isSearch = true;
                listItems.clear();
                dataAdapter.notifyDataSetChanged();
                isload = false;
                page = 0;
                total = 0;
                if(alertViewItem!=null&&alertViewItem.isShowing()){
                    alertViewItem.dismiss();
                }
                reloadData();

               for(int i=0;i<navigationView.getMenu().size();i++){
                   navigationView.getMenu().getItem(i).setChecked(false);
               }
            }
        };

        // Callbacks from the filter panel fragment. Each one changes a single query field, then
        // clears the list and resets page and total, so that reloadData fetches the first page
        // under the new setting.
        fragmentListener = new FragmentListener() {
            @Override
            public void lang(String pos) {
                lang_code = pos;
                isSearch = true;
                listItems.clear();
                isload = false;
                page = 0;
                dataAdapter.notifyDataSetChanged();
                total = 0;
                reloadData();

            }

            @Override
            public void refresh() {
                isSearch = true;
                listItems.clear();
                dataAdapter.notifyDataSetChanged();
                isload = false;
                page = 0;
                total = 0;
                reloadData();
            }

            @Override
            public void clickOrder(int pos) {
                Log.i("fragmentListener",pos+"");
                helper.setPreference("order",""+pos);
                order =   arrOrder[pos];
                Log.i("fragmennerFresh",pos+" "+order);
                isSearch = true;
                listItems.clear();
                dataAdapter.notifyDataSetChanged();
                isload = false;
                page = 0;
                total = 0;
                reloadData();
            }

            @Override
            public void sort_by(String pos) {
                Log.i("sort_by",""+pos);
                sort_by = pos;
                isSearch = true;
                listItems.clear();
                dataAdapter.notifyDataSetChanged();

                page = 0;
                total = 0;
                reloadData();
            }

            @Override
            public void top_type(String pos) {
                Log.i("top_type3",""+pos);
                top_type = pos;
                isSearch = true;
                listItems.clear();
                dataAdapter.notifyDataSetChanged();

                page = 0;
                total = 0;
                reloadData();
            }



        };

        // The profile button and the settings menu item both open the same AlertProfile dialog.
        btProfile.setOnClickListener(v->new AlertProfile(this).show());

        // The text label and the filter icon both toggle the panel, and neither does anything on
        // the Favorites listing.
        tv_filter.setOnClickListener(v->{
            if(!filter.equals("Favorites")) {
                toggleFilter();
            }
        });

        bt_filter.setOnClickListener(v->{
            if(!filter.equals("Favorites")) {
                toggleFilter();
            }
        });

        // Called by the item dialog with a file Uri. The Uri's path must point at a readable local
        // file, because compress and File both use getPath. If the transport is unavailable, only
        // a popup is shown and the code goes on. The file is compressed and sent only while
        // isConnected is true; otherwise the search dialog opens.
        myListenerSendPath = (i,s)->{
            uriFile=null;
            uriFile = s;
            editText.setText("");
            Log.i("transporterSend",app.isConnected+" "+app.getTransporterClassic().isTransportServiceConnected());
            if(!app.getTransporterClassic().isAvailable()){
                new AlertPop(this,getResources().getString(R.string.not_found_watch),500).show();
            }
            if(isConnected) {
                try {
                    byte[] compressed = compress(s);
                    Log.i("transporterSend",compressed.length+"");
                    File file  = new File(s.getPath());
                    Log.i("transpogetNamefile",file.getName());
                    sendActionWithDataAndCallback(compressed,file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                if(alertFindDevice==null||!alertFindDevice.isShowing()){
                    alertFindDevice = new AlertFindDevice(this);
                    alertFindDevice.show();

                }
                alertViewItem.resetDownloadButton();
            }
            Log.i("connectDeviceSilent","onCreate: "+s.getPath());
            };

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logAdEvent("finishes loading");
                isFailsBanner = false;
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                logAdEvent("onAdFailedToLoad "+errorCode);
                // Only error code 3 marks the banner as failed. Other failure codes leave the flag
                // as it was.
                switch (errorCode){
                    case 3:
                        isFailsBanner = true;
                        break;
                }
            }
            @Override
            public void onAdOpened() {
                logAdEvent("onAdOpened ");
                isFailsBanner = false;
            }
            @Override
            public void onAdLeftApplication() { logAdEvent("onAdLeftApplication ");
                isFailsBanner = false;
            }
            @Override
            public void onAdClosed() {
                logAdEvent("onAdClosed ");
                isFailsBanner = false;
            }
        });

        // Called when an item's favorite state changes. Only on the Favorites listing, and only
        // when the item is unfavorited, is the first row with that id removed with a targeted
        // notify. On every other listing nothing changes.
        favChangeListener = (boolean is, String s)->{
            for(int i=0;i<listItems.size();i++){
                if(listItems.get(i).getId().equals(s)){
                    if(filter.equals("Favorites")) {
                        if(!is){
                            listItems.remove(i);
                            dataAdapter.notifyItemRemoved(i);
                        }
                    }
                    break;
                }
            }
        };



        // The scroll listener below casts the layout manager to LinearLayoutManager, so that is
        // the type set here.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // Row tap handler. It opens AlertViewItem only if no dialog is open, and the dismiss
        // listener clears the field so that the next tap can open one. It also empties the search
        // text and resets lang_code to "all", which affects the next load_url.
        mListener = (view, position)-> {
            pos = position;
              editText.setText("");
              lang_code = "all";
              item_temp = listItems.get(position);
                Log.i("getState mListener","Start "+pos++);
                if(alertViewItem==null) {
                    alertViewItem = null;
                    alertViewItem = new AlertViewItem(this, listItems.get(position), mChatService, favChangeListener, myListenerSendPath,tags);

                    alertViewItem.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alertViewItem.show();
                    alertViewItem.setOnDismissListener(dialog -> alertViewItem = null);
                }
            Log.i("kjhk","onClick: "+position);
        };

        // Logs the touch and returns false, so the EditText still handles the touch.
        editText.setOnTouchListener((v,e)->{
            Log.i("OnKeyListeners","onKey: "+e.getAction());
            return false;
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Fetches the next page when the last row is visible, more items exist and no
                // request is running. For example, with total 120 and 50 rows loaded, the last
                // visible index 49 gives 49+1 == 50, 120 > 50 and isload false, so page 2 is
                // requested.
                if ((lastVisibleItemPosition+1 == totalItemCount)&&total>totalItemCount&&!isload) {
                    reloadData();
                }
            }
        });




        // On recreation, the saved list feeds the new adapter with no network call. On a fresh
        // start, the empty list is shown and the first page is fetched.
        if (savedInstanceState != null)
        {
            // Восстанавливаем значение
            listItems = savedInstanceState.getParcelableArrayList(LIST_STATE);
            savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            dataAdapter = new DataAdapter(this, listItems,mListener,isCircle);
            recyclerView.setAdapter(dataAdapter);
        }else {
            dataAdapter = new DataAdapter(this, listItems,mListener,isCircle);
            recyclerView.setAdapter(dataAdapter);
            reloadData();
        }


    }

    TextView tvVer;
    /**
     * Opens or closes the filter panel in R.id.frameLayout2, each time with a new SearchFragment
     * that receives the listener and the current filter, sort_by and top_type. Closing replaces
     * the fragment and then hides it. Search text longer than one character forces the Fresh
     * listing first.
     */
    private void toggleFilter() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment =  new SearchFragment();
        FrameLayout ln = findViewById(R.id.frameLayout2);

        if(editText.getText().length()>1){
            filter = "Fresh";
        }

        Log.i("hideSearch: ",filter+" isSearch "+isSearch);
        fragment.setOnHeadlineSelectedListener(fragmentListener,filter,sort_by,top_type);
        if(!isOpen) {
            isOpen = true;
            ft.setCustomAnimations(
                    R.anim.slide_in_down_filter,
                    0);
            ft.replace(R.id.frameLayout2, fragment);
            ft.commit();
        }else {
            isOpen = false;
            ft.setCustomAnimations(
                    R.anim.slide_in_down_filter,
                    R.anim.slide_in_down_filter,
                    R.anim.slide_in_down_filter,
                    R.anim.slide_in_down_filter);
            ft.replace(R.id.frameLayout2, fragment);
            ft.hide(fragment).commit();
        }
        Log.i("hideSearch32","hideSearch: "+fragment);
    }

    /**
     * Does nothing when the panel is already closed. Otherwise it also clears the search text, so
     * the next load_url sends no search parameter.
     */
    private void closeFilter() {
        if(isOpen) {
            isOpen = false;
            editText.setText("");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = new SearchFragment();
            ft.setCustomAnimations(
                    R.anim.slide_in_down_filter,
                    R.anim.slide_in_down_filter,
                    R.anim.slide_in_down_filter,
                    R.anim.slide_in_down_filter);
            ft.replace(R.id.frameLayout2, fragment);
            ft.hide(fragment).commit();
        }
    }

    private FragmentListener fragmentListener;
    private MyListenerSendPath myListenerSendPath;
    private MyChangeFavListener favChangeListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sends an analytics SELECT_CONTENT event with item id "ads_banner", the banner unit constant
     * as the item name and the ad event text as the content type.
     */
    private void logAdEvent(String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"ads_banner" );
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, adsRelease);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        Log.i("setAdsAnalistic",name);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStart() {
        super.onStart();

        String info = helper.getPreference("info");
        String address = helper.getPreference("address");
        Log.i("infos4","onCreate: "+info);
        Log.i("infos4","onCreate: "+address);


        Log.i("onStart87","isCircle: "+isCircle);
        Log.i("onStart87","onStart: "+device);
        navigationView.getMenu().getItem(0).setChecked(true);
        hideItemRemove();
    }

    /**
     * Request code for the Bluetooth enable intent sent from onCreate.
     */
    private int STATE_BLUETOOTH = 111;

    /**
     * Keeps a single dialog: a new one is created only when none exists or the last one is no
     * longer showing.
     */
    private void showOpenStratos() {
        if(openStratos==null||!openStratos.isShowing()){
            openStratos = new AlertOpenStratos(this);
            openStratos.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("mChatService","onPause: ");

    }
    /**
     * The cast needs listItems to be an ArrayList. This holds both for the initial value and for
     * the list returned by getParcelableArrayList. The items must be Parcelable to go into the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){

        //Сохраняем состояние списка:
        super.onSaveInstanceState(savedInstanceState);
        // Сохранение состояния
        savedInstanceState.putParcelableArrayList(LIST_STATE, (ArrayList<? extends Parcelable>) listItems);
        // Сохранить состояние Recycler View
        savedInstanceState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());

        Log.i("11InstanceState","onSaveInstanceState: ");


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //Восстановление списка
        listItems = savedInstanceState.getParcelableArrayList(LIST_STATE);

        //дополнительно:
        savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
        Log.i("11InstanceState","onRestoreInstanceState: ");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("mChatService","onDestroy: ");
    }

    /**
     * Trims the cache through TransferActivity each time the screen stops. Any exception is
     * printed so that stopping cannot fail.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            TransferActivity.trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("mChatService","onStop: ");
    }



    private MyListener listenerActionTransport;
    private Uri uriFile;


    /**
     * Sends a "connect" bundle with a fixed string through the transport. onResume calls it each
     * time the screen comes back.
     */
    private void sendActionWithData() {
        Log.i("send56hData23", "sendActionWithData: ");
        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("connect", "world");
        app.getTransporterClassic().send("connect", dataBundle);
    }


    /**
     * Packs the gzip bytes and the file name into one bundle sent as "send_file". If the
     * interstitial is loaded and the banner failed, the interstitial shows first. The result
     * callback posts to the UI thread, where it resets the download button and shows the follow-up
     * dialog, but only while the link is still marked connected.
     */
    private void sendActionWithDataAndCallback(byte[] compressed,String name) {
        DataBundle dataBundle = new DataBundle();
        Log.i("Key_value_pair", "filehDataAndCallback: " + name);
        dataBundle.putByteArray("file", compressed);
        dataBundle.putString("nameFile", name);

        if(isFailsBanner && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

            app.getTransporterClassic().send("send_file", dataBundle, i -> {
                Log.d("TransporterExample", "onResultBack result code1 " + i.toString());
                Log.d("TransporterExample", "onResultBack result code2 " + i.getDataItem().getAction());
                if (i.getDataItem().getAction().equals("send_file") && isConnected) {
                    runOnUiThread(() -> {
                        if(alertViewItem!=null) {
                            alertViewItem.resetDownloadButton();
                        }
                        showOpenStratos();
                    });
                }
            });


    }

    /**
     * Returns the builder rather than a client, so the caller chooses when to build. addHeader
     * appends, so a request that already has a User-Agent would carry both values.
     */
    private OkHttpClient.Builder httpClientBuilder(){
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Every request carries the User-Agent "AWapp <version>" taken from userAgent.
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder().addHeader("User-Agent", userAgent).build();
            return chain.proceed(request);
        });
        return httpClient;
    }

    /**
     * Reads the whole file into memory and gzips it into a byte array. The GZIP stream must be
     * closed before toByteArray, because closing writes the final block and trailer. Without that,
     * the bytes would be cut short.
     */
    public byte[] compress(Uri uriFile) throws IOException {
        byte[] b = FileUtils.readFileToByteArray(new File(uriFile.getPath()));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(b.length);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gzipOutputStream.write(b);
        gzipOutputStream.close();
        byte[] compressed = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();

return compressed;

    }




    @Override
    public void onResume() {
        super.onResume();
        sendActionWithData();
        isload = false;
        bar.setVisibility(View.INVISIBLE);
        if(alertViewItem!=null) {
            alertViewItem.resetDownloadButton();
        }

    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Fetches the next page for the current query and appends it. A total of 0 means a new query,
     * so the list is cleared first. If the known total is already loaded, no request is made: for
     * example, total 100 with 100 rows just hides the bar.
     */
    private void reloadData() {
        bar.setVisibility(View.VISIBLE);
        isload = true;
        Log.i("ScalarService","total: "+total);
        if(total==0){
            listItems.clear();
            dataAdapter.notifyDataSetChanged();
        }
        if(total!=0&&total<=listItems.size()) {
            isload = false;
            bar.setVisibility(View.INVISIBLE);
        }else {
            ScalarService service = retrofit.create(ScalarService.class);
            // load_url increments page and stores the URL in the url field, which the next line
            // reads. Its return value is not needed here.
            load_url();
            Log.i("ScalarService","reloadData: "+url);
            service.getStringResponse(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    isload = false;
                    // Any status other than 200 stops here with a popup of the body, and the list
                    // is left unchanged.
                    if (response.code() != 200) {
                        bar.setVisibility(View.INVISIBLE);
                        new AlertPop(MenuActivity.this, response.body(), 500).show();
                        return;
                    }

                    if (response.isSuccessful()) {
                        Gson theGson = new Gson();
                        FaceItem b = theGson.fromJson(response.body(), FaceItem.class);
                        // A response without pagination sets total to 0, so the scroll listener
                        // stops asking for more pages.
                        if (b.getPagination() != null) {
                            total = b.getPagination().getTotal();
                        } else {
                            total = 0;
                        }

                        Log.i("ScalarService", "total: " + total);
                        if (b.getItems() != null) {
                            listItems.addAll(b.getItems());
                            Log.i("ScalarService", "Newsize: " + listItems.size());
                            dataAdapter.notifyDataSetChanged();
                        }
                        // The same body is also checked for error_code and description. If both
                        // keys exist, the description is shown in a popup. An ordinary listing
                        // body lacks them, so the JSONException is only printed.
                        try {
                            String s = response.body();
                            JSONObject uniObject = new JSONObject(s);
                            String err_code = uniObject.getString("error_code");
                            String displayName = uniObject.getString("description");

                            Log.i("uniObject",err_code);
                            new AlertPop(MenuActivity.this, displayName, 500).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bar.setVisibility(View.INVISIBLE);
                    } else {
                        String str = getResources().getString(R.string.no_data_error);
                        new AlertPop(MenuActivity.this, str, -102).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure shows the connection popup and clears isload, so the user
                    // can retry by scrolling or refreshing.
                    new AlertPop(MenuActivity.this, getResources().getString(R.string.check_internet), -102).show();
                    isload = false;
                    bar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void hideItem() {
        MenuItem ar = navigationView.getMenu().findItem(R.id.nav_favor);
        ar.setVisible(false);
    }


    /**
     * Builds the request URL from the current filter, search text, tags, language and uid, and
     * advances page by one. An "anonym" uid is replaced by a fixed address. Top sends no page or
     * max. Random uses the random endpoint only when there is no search text. Favorites queries by
     * f_uid with max 100. For example, on Fresh with no search and order "id", the query carries
     * device, max=50, page=1, uid, sort_by=id and uilang.
     */
    private String load_url() {
        page = page + 1;
        String text_search = editText.getText().toString();
        String code = helper.getPreference("code");
        Log.i("code_lang",code);
        String uid;
        if(helper.getPreference("uid").equals("anonym")){
            uid = "mail@mail.com";
        }else{
            uid = helper.getPreference("uid");
        }


        switch (filter) {
            case "Top":
                url = "https://selriro.com/api/get?device=" + device +"&uid="+uid;
                getArTag();
                Log.i("3455543",sort_by+"  load_url: "+top_type);
                if (text_search.length() > 0) {
                    url = url + "&search=" + getSearchText();
                } else {
                    if (sort_by.length() > 0) {
                        if(sort_by.equals("update")||sort_by.equals("id")){
                            sort_by = "downloads";
                        }
                        url = url + "&sort_by=" + sort_by.toLowerCase();
                    }
                    // top_type is sent only when no tags are chosen, so a tag search on Top is
                    // ranked by sort_by alone.
                    if(resultTag.isEmpty()) {
                        if (top_type.length() > 0) {
                            url = url + "&top_type=" + top_type.toLowerCase();
                        }
                    }
                }


                break;
            case "Random":
                if (text_search.length() > 0) {
                    url = "https://selriro.com/api/get?device=" + device + "&max=50" + "&page=" + page+"&uid="+uid;
                    url = url + "&search=" + getSearchText().toLowerCase();
                } else {
                    url = "https://selriro.com/api/get?random&device=" + device + "&max=50" + "&page=" + page+"&uid="+uid;
                }

                break;
            case "Fresh":
                url = "https://selriro.com/api/get?device=" + device + "&max=50" + "&page=" + page+"&uid="+uid;
                if (text_search.length() > 0) {
                    url = url + "&search=" + getSearchText().toLowerCase();
                }
                if (order != null && order.length() > 0) {
                    url = url + "&sort_by=" + order.toLowerCase();
                }

                break;
            case "Favorites":
                url = "https://selriro.com/api/get?f_uid="+uid+"&device="+device+"&page="+page+"&max=100";

                break;
        }

        Log.i("877876","load_url: "+resultTag.size());

        // Tags are added after the switch, so every listing gets them, Favorites included.
        if(!resultTag.isEmpty()){
            String arTag = getArTag();
            url = url + "&tags=" + arTag.toLowerCase();
        }

        // The language is skipped when it is null, empty, "all" or "0". Each row tap sets "all",
        // and the filter panel's lang callback can set any other code.
        if(lang_code!=null&&lang_code.length()>0&&!lang_code.equals("all")) {
            if(!lang_code.equals("0")) {
                Log.i("lang_code23: ", lang_code);
                url = url + "&lang=" + lang_code.toLowerCase();
            }
        }

        // uilang is always appended and comes from the string resource of the active locale.
        url = url+"&uilang=" + getResources().getString(R.string.lang);


        Log.i("load_url: ", url);
        return url;
    }

    /**
     * Joins the chosen tags with commas and URL-encodes the result as one value. For example,
     * ["a", "b c"] becomes "a,b c", then "a%2Cb+c", which load_url lowercases to "a%2cb+c". An
     * empty list gives "".
     */
    private String getArTag() {
        String order = "";
        if (!resultTag.isEmpty()) {
            if(resultTag.size()==1){
                order = URLencoded(resultTag.get(0));
            }else {

                for (int i = 0; i < resultTag.size(); i++) {
                    if (i == 0) {
                        order = resultTag.get(i);
                    } else {
                        order = order + "," + resultTag.get(i);
                    }
                }

                order = URLencoded(order);
            }
        }
        return order;
    }

    /**
     * The text is URL-encoded as a query value. For example, "blue & sky" becomes
     * "blue+%26+sky".
     */
    private String getSearchText() {
        String urlsearch = editText.getText().toString();
        urlsearch = URLencoded(urlsearch);
        Log.i("getSearchText", "");
        return urlsearch;
    }

    /**
     * Encodes text as a UTF-8 form value, with spaces as "+". If the charset is rejected, the
     * exception is printed and "" is returned.
     */
    private String URLencoded(String text) {
        String url = "";
        try {
            url = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if(isOpen) {
                closeFilter();
            }else{
                new AlertExit().show(getSupportFragmentManager(), "exit");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Log.i("action_set","onOptionsItemSelected: ");
            new AlertProfile(this).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private AlertOpenStratos openStratos;
    /**
     * The installed entry can show only for the "bip" device value. For other values it is always
     * hidden. For "bip", the final state comes from the folder check: a missing or empty folder
     * under external storage hides it, and at least one entry shows it.
     */
    private void hideItemRemove(){

        if (!device.equals("bip")) {
            navigationView.getMenu().findItem(R.id.nav_installed).setVisible(false);
        }else {

            if (!helper.isExistMiFit()) {
                navigationView.getMenu().findItem(R.id.nav_installed).setVisible(false);
            }

                File path = new File(Environment.getExternalStorageDirectory().toString(),mifitFacePath);
            Log.i("hideItemRemove","hideItemRemove: "+path.exists());
                if(!path.exists()){
                    navigationView.getMenu().findItem(R.id.nav_installed).setVisible(false);
                    return;
                }
                File[] listFiles = path.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    navigationView.getMenu().findItem(R.id.nav_installed).setVisible(false);
                }else{
                    if(listFiles.length>0){
                        navigationView.getMenu().findItem(R.id.nav_installed).setVisible(true);
                    }
                }

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        editText.setText("");
        editText.clearFocus();
        isSearch = false;
        resultTag.clear();
        ls_tags.clear();
        lang_code = "all";

        if (id == R.id.nav_fresh) {
           closeFilter();
            isload = false;
            tv_filter.setText(getResources().getString(R.string.fresh_faces));
            filter = "Fresh";
            page = 0;
            total=0;
            // The list is not cleared here: reloadData does it because total is 0.
            reloadData();

        } else if (id == R.id.nav_top) {
            closeFilter();
            isload = false;
            page = 0;
            total=0;
            tv_filter.setText(getResources().getString(R.string.top_faces));
            filter = "Top";
            listItems.clear();
            // Clearing the recycled view pool stops views bound to the old listing from being
            // reused for the new one.
            recyclerView.getRecycledViewPool().clear();
            dataAdapter.notifyDataSetChanged();
            reloadData();
            // scrollToPosition runs right after the fetch starts, so the user sees the top of the
            // list when the new rows arrive.
            recyclerView.getLayoutManager().scrollToPosition(0);

        } else if (id == R.id.nav_random) {
            closeFilter();
            isload = false;
            page = 0;
            total=0;
            listItems.clear();
            tv_filter.setText(getResources().getString(R.string.random));
            filter = "Random";

            recyclerView.getRecycledViewPool().clear();
            dataAdapter.notifyDataSetChanged();
            reloadData();
            recyclerView.getLayoutManager().scrollToPosition(0);

        } else if (id == R.id.nav_favor) {
            Log.i("uid889",helper.getPreference("uid"));
            editText.setText("");
            closeFilter();
            isload = false;
            page = 0;
            total=0;
            tv_filter.setText(getResources().getString(R.string.fav_faces));
            filter = "Favorites";

            reloadData();
            recyclerView.getLayoutManager().scrollToPosition(0);

        }  else if (id == R.id.nav_dmca) {
            Intent intent = new Intent(this, BrouserActivity.class);
            intent.putExtra("url","https://selriro.com/dmca");
            startActivity(intent);

        } else if (id == R.id.nav_privacy) {
            Intent intent = new Intent(this, BrouserActivity.class);
            intent.putExtra("url","https://selriro.com/privacy");
            startActivity(intent);
        } else if (id == R.id.nav_terms) {
            Intent intent = new Intent(this, BrouserActivity.class);
            intent.putExtra("url","https://selriro.com/terms");
            startActivity(intent);
        }else if (id == R.id.nav_down) {
            Intent intent = new Intent(this, BrouserActivity.class);
            intent.putExtra("url","https://selriro.com/uploadnew");
            startActivity(intent);
        } else if (id == R.id.nav_forum) {
            String url  = "https://selriro.com/awapp?d="+helper.getPreference("device")+"&f=menu";
            url = url+"&uilang="+getResources().getString(R.string.lang);
            Intent intent = new Intent(this,BrouserActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        } else if (id == R.id.nav_installed) {
            new AlertRemoveFace(this).show();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;


        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Log.i("IME_ACTION_SEARCH","onEditorAction: ");
            if(isOpen) {
                toggleFilter();
            }
            hideKeyboard(this);
            tv_filter.setText(getResources().getString(R.string.result));
            isSearch = true;
            listItems.clear();
            total=0;
            page = 0;
            reloadData();
            for(int i=0;i<navigationView.getMenu().size();i++){
                navigationView.getMenu().getItem(i).setChecked(false);
            }
            handled = true;
        } else if(actionId == EditorInfo.IME_ACTION_GO){
            Log.i("IME_ACTION_GO","onEditorAction: ");
            handled = true;
        }

        return handled;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            // The touch may have cleared the focus; then no field is left to hide the keyboard for.
            if (w == null) return ret;
            int scordinates[] = new int[2];
            w.getLocationOnScreen(scordinates);
            float x = ev.getRawX() + w.getLeft() - scordinates[0];
            float y = ev.getRawY() + w.getTop() - scordinates[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                editText.clearFocus();
            }
        }
        return ret;
    }

    // Pushes the list below the filter panel while it is open
    private void setMargin() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewRec.getLayoutParams();
        params.topMargin = isOpen?filterHeight+8:0;
        viewRec.setLayoutParams(params);
    }

    @Override
    public void onRefresh() {

        Log.i("onRefresh23","onRefresh: ");


        swipeRefreshLayout.setRefreshing(false);
        if(!isload) {
            page = 0;
            total = 0;
            listItems.clear();
            recyclerView.getRecycledViewPool().clear();
            dataAdapter.notifyDataSetChanged();
            reloadData();
        }

        int re = recyclerView.getHeight();
        int w = swipeRefreshLayout.getHeight();
        Log.i("recyclew","run: "+re);
        Log.i("recyclew","null: "+w);
    }

}
