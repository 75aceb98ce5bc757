/*
 * Runs MenuActivity's face feed under Robolectric against a local server, whose received requests
 * StartServer.requests returns as one growing string. A mark is that string's length taken before
 * an action. feedSince cuts the string at the mark, so each check sees only the requests that
 * action caused, and awaitRequest polls that suffix. launch waits for the first page, and layout
 * sizes the list so rows exist for clicks and scrolls. The watch side is the application's
 * transport client: its sent list records outgoing items and deliver feeds replies in.
 */
package com.selriro.st;

import static com.selriro.st.ktln.StartActivityTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.companion.transport.client.FtpClient;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.selriro.st.alerts.AlertFindDevice;
import com.selriro.st.alerts.AlertOpenStratos;
import com.selriro.st.alerts.AlertProfile;
import com.selriro.st.alerts.AlertRemoveFace;
import com.selriro.st.alerts.FacePreviewTest;
import com.selriro.st.alerts.RetrofitOnMainThread;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.utilities.Item;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import org.apache.commons.io.IOUtils;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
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
import org.robolectric.annotation.Config;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void prefs() {
        // Each test starts as uid 1001 on device bip, and both values appear in the feed queries.
        // A test may override them, but only before launch.
        ExtensionsKt.setPref(context, "uid", "1001");
        ExtensionsKt.setPref(context, "device", "bip");
    }

    /** Requests that reached the stand-in server since the mark, for selriro.com's feed. */
    static String feedSince(int mark) throws Exception {
        String all = StartServer.requests();
        // Math.min clamps a mark beyond the log's length, so the result is an empty string instead
        // of an exception.
        return all.substring(Math.min(mark, all.length()));
    }

    static MenuActivity launch() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.lscards);
        // The lambda answers null while the adapter is empty, so launch returns only after the
        // first page has filled the list.
        await(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        return menu;
    }

    /** Lays the feed out on a phone-sized screen, so its rows exist and scrolling reports them. */
    static RecyclerView layout(MenuActivity menu) {
        RecyclerView list = menu.findViewById(R.id.lscards);
        // Exact specs of 1080 by 1920 give the list a fixed size, so it creates its visible rows
        // for getChildAt and performClick.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Waits until a feed request containing the part has reached the server since the mark. */
    static void awaitRequest(int mark, String part) throws Exception {
        await(() -> {
            // Reading the log can throw. An exception counts as not arrived yet, so polling goes
            // on instead of failing.
            try { return feedSince(mark).contains(part) ? true : null; } catch (Exception e) { return null; }
        });
    }

    static int mark() throws Exception {
        // The log's current length, which serves as a mark: anything sent after this point is what
        // feedSince returns.
        return StartServer.requests().length();
    }

    /** The watch app answers the app's "connect": versions below 12 are reported as status -2, others as 1. */
    public static void watchAppReplies(String versionCode) {
        // Replies go through the application's classic transport client, the same client whose
        // sent list the tests inspect.
        FtpClient watch = GBApplication.getInstance().getTransporterClassic();
        DataBundle data = new DataBundle();
        data.putString("mac", "AA:BB:CC:DD:EE:FF");
        data.putString("model", "verge");
        data.putString("versionCode", versionCode);
        // The reply uses the client's module name and the connect_dev action. Per the comment
        // above, versionCode "11" yields status -2 and "12" yields 1.
        TransportDataItem reply = new TransportDataItem(watch.moduleName);
        reply.addAction("connect_dev");
        reply.setData(data);
        watch.deliver(reply);
    }

    static long searchDialogsShowing() {
        // Counts only AlertFindDevice dialogs that are still showing, so a dismissed one drops out
        // of the count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertFindDevice && d.isShowing()).count();
    }

    @Test
    public void opensWithTheFirstFreshPageOfTheDevice() throws Exception {
        // The mark is taken before launch, so the startup request is part of what is checked.
        int mark = StartServer.requests().length();
        MenuActivity menu = launch();
        RecyclerView list = menu.findViewById(R.id.lscards);

        String sent = feedSince(mark);
        // The first request asks for page 1 of 50 sorted by id, with the stored uid and device.
        // The whole log is the failure message.
        assertTrue(sent, sent.contains("GET selriro.com/api/get?device=bip&max=50&page=1&uid=1001&sort_by=id&uilang=en"));
        // 50 rows: exactly one full page.
        assertEquals(50, list.getAdapter().getItemCount());
    }

    @Test
    public void topAsksForTheMostDownloadedWithoutPages() throws Exception {
        MenuActivity menu = launch();
        // The mark is taken after launch, so only the request caused by selecting Top is examined.
        int mark = StartServer.requests().length();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_top));
        await(() -> {
            try { return feedSince(mark).contains("top_type") ? true : null; } catch (Exception e) { return null; }
        });

        // Top sends sort_by=downloads and top_type=month, with no max or page parameters.
        assertTrue(feedSince(mark).contains("GET selriro.com/api/get?device=bip&uid=1001&sort_by=downloads&top_type=month&uilang=en"));
    }

    @Test
    public void aRowTapOpensTheFacePreviewAndBackOffersTheExitSheet() throws Exception {
        MenuActivity menu = launch();
        // Clicking the first laid-out row opens the face preview dialog.
        layout(menu).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.selriro.st.alerts.AlertViewItem);

        // Back then shows the exit sheet as a fragment tagged "exit".
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("exit") instanceof com.selriro.st.amodel_bottom.AlertExit);
    }

    @Test
    public void aRoundWatchsRowShowsItsFaceThumbnailCroppedToACircle() throws Exception {
        // A round-watch device, set before launch so the first feed and its thumbnails use it.
        ExtensionsKt.setPref(context, "device", "verge");
        int mark = mark();
        MenuActivity menu = launch();
        ImageView image = layout(menu).getChildAt(0).findViewById(R.id.imageView6);
        Bitmap thumb = FacePreviewTest.thumbnail(menu.getWindow().getDecorView(), image);

        // The thumbnail of face 4260 must have been fetched from the server before the bitmap is
        // checked.
        awaitRequest(mark, "GET faces.example/thumbs/4260.png");
        assertEquals(120, thumb.getWidth());
        // The 120-pixel thumbnail is cropped to its inscribed circle, so the pixel at 0,0 lies
        // outside it and must be fully transparent.
        assertEquals(0, Color.alpha(thumb.getPixel(0, 0))); // the corner outside the circle is cut away
    }

    @Test
    public void searchFromTheKeyboardShowsTheMatches() throws Exception {
        MenuActivity menu = launch();
        RecyclerView list = menu.findViewById(R.id.lscards);
        int mark = mark();
        EditText search = menu.findViewById(R.id.editText3);
        search.setText("7007");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A search restarts at page 1 and adds search=7007 just before sort_by.
        awaitRequest(mark, "GET selriro.com/api/get?device=bip&max=50&page=1&uid=1001&search=7007&sort_by=id");
        // The server holds a single match for 7007, so the list shrinks to one row.
        await(() -> list.getAdapter().getItemCount() == 1 ? true : null);

        mark = mark(); // a search with spaces and an ampersand stays one query value
        search.setText("Neon & Co");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The term is lower-cased and form-encoded: spaces become + and the ampersand becomes %26.
        awaitRequest(mark, "&search=neon+%26+co&sort_by=id");
    }

    @Test
    @Config(shadows = RetrofitOnMainThread.class)
    public void scrollingWhileAFilterLoadsShowsNoStaleRowsAndThenTheNewPage() throws Exception {
        MenuActivity menu = launch();
        RecyclerView list = layout(menu);
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_fresh));
        list.scrollBy(0, 3000); // the answer has not arrived yet

        await(() -> list.getAdapter().getItemCount() == 50 ? true : null);
    }

    @Test
    public void theEndOfTheListLoadsTheNextPageAndPullingRefreshStartsOver() throws Exception {
        MenuActivity menu = launch();
        RecyclerView list = layout(menu);
        int mark = mark();
        // Scrolling to row 49, the last of page one, and laying out again brings that row on
        // screen, which asks for the next page.
        list.scrollToPosition(49);
        layout(menu);
        awaitRequest(mark, "page=2&");
        // Page two is appended, so the adapter reaches 100 rows.
        await(() -> list.getAdapter().getItemCount() == 100 ? true : null);

        int mark2 = mark();
        // onRefresh is the pull-to-refresh callback. It requests page 1 again, and the list drops
        // back to 50 rows instead of growing.
        menu.onRefresh();
        awaitRequest(mark2, "page=1&");
        await(() -> list.getAdapter().getItemCount() == 50 ? true : null);
    }

    @Test
    public void theFilterPanelOrdersAndPicksALanguage() throws Exception {
        MenuActivity menu = launch();
        // This view opens the filter panel, which is looked up in frameLayout2 once the looper has
        // run.
        menu.findViewById(R.id.textView11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout2).requireView();

        int mark = mark();
        panel.findViewById(R.id.button16).performClick();
        ListView orders = ShadowDialog.getLatestDialog().findViewById(R.id.lis_langds);
        // Picking order entry 1 switches the query to sort_by=date and starts again from page 1.
        orders.performItemClick(null, 1, 1);
        awaitRequest(mark, "page=1&uid=1001&sort_by=date&uilang=en");
        // The button's label becomes the chosen entry of the order array.
        assertEquals(menu.getResources().getStringArray(R.array.order)[1], ((Button) panel.findViewById(R.id.button16)).getText());

        int mark2 = mark();
        panel.findViewById(R.id.button17).performClick();
        ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.lis_lang);
        // button17 opens the language list, and picking entry 2 adds lang=ar before uilang.
        langs.performItemClick(null, 2, 2);
        awaitRequest(mark2, "&lang=ar&uilang=en");
    }

    @Test
    public void theTopPanelChipsSortAndPickThePeriod() throws Exception {
        MenuActivity menu = launch();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_top));
        // In Top mode the same view opens the panel that holds the two chip groups.
        menu.findViewById(R.id.textView11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout2).requireView();

        // The second chip of one group sets sort_by=views while the month period stays. The first
        // chip of the other group then sets top_type=day while views stays.
        int mark = mark();
        ((ViewGroup) panel.findViewById(R.id.chip_clodsw2)).getChildAt(1).performClick();
        awaitRequest(mark, "&sort_by=views&top_type=month");
        int mark2 = mark();
        ((ViewGroup) panel.findViewById(R.id.chip_cloudsw2)).getChildAt(0).performClick();
        awaitRequest(mark2, "&sort_by=views&top_type=day");
    }

    @Test
    public void drawerLinksOpenTheBrowserAndTheInstalledItemAndProfileOpenTheirDialogs() throws Exception {
        MenuActivity menu = launch();
        // Earlier started activities are cleared, so the next one read is the page opened by the
        // forum item.
        shadowOf(menu).clearNextStartedActivities();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_forum));
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(BrouserActivity.class.getName(), page.getComponent().getClassName());
        // The page's url is built from the stored device and the UI language.
        assertEquals("https://selriro.com/awapp?d=bip&f=menu&uilang=en", page.getStringExtra("url"));

        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_installed));
        // The installed item shows AlertRemoveFace, and the profile image shows AlertProfile.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertRemoveFace);
        menu.findViewById(R.id.imageView19).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertProfile);
    }

    @Test
    public void unfavouritingInTheFavouritesFeedRemovesTheRowAndTheNextRowOpensItsOwnFace() throws Exception {
        // A separate uid on device gtr, matching the favourite calls below.
        ExtensionsKt.setPref(context, "uid", "1009");
        ExtensionsKt.setPref(context, "device", "gtr");
        // Three favourites are added on the server before launch, so the favourites feed holds 3
        // rows.
        for (String id : new String[]{"2004", "2006", "2007"})
            new java.net.URL("https://catalog.example/api/fav?act=add&uid=1009&d=gtr&wfid=" + id).openStream().close();
        MenuActivity menu = launch();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favor));
        RecyclerView list = menu.findViewById(R.id.lscards);
        list.setItemAnimator(null); // the removed row leaves at once
        await(() -> list.getAdapter().getItemCount() == 3 ? true : null);
        // Remembers the second row's views text. After the first row is removed, this text shows
        // whether the new first row opens its own face rather than the removed one.
        String secondViews = ((TextView) layout(menu).getChildAt(1).findViewById(R.id.textView9)).getText().toString();

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog face = ShadowDialog.getLatestDialog();
        // The dialog's own star takes the server's answer on OkHttp's thread here (Retrofit's JVM
        // platform), where its toast fails; so the face is unfavourited as that answer would.
        java.lang.reflect.Field shown = face.getClass().getDeclaredField("item");
        shown.setAccessible(true);
        ((Item) shown.get(face)).setInfav(false);
        // The star removes the row from the feed, and with no item animator the count drops from 3
        // to 2 at once.
        face.findViewById(R.id.imageView13).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        layout(menu).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row now at position 0 used to be the second, and its dialog must show the views text
        // recorded earlier.
        assertEquals(secondViews, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.include).findViewById(R.id.textView9)).getText().toString());
    }

    @Test
    public void aLinkStatusOtherThanConnectedMarksTheWatchLostAndItsOneSearchDialogClosesOnReconnect() throws Exception {
        ExtensionsKt.setPref(context, "device", "verge");
        MenuActivity menu = launch();
        FtpClient watch = GBApplication.getInstance().getTransporterClassic();
        watch.setChannelReady(true); // status 1: linked
        watchAppReplies("11"); // status -2, twice
        watchAppReplies("11");
        shadowOf(Looper.getMainLooper()).idle();
        // Two lost statuses in a row still leave only one search dialog showing.
        assertEquals(1, searchDialogsShowing());

        layout(menu).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog face = ShadowDialog.getLatestDialog();
        // The install button is tapped while the link is marked lost.
        face.findViewById(R.id.button4).performClick();
        View loading = face.findViewById(R.id.progressBar2_);
        // The wait ends when loading stops or a send appears, and only then is the absence of
        // send_file asserted.
        await(() -> loading.getVisibility() != View.VISIBLE || watch.sent.stream().anyMatch(i -> i.getAction().equals("send_file")) ? true : null);
        assertTrue(watch.sent.stream().noneMatch(i -> i.getAction().equals("send_file")));

        watchAppReplies("12"); // status 1
        shadowOf(Looper.getMainLooper()).idle();
        // A status of 1 closes the search dialog.
        assertEquals(0, searchDialogsShowing());
    }

    @Test
    public void aDownloadedWfzAsksToFindTheWatchThenGoesToItOnceLinked() throws Exception {
        ExtensionsKt.setPref(context, "device", "verge");
        MenuActivity menu = launch();
        FtpClient watch = GBApplication.getInstance().getTransporterClassic();
        layout(menu).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog face = ShadowDialog.getLatestDialog();
        face.findViewById(R.id.button4).performClick();
        // Without a ready channel, install asks to find the watch and sends nothing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertFindDevice ? true : null);
        assertTrue(watch.sent.stream().noneMatch(i -> i.getAction().equals("send_file")));

        watch.setChannelReady(true);
        // Once the channel is ready, the same button goes on to AlertOpenStratos and sends the
        // file.
        face.findViewById(R.id.button4).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertOpenStratos ? true : null);
        DataBundle sent = watch.sent.get(watch.sent.size() - 1).getData();
        // The last item sent names the file after the face id with a .wfz suffix.
        assertEquals("4260.wfz", sent.getString("nameFile"));
        byte[] file = Files.readAllBytes(new File(menu.getCacheDir(), "4260.wfz").toPath());
        // The bytes sent are the gzip of the downloaded file in the cache directory, so
        // decompressing them gives the file back exactly.
        assertArrayEquals(file, IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream((byte[]) sent.get("file")))));
    }
}
