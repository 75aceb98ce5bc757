/*
 * Sends a bug report with a mail address as an anonymous user, from the report screen reached
 * through the navigation graph. It then checks two things: that the app navigates back to the main
 * screen, and which POST body the server recorded, including the device and uid prefs set first.
 */
package com.selriro.st.ktln_frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    @Test
    public void anonymousReportWithMailIsPostedThenTheScreenCloses() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Prefs are written before the activity is built so the report screen reads device bip and
        // uid anonym.
        ExtensionsKt.setPref(context, "device", "bip");
        ExtensionsKt.setPref(context, "uid", "anonym");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        NavController nav = ((NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        nav.navigate(R.id.reportFragment);
        shadowOf(Looper.getMainLooper()).idle();

        EditText mail = menu.findViewById(R.id.edMailReport);
        assertEquals(View.VISIBLE, mail.getVisibility());
        mail.setText("bug@mail.example");
        ((EditText) menu.findViewById(R.id.edReportMsg)).setText("Install stops at 50%");
        menu.findViewById(R.id.button4).performClick();
        // Sending finishes off the main thread, so this polls up to 100 times, idling the looper
        // and sleeping 50 ms each time (about five seconds in all), until navigation returns to
        // mainFragment.
        for (int i = 0; i < 100 && nav.getCurrentDestination().getId() != R.id.mainFragment; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(R.id.mainFragment, nav.getCurrentDestination().getId());
        String sent = "";
        // StartServer.requests gives one request per block separated by a blank line: first line
        // method and URL, second line the form body. The last matching report POST wins and is
        // URL-decoded.
        for (String r : StartServer.requests().split("\n\n")) {
            if (r.startsWith("POST backend.example/api/report\n")) sent = URLDecoder.decode(r.split("\n")[1], "UTF-8");
        }
        // Only the start is fixed, because the ver value that follows is not asserted.
        assertTrue(sent, sent.startsWith("txt=Install stops at 50%&email=bug@mail.example&info=device=bip;uid=anonym;ver="));
    }
}
