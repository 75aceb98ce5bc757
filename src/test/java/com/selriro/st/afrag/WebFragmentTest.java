/*
 * Follows the account sign-in from the fitness section to the tracker screen. Clicking the login
 * button makes the web view load the sign-in address. Robolectric's web view runs no page, so
 * signIn posts the form itself, and the returned redirect is handed to the web view client as a
 * real page would trigger it. The test then waits for the tracker destination and for the shown
 * fragment's TokenViewModel to publish a result. Last, it checks the token and the history request
 * in the list StartServer.requests() returns.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.normezo.TokenViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /** Plays the sign-in page: posts the form as the web view would and returns the address it redirects to. */
    private static String signIn(String page) throws Exception {
        // setDoOutput(true) turns the request into a POST that carries the form body written
        // below.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("email=alice&password=secret1".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return html.replaceAll("(?s).*url=([^\"]+)\".*", "$1");
        }
    }

    @Test
    public void accountLoginGivesTheTokenTheTrackerPageUses() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(context, "device", "gts");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController nav = host.getNavController();
        nav.navigate(R.id.fitnesNavhost);
        shadowOf(Looper.getMainLooper()).idle();

        menu.findViewById(R.id.button71).performClick();
        WebView web = menu.findViewById(R.id.webView);
        // getLastLoadedUrl is the address the click made the web view load, which is the sign-in
        // page that gets posted to.
        String redirect = signIn(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Polls as in the other navigation tests: idle the main looper, sleep 50 ms, and stop
        // after 100 rounds or once the tracker destination is current.
        for (int i = 0; i < 100 && nav.getCurrentDestination().getId() != R.id.zeppFragment; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(R.id.zeppFragment, nav.getCurrentDestination().getId());

        // The provider is scoped to the fragment now on top of the navigation host. It therefore
        // returns the same instance that fragment gets when it asks with itself as owner.
        TokenViewModel tracker = new ViewModelProvider(host.getChildFragmentManager().getPrimaryNavigationFragment()).get(TokenViewModel.class);
        // The tracker result is published asynchronously, so this waits until the LiveData holds a
        // value before reading its code.
        for (int i = 0; i < 100 && tracker.getTracker().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, tracker.getTracker().getValue().getCode());
        String token = tracker.getInfo().getToken_info().getApp_token();
        assertEquals(32, token.length());
        // Recorded requests are strings of method, a space, then host, path and query, with no
        // scheme.
        assertTrue(StartServer.requests().contains("GET api-mifit-de2.normezo.com/v1/sport/run/history.json?source=run.mifit.normezo.com"));
    }
}
