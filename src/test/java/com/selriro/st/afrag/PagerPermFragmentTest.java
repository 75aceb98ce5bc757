/*
 * Robolectric tests cover what the permission page's allow button does, with PagerPermFragment
 * shown inside StartPageApp. The open helper sets whether the location service is on, adds the
 * fragment, taps the button and returns the activity, so each test can inspect the intent that was
 * started or the permission request that was made.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.StartPageApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PagerPermFragmentTest {
    /**
     * The location service state has to be set before the activity is built, because the button is
     * tapped as soon as the fragment is showing.
     */
    private StartPageApp open(boolean locationOn) {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(locationOn);
        StartPageApp host = Robolectric.buildActivity(StartPageApp.class).setup().get();
        // commitNow adds the fragment synchronously, so btPermAllow can be found on the activity
        // straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PagerPermFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.btPermAllow).performClick();
        return host;
    }

    @Test
    public void serviceOffOpensTheLocationSettings() {
        // The permission is already granted, so the only thing that can send the user anywhere is
        // the service being off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartPageApp host = open(false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionMissingIsRequested() {
        // No location permission is granted in this test and the service is on, so tapping the
        // button has to request the permission.
        ShadowActivity.PermissionsRequest request = shadowOf(open(true)).getLastRequestedPermission();
        // The request is made with request code 2.
        assertEquals(2, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
