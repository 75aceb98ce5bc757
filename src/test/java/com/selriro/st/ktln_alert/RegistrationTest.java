/*
 * Tests the login form that StartActivity places in frame_refistr on a first start. Each test
 * waits with StartActivityTest.await until a Registration fragment is attached there, fills
 * editText2 with the user name and editText with the password, then presses button2 or the
 * textView4 skip. A good login and a skip both lead to WelcomeSlideActivity and store uid and
 * uname. A bad login shows a toast and leaves uid at "0". StartServer keeps the raw POST, so the
 * form's exact encoding can be checked.
 */
package com.selriro.st.ktln_alert;

import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.StartActivity;
import com.selriro.st.ktln.WelcomeSlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** A first start (no uid): the startup answer puts the login form into frame_refistr. */
    private StartActivity startAtTheLoginForm() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The lambda yields true once a Registration fragment sits in frame_refistr and null
        // before that, which is what await waits on.
        await(() -> start.getSupportFragmentManager().findFragmentById(R.id.frame_refistr) instanceof Registration ? true : null);
        return start;
    }

    @Test
    public void signInPostsTheFormAndStoresUidAndName() throws Exception {
        StartActivity start = startAtTheLoginForm();
        ((EditText) start.findViewById(R.id.editText2)).setText("alice");
        ((EditText) start.findViewById(R.id.editText)).setText("secret1");
        start.findViewById(R.id.button2).performClick();

        assertEquals(WelcomeSlideActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        // The answer for alice gives uid 1001 and the display name Alice, and both are kept as
        // preferences.
        assertEquals("1001", ExtensionsKt.getPref(context, "uid"));
        assertEquals("Alice", ExtensionsKt.getPref(context, "uname"));
        // The recorded entry is the POST line, a newline, then the form body with username,
        // password and login=true.
        assertTrue(StartServer.requests().contains("POST watchportal.example/api/login\nusername=alice&password=secret1&login=true"));
    }

    @Test
    public void aBadLoginIsToldAndStoresNothing() throws Exception {
        StartActivity start = startAtTheLoginForm();
        ((EditText) start.findViewById(R.id.editText2)).setText("alice");
        ((EditText) start.findViewById(R.id.editText)).setText("wrong");
        start.findViewById(R.id.button2).performClick();

        // The toast shows up only after the login answer is handled, so it is awaited rather than
        // read at once.
        assertEquals("bad login", await(ShadowToast::getTextOfLatestToast));
        assertEquals("0", ExtensionsKt.getPref(context, "uid"));
    }

    @Test
    public void skipGoesOnAnonymously() throws Exception {
        StartActivity start = startAtTheLoginForm();
        // The skip stores "anonym" as both uid and uname and still moves on to the welcome slides.
        start.findViewById(R.id.textView4).performClick();

        assertEquals(WelcomeSlideActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertEquals("anonym", ExtensionsKt.getPref(context, "uid"));
        assertEquals("anonym", ExtensionsKt.getPref(context, "uname"));
    }
}
