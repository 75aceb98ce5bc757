/*
 * Checks that the settings screen inside MainMenu's navigation host shows preferences stored
 * before launch, and that it writes a chosen language back. The test seeds stored values, builds
 * the activity and navigates to the settings destination. It then lets the main looper run the
 * pending transaction and reads each preference by its key.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Test
    public void showsTheStoredValuesAndStoresTheChosenLanguage() {
        Context context = ApplicationProvider.getApplicationContext();
        // These are stored before the activity is built, so the screen finds them when it builds
        // its preferences.
        ExtensionsKt.setPref(context, "device", "gtr");
        ExtensionsKt.setPref(context, "uname", "Alice");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.settingsFragment);
        // Under Robolectric's paused looper, navigate() only schedules the fragment transaction.
        // Idling runs it, so afterwards the primary navigation fragment is the settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

        assertEquals(ExtensionsKt.nameDeviceTitle(context), settings.findPreference("device").getTitle().toString());
        // The "uid" preference shows the value stored under "uname", not a user id.
        assertEquals("Alice", settings.findPreference("uid").getSummary().toString());
        assertEquals("--:--:--", settings.findPreference("dev_ble").getSummary().toString());
        assertEquals("Ver: " + ExtensionsKt.getVer(context), settings.findPreference("exit").getTitle().toString());
        assertEquals("Not allowed", settings.findPreference("location_perm").getTitle().toString());

        ((ListPreference) settings.findPreference("lang_id")).setValue("de");
        // The chosen language is expected under the stored key "code", not under the preference's
        // own key "lang_id".
        assertEquals("de", ExtensionsKt.getPref(context, "code"));
    }
}
