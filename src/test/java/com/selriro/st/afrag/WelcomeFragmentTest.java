/*
 * Tests the device picker on the welcome screen, where each ViewPager page stands for a device.
 * Showing a page stores that device under "device", and a radio button on the page stores a model
 * under the device's own key. The continue button pushes the device into the activity's
 * MainViewModel and switches the current screen. WelcomeFragment is added to StartPageApp's
 * content view with commitNow, so its view exists as soon as the transaction returns.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.Device;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.StartPageApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFragmentTest {
    @Test
    public void swipeStoresTheDeviceAndContinueSetsIt() {
        Context context = ApplicationProvider.getApplicationContext();
        StartPageApp host = Robolectric.buildActivity(StartPageApp.class).setup().get();
        WelcomeFragment welcome = new WelcomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, welcome).commitNow();
        // Page 0 is shown at creation and "gts" is already stored, so storing happens for the
        // first page too, not only after a swipe.
        assertEquals("gts", ExtensionsKt.getPref(context, "device"));

        ViewPager pager = welcome.requireView().findViewById(R.id.pager);
        // Passing false makes the page change immediate. The idle then runs the page-change work
        // posted to the main looper.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gtr", ExtensionsKt.getPref(context, "device"));
        ((RadioButton) pager.findViewById(R.id.radioButton18)).setChecked(true);
        // The model goes under the device's own key "gtr", alongside the "device" entry.
        assertEquals("GTR_2", ExtensionsKt.getPref(context, "gtr"));

        welcome.requireView().findViewById(R.id.button3).performClick();
        // The model is scoped to the host activity, so this sees the fragment's values only if the
        // fragment uses the activity-scoped instance.
        MainViewModel model = new ViewModelProvider(host).get(MainViewModel.class);
        assertEquals(Device.GTR, model.getDevice().getValue());
        assertEquals(Screen.Folders, model.getCurrentScreen().getValue());
    }

    @Test
    public void theStratosPageStoresEachModel() {
        Context context = ApplicationProvider.getApplicationContext();
        StartPageApp host = Robolectric.buildActivity(StartPageApp.class).setup().get();
        WelcomeFragment welcome = new WelcomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, welcome).commitNow();
        ViewPager pager = welcome.requireView().findViewById(R.id.pager);
        // Page index 4 is the one expected to store "stratos". The pages in between are not
        // checked here.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stratos", ExtensionsKt.getPref(context, "device"));

        ((RadioButton) pager.findViewById(R.id.radioBtpace)).setChecked(true);
        assertEquals("Pace", ExtensionsKt.getPref(context, "stratos"));
        // Stratos 3 is the value the hotspot installers read
        ((RadioButton) pager.findViewById(R.id.radioBtStrat3)).setChecked(true);
        // Checking another button in the same group overwrites the stored model value.
        assertEquals("3", ExtensionsKt.getPref(context, "stratos"));
    }
}
