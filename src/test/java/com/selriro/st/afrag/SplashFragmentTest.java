/*
 * Drives the splash destination of MainMenu's navigation graph and checks where it leads. Without
 * a stored token it must obtain one and end on the catalogue. With a token it must go straight
 * there and never write the token to the log. Each test stores a device, builds the activity, then
 * navigates to the splash with the catalogue popped off the back stack.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
    @Test
    public void withoutATokenLogsInThenShowsTheCatalogue() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(context, "device", "gts");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        NavController nav = ((NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        // As at a start from the splash: the catalogue is not on the back stack yet.
        nav.navigate(R.id.splashFragment, null, new NavOptions.Builder().setPopUpTo(R.id.mainFragment, true).build());
        // The token-less path finishes work off the main thread. The loop therefore alternates
        // idling the main looper, which runs posted callbacks and navigation, with 50 ms sleeps.
        // It gives up after 100 rounds, about five seconds, and leaves the failure to the
        // assertion below.
        for (int i = 0; i < 100 && nav.getCurrentDestination().getId() != R.id.mainFragment; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(R.id.mainFragment, nav.getCurrentDestination().getId());
        // The token obtained by the login is stored under "token" and must be exactly 32
        // characters long.
        assertEquals(32, ExtensionsKt.getPref(context, "token").length());
    }

    @Test
    public void aSignedInUserGoesStraightToTheCatalogueAndTheTokenStaysOutOfTheLog() {
        Context context = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(context, "device", "gts");
        ExtensionsKt.setPref(context, "token", "5f0c2a9e41d7b3c8e6a0f2d4b9c1e7a3");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        NavController nav = ((NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        nav.navigate(R.id.splashFragment, null, new NavOptions.Builder().setPopUpTo(R.id.mainFragment, true).build());
        // A single idle is enough here, since the signed-in path is expected to navigate without
        // waiting on background work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.mainFragment, nav.getCurrentDestination().getId());
        // ShadowLog keeps every android.util.Log call made during the test, so this scans all
        // captured messages for the stored token text.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("5f0c2a9e41d7b3c8e6a0f2d4b9c1e7a3")));
    }
}
