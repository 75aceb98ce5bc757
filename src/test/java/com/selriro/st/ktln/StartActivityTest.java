/*
 * Launches StartActivity under Robolectric with different prefs, network state and the
 * standin.minVersion system property, and checks where it leads. The outcomes are the next
 * activity started, the offline bottom sheet, or an AlertStartMSG dialog whose button opens the
 * browser screen or MainMenu. The app's requests run on background threads, so the checks poll the
 * main looper through await.
 */
package com.selriro.st.ktln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.BrouserActivity;
import com.selriro.st.R;
import com.selriro.st.alerts.AlertStartMSG;
import com.selriro.st.frag_bs.Net_Connect_BS;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.obj.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Runs the main looper while the app's requests run in the background, until the value shows up. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call yields a later start,
        // and null until one is made.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void answerZeroWithADeviceOpensMainMenu() throws Exception {
        // Prefs are written before the activity is built, because setup() runs its start-up logic
        // right away.
        ExtensionsKt.setPref(context, "uid", "anonym");
        ExtensionsKt.setPref(context, "device", "gts");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(MainMenu.class.getName(), nextStarted(start).getComponent().getClassName());
        // After opening MainMenu, the start screen finishes itself.
        assertTrue(start.isFinishing());
    }

    @Test
    public void answerZeroWithoutADeviceOpensTheWelcomeSlides() throws Exception {
        ExtensionsKt.setPref(context, "uid", "anonym");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(WelcomeSlideActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheNetSheet() {
        // With no active network info the phone reads as offline, and the screen shows its bottom
        // sheet under tag "net".
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(start.getSupportFragmentManager().findFragmentByTag("net") instanceof Net_Connect_BS);
    }

    @Test
    public void anotherCodeShowsTheUpdateDialogWithTheServersMessage() throws Exception {
        // System properties are shared by the whole JVM, so this one is cleared in finally to keep
        // it from leaking into other tests.
        System.setProperty("standin.minVersion", "999");
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // The lambda returns null until the latest dialog is an AlertStartMSG, which keeps
            // await polling.
            Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertStartMSG ? ShadowDialog.getLatestDialog() : null);

            assertTrue(dialog.isShowing());
            String text = ((TextView) dialog.findViewById(R.id.textView72)).getText().toString();
            assertTrue(text, text.contains("is out of date: please update to 999"));
            assertEquals("Update", ((Button) dialog.findViewById(R.id.button19)).getText().toString());

            // The button opens BrouserActivity with the update address in its "url" extra.
            dialog.findViewById(R.id.button19).performClick();
            Intent browser = shadowOf(start).getNextStartedActivity();
            assertEquals(BrouserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals("https://watchportal.example/update", browser.getStringExtra("url"));
        } finally {
            System.clearProperty("standin.minVersion");
        }
    }

    @Test
    public void aDialogThatLetsAUserWithADeviceGoOnOpensMainMenu() throws Exception {
        ExtensionsKt.setPref(context, "uid", "1001");
        ExtensionsKt.setPref(context, "device", "gts");
        System.setProperty("standin.minVersion", "999");
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // true is returned only to stop await once the dialog is showing; the value itself is
            // unused.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertStartMSG ? true : null);
            // A second answer, with "Go on" as its button text, is fed straight into Succes. For a
            // user with a uid and a device, its button then leads to MainMenu instead of the
            // browser.
            start.Succes(new Msg("1", "A new version is out.", "Go on", "", null));
            shadowOf(Looper.getMainLooper()).idle();

            ShadowDialog.getLatestDialog().findViewById(R.id.button19).performClick();
            assertEquals(MainMenu.class.getName(), nextStarted(start).getComponent().getClassName());
        } finally {
            System.clearProperty("standin.minVersion");
        }
    }
}
