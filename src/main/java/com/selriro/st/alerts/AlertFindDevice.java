/*
 * Setup dialog. The download button checks storage permission and opens the in-app browser on a
 * page built from the device preference and UI language. button18 sends a "connect" message over
 * the classic transporter and closes the dialog when a "connect_dev" reply arrives. button14 opens
 * the browser on a fixed page. textView63 leaves the welcome screen for the menu, or else just
 * closes the dialog.
 */
package com.selriro.st.alerts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.selriro.st.AdapterDevice;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.BrouserActivity;
import com.selriro.st.MenuActivity;
import com.selriro.st.PrefHelper;
import com.selriro.st.R;
import com.normezo.watch.transport.DataBundle;
import com.companion.transport.client.ClientFactory;
import com.litesuits.common.utils.HandlerUtil;

import java.util.List;

public class AlertFindDevice extends Dialog {
    /**
     * The browser opens from verifyStoragePermissions only while this is false; myListener sets it
     * back to false.
     */
    private boolean isload=false;
    private Button btRate;
    private TextView bt_change_dev;
    private Button btnClose;
    private Button bt_download;

     // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String msg;
    private int error;
    private PrefHelper helper;
    private Activity activity;
    private Resources resources;
    private GBApplication app;
    private AdapterDevice adapterDevice;
    private ListView list_dev;
    private static final String KEY_RESTART_INTENT = "0";
    private MyListener myListener;
    /**
     * Kept so the next tap and onStop can remove the listener registered last.
     */
    private ClientFactory.DataListener dataListener;


    public AlertFindDevice(Activity a) {
        super(a, R.style.AppThemeNoBar);

        helper=new PrefHelper(a);
         activity=a;
        resources=a.getResources();
        app=GBApplication.getInstance();

    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#86000000")));
        setContentView(R.layout.alert_find_devices);
        bt_download=findViewById(R.id.button11);
         // The int argument is ignored; the call only re-activates the download button and clears
         // isload.
         myListener = error -> {
             bt_download.setActivated(true);
             isload=false;
         };

        bt_download.setOnClickListener((v) -> {
            Log.i("isload4","onCreate: "+isload);
        // Without permission this only asks for it, and this tap opens nothing.
        verifyStoragePermissions(activity);

        });
        findViewById(R.id.button18).setOnClickListener((v) -> {
            sendActionWithData();

                   });
        findViewById(R.id.button14).setOnClickListener((v) -> {
            Intent intent = new Intent(activity, BrouserActivity.class);
            intent.putExtra("url", "https://faces.example/awapp");
            activity.startActivity(intent);
             });
        findViewById(R.id.textView63).setOnClickListener((v) -> {
            PackageManager pm = activity.getPackageManager();

            ComponentName componentName = activity.getComponentName();
            try {
                // info.name is the class name of the activity hosting the dialog. On the welcome
                // screen this moves on to the menu and finishes that activity; anywhere else it
                // only dismisses. A NameNotFoundException is printed and the dialog stays open.
                ActivityInfo info = pm.getActivityInfo(componentName, 0);
                Log.i("Pack34nager info", info.name);
                if(info.name.equals("com.selriro.st.WelcomeSlideActivity")){
                    activity.startActivity(new Intent(activity,MenuActivity.class));
                    activity.finish();
                }

                else dismiss();
                Log.e("app", "Activity name:" + info.name);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

                   });

    }


    /**
     * Sends a "connect" bundle and waits for a "connect_dev" reply, which shows a toast and closes
     * the dialog. The listener of an earlier tap is replaced, and onStop removes it.
     */
    private void sendActionWithData(){
        Log.i("send56hData23","sendActionWithData: ");
        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("connect","world");
        app.getTransporterClassic().send("connect",dataBundle);
        app.getTransporterClassic().removeDataListener(dataListener);
        // The assignment inside the call stores the new listener so it can be removed later.
        app.getTransporterClassic().addDataListener(dataListener = item -> {
            Log.i("tran23Item","onDataReceived: "+item.getAction());

            if (item.getAction().equals("connect_dev") ){
                // The toast is posted to the main thread rather than shown from whichever thread
                // delivers the callback; Dialog.dismiss may be called from any thread.
                HandlerUtil.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getString(R.string.connected), Toast.LENGTH_LONG).show());
                dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener here means a late "connect_dev" reply no longer shows a toast or
        // dismisses the closed dialog.
        app.getTransporterClassic().removeDataListener(dataListener);
    }

    /**
     * Linear scan of the installed applications for an exact package-name match.
     */
    private boolean isPackageExisted(String targetPackage){
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = activity.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            // We have permission so proceed with your task.
            if (!isload){
                // Query built from the device preference, f=popup and the lang string; a device of
                // "band5" with lang "en" gives d=band5&f=popup&uilang=en.
                String url="https://faces.example/awapp?d="+helper.getPreference("device")+"&f=popup&uilang="+activity.getResources().getString(R.string.lang);

                Log.i("verifyStomissions",url);

                Intent intent = new Intent(activity, BrouserActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);

        }}
    }
}
