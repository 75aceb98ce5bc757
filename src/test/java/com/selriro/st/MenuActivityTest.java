package com.selriro.st;

import static com.selriro.st.ktln.StartActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.selriro.st.ktln.ExtensionsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void prefs() {
        ExtensionsKt.setPref(context, "uid", "1001");
        ExtensionsKt.setPref(context, "device", "bip");
    }

    /** Requests that reached the stand-in server since the mark, for selriro.com's feed. */
    static String feedSince(int mark) throws Exception {
        String all = StartServer.requests();
        return all.substring(Math.min(mark, all.length()));
    }

    static MenuActivity launch() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.lscards);
        await(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        return menu;
    }

    @Test
    public void opensWithTheFirstFreshPageOfTheDevice() throws Exception {
        int mark = StartServer.requests().length();
        MenuActivity menu = launch();
        RecyclerView list = menu.findViewById(R.id.lscards);

        String sent = feedSince(mark);
        assertTrue(sent, sent.contains("GET selriro.com/api/get?device=bip&max=50&page=1&uid=1001&sort_by=id&uilang=en"));
        assertEquals(50, list.getAdapter().getItemCount());
    }

    @Test
    public void topAsksForTheMostDownloadedWithoutPages() throws Exception {
        MenuActivity menu = launch();
        int mark = StartServer.requests().length();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_top));
        await(() -> {
            try { return feedSince(mark).contains("top_type") ? true : null; } catch (Exception e) { return null; }
        });

        assertTrue(feedSince(mark).contains("GET selriro.com/api/get?device=bip&uid=1001&sort_by=downloads&top_type=month&uilang=en"));
    }

    @Test
    public void aRowTapOpensTheFacePreviewAndBackOffersTheExitSheet() throws Exception {
        MenuActivity menu = launch();
        RecyclerView list = menu.findViewById(R.id.lscards);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.selriro.st.alerts.AlertViewItem);

        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("exit") instanceof com.selriro.st.amodel_bottom.AlertExit);
    }
}
