/*
 * Drives the older start flow through the ExtensionsKt preferences and the Registration fragment's
 * fields. With "uid" and "device" stored, StartActivity's startup check must open MenuActivity,
 * and signing in must store the account and open WelcomeSlideActivity. When the activity is
 * destroyed before either answer arrives, nothing may be opened, although a late sign-in answer
 * still stores the uid. The two leaving tests run with the RetrofitOnMainThread shadow and keep
 * idling the main looper while they wait.
 */
package com.selriro.st;

import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.alerts.AlertFindDevice;
import com.selriro.st.alerts.RetrofitOnMainThread;
import com.selriro.st.ktln.ExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older Java flow: StartActivity's startup check, the Registration fragment, the device slides. */
@RunWith(RobolectricTestRunner.class)
public class OlderStartFlowTest {
    /**
     * Application context handed to every ExtensionsKt preference call below.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void codeZeroWithAUserAndADeviceOpensMenuActivity() throws Exception {
        // Both prefs are stored before the activity is built, so the startup check already finds a
        // user and a device.
        ExtensionsKt.setPref(context, "uid", "1001");
        ExtensionsKt.setPref(context, "device", "bip");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(MenuActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void signInStoresTheAccountAndOpensTheSlides() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The fragment lookup goes through await because Registration may not yet be attached to
        // R.id.frame_refistr right after setup.
        Registration reg = await(() -> (Registration) start.getSupportFragmentManager().findFragmentById(R.id.frame_refistr));
        // Runs pending main-looper work so the fragment's view is ready before its fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) reg.requireView().findViewById(R.id.editText2)).setText("alice");
        ((EditText) reg.requireView().findViewById(R.id.editText)).setText("secret1");
        reg.requireView().findViewById(R.id.button2).performClick();

        assertEquals(WelcomeSlideActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        // "1001" was never typed and the login "alice" comes back as "Alice", so these values come
        // from the sign-in answer, not from the text fields.
        assertEquals("1001", ExtensionsKt.getPref(context, "uid"));
        assertEquals("Alice", ExtensionsKt.getPref(context, "uname"));
    }

    @Test
    @Config(shadows = RetrofitOnMainThread.class)
    public void leavingBeforeTheStartupAnswerOpensNothing() throws Exception {
        ExtensionsKt.setPref(context, "uid", "1001");
        ExtensionsKt.setPref(context, "device", "bip");
        // Only create() runs, so the activity never reaches start or resume before it is
        // destroyed.
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).create();
        screen.destroy(); // left before the answer
        // Polls at most 100 rounds of idling plus a 50 ms sleep, about 5 s in all, stopping early
        // if a start is recorded; the assertion then requires that none was.
        for (int i = 0; i < 100 && shadowOf(screen.get()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    @Test
    @Config(shadows = RetrofitOnMainThread.class)
    public void leavingBeforeTheSignInAnswerKeepsTheAccountWithoutOpeningTheSlides() throws Exception {
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        Registration reg = await(() -> (Registration) screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_refistr));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) reg.requireView().findViewById(R.id.editText2)).setText("alice");
        ((EditText) reg.requireView().findViewById(R.id.editText)).setText("secret1");
        reg.requireView().findViewById(R.id.button2).performClick();
        // The full teardown runs straight after the click, so the sign-in answer can only land on
        // a destroyed activity.
        screen.pause().stop().destroy(); // back, before the answer

        // Waiting for "uid" to read "1001" shows the answer was handled before the test checks
        // that no screen opened.
        await(() -> "1001".equals(ExtensionsKt.getPref(context, "uid")) ? true : null);
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    @Test
    public void vergeWithoutAWatchLinkAsksToFindTheWatch() {
        WelcomeSlideActivity slides = Robolectric.buildActivity(WelcomeSlideActivity.class).setup().get();
        // This test stores no device, so WelcomeSlideActivity's setup alone leaves this value in
        // the preferences.
        assertEquals("verge", ExtensionsKt.getPref(context, "device"));
        slides.findViewById(R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With that device and no watch link, clicking button3 must leave an AlertFindDevice as
        // the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertFindDevice);
    }
}
