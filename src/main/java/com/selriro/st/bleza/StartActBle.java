/*
 * Runs a screen that shows one chosen item and a list of Bluetooth LE scan results, and builds all
 * of its views and click handlers in onCreate. The list adapter is built over the activity's own
 * results list, and each listener class is given this activity, so the adapter and listeners share
 * its public fields: results, the name-keyed map, both subscriptions and the updating flag. onStop
 * and onDestroy dispose the main subscription. onBackPressed disposes the pending subscription and
 * only closes the screen when no update is in progress.
 */
package com.selriro.st.bleza;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selriro.st.R;
import com.selriro.st.utilities.Item;
import com.google.android.material.snackbar.Snackbar;

import com.selriro.st.data.AppConfig;
import com.selriro.st.listeners.BackClickListener;
import com.selriro.st.listeners.ButtonListeners;
import com.selriro.st.listeners.DeviceItemClickListener;
import com.selriro.st.adapter.DeviceListAdapter;
import com.selriro.st.listeners.ImageClickListener;
import com.selriro.st.listeners.RemoveDeviceClickListener;
import com.selriro.st.listeners.SearchClickListener;
import com.selriro.st.data.AppState;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Fields are public, so listener classes that receive this activity can read and change them
 * directly.
 */
public class StartActBle extends AppCompatActivity {
    /**
     * Set to 0 in the static block; it is the position kept when the intent carries no extras.
     */
    public static final int DEFAULT_POSITION;
    public ImageView removeDeviceButton;
    public ImageView backButton;
    public DeviceListAdapter adapter;
    public View deviceCard;
    public TextView nameText;
    public TextView addressText;
    public TextView infoText;
    /**
     * Starts false in the constructor; while true, back presses show a snackbar instead of closing
     * the screen.
     */
    public boolean updating;
    public ImageView logoImage;
    public RxBleDevice installer;
    /**
     * Disposed on every back press, even when the screen then stays open because an update is
     * running.
     */
    public Disposable pendingSubscription;
    public TextView timerText;
    public String modelName;
    public Button searchButton;
    public TextView descriptionText;
    public TextView titleText;
    public AppConfig config;
    public RxBleClient manager;
    public ListView deviceList;
    /**
     * Disposed in onStop, and again in onDestroy if it is still live.
     */
    public Disposable subscription;
    /**
     * Replaced in onCreate by the "pos" extra, which also defaults to 0 when the key is absent.
     */
    public int position;
    public CountDownTimer timer;
    public ProgressBar progressBar;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * activity.
     */
    public Handler handler = new Handler();
    public Item item;
    /**
     * Created with no initial value; a later subscriber gets only the most recent value emitted
     * before it subscribed.
     */
    public BehaviorSubject<Boolean> busySubject = BehaviorSubject.create();
    /**
     * This list object is passed to DeviceListAdapter in onCreate.
     */
    public List<ScanResult> items;
    /**
     * TreeMap keeps its entries in ascending key order, and putting a name that is already present
     * replaces that name's earlier result.
     */
    public TreeMap<String, ScanResult> devicesByName;


    public StartActBle() {
        this.updating = false;
        this.position = StartActBle.DEFAULT_POSITION;
        this.devicesByName = new TreeMap<String, ScanResult>();
        this.items = new ArrayList<ScanResult>();
    }

    static {
        DEFAULT_POSITION = 0;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("onActivity2t", "onActivityResult: " + intent + " :: " + resultCode);
    }

    @Override
    public void onBackPressed() {
        Log.i("onBackPressed31", ": ");
        // The pending subscription is disposed before the updating check, so it ends whether or
        // not the screen closes.
        if ((this.pendingSubscription != null) && !this.pendingSubscription.isDisposed()) {
            this.pendingSubscription.dispose();
        }
        // For example, with updating false the activity finishes; with updating true it stays open
        // and shows the update-in-progress snackbar.
        if (!this.updating) {
            this.finish();
        }
        else {
            Snackbar.make(this.findViewById(android.R.id.content), this.getResources().getString(R.string.updatefirmwareoperation_update_in_progress), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_start_act_ble);
        // A new RxBleClient is created on every onCreate, including when the activity is
        // recreated.
        this.manager = RxBleClient.create(this);
        Log.i("apControl1", "addr4: ");
        AppState state = AppState.INSTANCE;
        this.config = AppConfig.getInstance();
        this.backButton = (ImageView) this.findViewById(R.id.imBack);
        this.removeDeviceButton = (ImageView) this.findViewById(R.id.btRemDev);
        this.deviceCard = this.findViewById(R.id.lay_card_dev);
        this.nameText = (TextView) this.findViewById(R.id.tvName_ib);
        this.titleText = (TextView) this.findViewById(R.id.tvBarTitle);
        this.addressText = (TextView) this.findViewById(R.id.tvAdress);
        this.logoImage = (ImageView) this.findViewById(R.id.imFaceLogo);
        this.infoText = (TextView) this.findViewById(R.id.textView117);
        this.searchButton = (Button) this.findViewById(R.id.search);
        this.timerText = (TextView) this.findViewById(R.id.textTimer);
        this.descriptionText = (TextView) this.findViewById(R.id.tvFaceDescr);
        this.deviceList = (ListView) this.findViewById(R.id.lsdefv);
        this.progressBar = (ProgressBar) this.findViewById(R.id.barInstallerInd);
        this.adapter = new DeviceListAdapter(this, this.items);
        this.deviceList.setAdapter(this.adapter);
        progressBar.setVisibility(View.INVISIBLE);
        // Requests coarse location only when it is not yet granted, with request code 1;
        // onRequestPermissionsResult has an empty body, so the answer is not acted on here.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
        }
        Objects.requireNonNull(this.config);
        this.titleText.setText("".toUpperCase());
        Bundle extras = this.getIntent().getExtras();
        Objects.requireNonNull(this.config);
        // Fixed to "bip" whatever the intent carries.
        this.modelName = "bip";
        Objects.requireNonNull(this.config);
        // With no extras, item stays null, position stays DEFAULT_POSITION, and the description
        // and logo keep their layout contents.
        if (extras != null) {
            item = extras.getParcelable("item");
            this.position = extras.getInt("pos", 0);
            Log.i("onCrpose", "onCrpose: " + this.position);
            // The text has two lines: the item name, then the wait-while-determining-status
            // message.
            this.descriptionText.setText(String.format("%s\n%s", item.getName(), this.getResources().getString(R.string.installer_activity_wait_while_determining_status)));
            // Ion fetches the item's thumbnail URL with GET and loads the bitmap into the logo
            // view.
            Builders.Any.B request = Ion.with(this).load("GET", item.getThumbNormal());
            request.withBitmap().intoImageView(this.logoImage);
        }
        findViewById(R.id.imageView36).setOnClickListener(new ImageClickListener(this));
        this.removeDeviceButton.setOnClickListener(new RemoveDeviceClickListener(this));
        this.findViewById(R.id.imBack).setOnClickListener(new BackClickListener(this));
        this.deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
        Objects.requireNonNull(this.config);
        Objects.requireNonNull(this.config);
        Objects.requireNonNull(this.config);
        // Uses a shared listener from ButtonListeners instead of creating a new object bound to
        // this activity.
        this.findViewById(R.id.button36).setOnClickListener(ButtonListeners.BUTTON_36);
        this.searchButton.setOnClickListener(new SearchClickListener(this));
        Log.i("ge1eFromUrl", "onCreate: " + ".wfz");
    }

    @Override
    public void onDestroy() {
        Log.i("onDestroy", "BleAct: ");
        super.onDestroy();
        // Also checked in onStop, so the subscription is normally disposed there first.
        if ((this.subscription != null) && !this.subscription.isDisposed()) {
            Log.i("onDestroy33", ": ");
            this.subscription.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "BleAct: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here means the subscription does not run on after the screen is stopped.
        if ((this.subscription != null) && !this.subscription.isDisposed()) {
            Log.i("onStopy33", ": ");
            this.subscription.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
