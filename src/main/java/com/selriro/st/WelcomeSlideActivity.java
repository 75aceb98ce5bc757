/*
 * Welcome screen that pages through three slides and stores the current slide's device name under
 * the "device" preference. Each page change updates the dots indicator and the preference
 * together. The connect button opens MenuActivity right away for the third device; for the first
 * two it needs an app-level connection or an installed package, and otherwise shows a find-device
 * dialog. A listener registered with the application closes that dialog when it receives message
 * 1.
 */
package com.selriro.st;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selriro.st.ktln.GBApplication;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.alerts.AlertFindDevice;

public class WelcomeSlideActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button connect;
    private GBApplication app;
    private boolean isConnected;
    /**
     * Indexed by page position, so its order and length must match layouts: page 0 is "verge",
     * page 1 "stratos", page 2 "bip".
     */
    private String[] devices = {"verge", "stratos", "bip"};
    private String device;
    private PrefHelper helper;
    /**
     * The three slide layouts; their count sets the adapter size and the number of dots.
     */
    private int[] layouts;
    private AlertFindDevice alertFindDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new PrefHelper(this);
        app= GBApplication.getInstance();
        GBApplication.setLocaleSilent();

        setContentView(R.layout.activity_welcome_slide);
        // 0 is RESULT_CANCELED, so the caller sees cancellation unless something later sets
        // another result.
        setResult(0);
        // Asks for both read and write storage access when write is not granted, using request
        // code 0.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},0
            );
        }
        MyListener listener = new MyListener() {
            @Override
            public void click(final int mess) {
                Log.i("actionLis23er", "" + mess);
                // Only message 1 has an effect, closing the find-device dialog if it is open;
                // other codes are just logged.
                switch (mess) {
                    case 1:
                        if (alertFindDevice != null) {
                            if (alertFindDevice.isShowing()) {
                                alertFindDevice.dismiss();
                            }
                        }
                        break;
                }
            }
        };
        // Registered on the application object, so other components holding the app can deliver
        // messages to this screen.
        app.setListener(listener);
        viewPager = (ViewPager) findViewById(R.id.pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        connect = findViewById(R.id.button3);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.slide1,
                R.layout.slide2,
                R.layout.slide3};


        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Draws the dots for page 0 before any page-change callback has fired.
        addBottomDots(0);

        // Page 0 is shown first without onPageSelected firing, so its device is stored here by
        // hand.
        device = devices[0];
        helper.setPreference("device",device);
        connect.setOnClickListener(view -> {
            if(device.equals("stratos")||
                    device.equals("verge")) {
                if(app.isConnected){
                    startActivity(new Intent(WelcomeSlideActivity.this, MenuActivity.class));
                    finish();
                }else{
                    // An installed package with this name counts the same as a live connection.
                    if(isPackageExisted("com.edotassi.amazmod")){
                        startActivity(new Intent(WelcomeSlideActivity.this, MenuActivity.class));
                        finish();
                    }else if(alertFindDevice==null||
                            !alertFindDevice.isShowing()){
                            alertFindDevice = new AlertFindDevice(WelcomeSlideActivity.this);
                            alertFindDevice.show();
                    }
                }
            } else {
                startActivity(new Intent(WelcomeSlideActivity.this, MenuActivity.class));
                finish();
            }
        });




    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which maps to false; any
     * other outcome means installed.
     */
    private boolean isPackageExisted(String targetPackage) {
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Dots and the stored device always change together, keyed by the same position.
            addBottomDots(position);

            device = devices[position];
            helper.setPreference("device",device);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds all dots. Every dot first gets colorsActive[currentPage], then the current dot is
     * recoloured with colorsInactive[currentPage]. For page 1 that gives three dots in
     * colorsActive[1] with dot 1 in colorsInactive[1]. Both color arrays need more entries than
     * the highest page index.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Old dots are cleared first so each call leaves exactly layouts.length dots.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Renders a bullet character from its HTML entity.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(54);
            dots[i].setTextColor(colorsActive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the index when there are no layouts.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsInactive[currentPage]);
    }
    /**
     * Inflates each slide on demand from layouts and uses the inflated View itself as the page
     * key.
     */
    public class MyViewPagerAdapter extends PagerAdapter  implements DatePickerDialog.OnDateSetListener {
        /**
         * The {@link DatePickerDialog} identifier.
         */
        private static final int DATE_DIALOG_ID = 1;
        private static final String TAG = "MyViewPagerAdapter";
        private LayoutInflater layoutInflater;
        private int year;
        private int month;
        private int day;
        private Drawable nextIcon;


        public MyViewPagerAdapter() {
        }

        @SuppressLint("CheckResult")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            Log.i(TAG, "instantiateItem: "+position);
            // The view has to be attached here; ViewPager only tracks the returned object, which
            // isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the same View that instantiateItem returned.
            container.removeView(view);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only logs the three values, joined without separators.
            Log.i(TAG, "onDateSet: "+year+monthOfYear+dayOfMonth);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager destroy and re-instantiate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

    }
}
