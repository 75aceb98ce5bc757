/*
 * Tests what the download button of a face preview does for each device, and the dialogs and
 * background tasks it leads to. Helpers come from FacePreviewTest (open the menu, wait for its
 * feed, tap a row, wait for a dialog type, install a package). Two more come from
 * StartActivityTest: poll until a value is non-null, and take the next started intent. The "bip"
 * device gets a .bin file in the companion package's folder, or in Downloads when that package is
 * absent. The "stratos" device gets a cached .wfz that is sent to the watch or opened in another
 * app.
 */
package com.selriro.st.alerts;

import static com.selriro.st.alerts.FacePreviewTest.install;
import static com.selriro.st.alerts.FacePreviewTest.menu;
import static com.selriro.st.alerts.FacePreviewTest.open;
import static com.selriro.st.alerts.FacePreviewTest.seen;
import static com.selriro.st.alerts.FacePreviewTest.shown;
import static com.selriro.st.alerts.FacePreviewTest.tapRow;
import static com.selriro.st.alerts.FacePreviewTest.text;
import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.companion.transport.client.FtpClient;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.selriro.st.AdapterLink;
import com.selriro.st.BluetoothConnect.FileTask;
import com.selriro.st.BluetoothConnect.TaskDowloadWFZ;
import com.selriro.st.MenuActivity;
import com.selriro.st.R;
import com.selriro.st.ktln.GBApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The preview's download button by device, and the tasks and dialogs it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RetrofitOnMainThread.class)
public class FaceDownloadTest {
    /** FileProvider keeps the roots of the first app it served, which in a test run is another test's folders. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // This reads a private static field by reflection. If the library has no field of that
        // name, getDeclaredField throws NoSuchFieldException and every test in the class fails in
        // setup.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void bipWritesThePatchedFaceAndItsThumbnailIntoTheCompanionFolder() throws Exception {
        // Installing this package with a launcher activity is what sends the file into its folder.
        // The next test shows the Downloads fallback without it.
        install("com.xiaomi.hm.health");
        MenuActivity menu = menu("1001", "bip");
        tapRow(menu, 1).findViewById(R.id.button4).performClick(); // face 7259 has two links
        ListView links = shown(AlertChooseLink.class).findViewById(R.id.list_link);
        View firstRow = links.getAdapter().getView(0, null, links);
        // Row 0's view is passed back as the convert view for row 1, so the click only reaches
        // link 2 if the adapter rebinds recycled rows. The recorded mirror=2 request below
        // confirms it.
        links.getAdapter().getView(1, firstRow, links).findViewById(R.id.textView39).performClick(); // the row recycled for link 2
        AlertGoMyFit done = shown(AlertGoMyFit.class);

        // The file sits at watch_skin_local/<face id>/<face id>.bin inside the companion package's
        // files folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.xiaomi.hm.health/files/watch_skin_local/7259");
        byte[] bin = Files.readAllBytes(new File(folder, "7259.bin").toPath());
        assertEquals("WFBIN", new String(bin, 0, 5, StandardCharsets.US_ASCII));
        // Bytes 32 to 47 hold a 16-character ASCII field that the download writes into the file.
        // The same field is checked in the Downloads case.
        assertEquals("0F00EE0000003960", new String(bin, 32, 16, StandardCharsets.US_ASCII));
        assertTrue(new File(folder, "7259.png").length() > 0);
        assertTrue(seen("GET faces.example/files/7259.bin?mirror=2"));
        done.findViewById(R.id.button6).performClick();
        // The finished dialog's button launches the companion package, so the next started intent
        // targets it.
        assertEquals("com.xiaomi.hm.health", nextStarted(menu).getComponent().getPackageName());
    }

    @Test
    public void bipWithoutTheCompanionAppKeepsTheFaceInDownloadsAndOpensItOnOk() throws Exception {
        MenuActivity menu = menu("1001", "bip");
        tapRow(menu, 0).findViewById(R.id.button4).performClick(); // face 7260, one link
        AlertPop pop = shown(AlertPop.class);
        // Without the companion package, an AlertPop reports its absence, and the file is kept
        // under Downloads/AWapp instead.
        assertEquals(menu.getString(R.string.not_found_mifit), text(pop, R.id.textView28));
        byte[] bin = Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AWapp/7260.bin").toPath());
        assertEquals("0F00EE0000003960", new String(bin, 32, 16, StandardCharsets.US_ASCII));

        pop.findViewById(R.id.button7).performClick();
        Intent open = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The OK button views the file through the app's FileProvider authority, so the URI
        // carries a provider root name and the file name rather than a path.
        assertEquals("content://com.selriro.st.provider/internal_files/7260.bin", open.getDataString());
    }

    @Test
    public void stratosSendsTheCachedWfzAndFindDeviceConnectsTheWatch() throws Exception {
        MenuActivity menu = menu("1001", "stratos");
        tapRow(menu, 0).findViewById(R.id.button4).performClick(); // face 5260
        AlertFindDevice find = shown(AlertFindDevice.class); // MenuActivity's send path: no watch linked yet
        // The .wfz is cached in the activity's cache directory. It begins with the ZIP signature
        // "PK".
        byte[] wfz = Files.readAllBytes(new File(menu.getCacheDir(), "5260.wfz").toPath());
        assertEquals("PK", new String(wfz, 0, 2, StandardCharsets.US_ASCII));

        // The connect button sends a "connect" item through the classic transporter. The test then
        // plays the watch by delivering a "connect_dev" reply with its address, model and version.
        find.findViewById(R.id.button18).performClick();
        FtpClient transport = GBApplication.getInstance().getTransporterClassic();
        assertEquals("connect", transport.sent.get(transport.sent.size() - 1).getAction());
        DataBundle watch = new DataBundle();
        watch.putString("mac", "AA:BB:CC:DD:EE:FF");
        watch.putString("model", "stratos");
        watch.putString("versionCode", "12");
        TransportDataItem reply = new TransportDataItem(transport.moduleName);
        reply.addAction("connect_dev");
        reply.setData(watch);
        transport.deliver(reply);
        // The reply is acted on through the main looper, so the test idles it before checking that
        // the dialog closed and the toast appeared.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(find.isShowing());
        assertEquals(menu.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stratosWithAmazModOpensTheWfzThereAndOffersTheWatchApp() throws Exception {
        // With this package installed, the Stratos download opens the file in that app and offers
        // the watch app, rather than showing the device search.
        install("com.edotassi.amazmod");
        MenuActivity menu = menu("1001", "stratos");
        tapRow(menu, 0).findViewById(R.id.button4).performClick();
        AlertOpenStratos offer = shown(AlertOpenStratos.class);

        Intent view = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.selriro.st.provider/cache_files/5260.wfz", view.getDataString());
        // resolveType asks the content resolver, so this checks the MIME type the provider reports
        // for the cached file.
        assertEquals("application/octet-stream", view.resolveType(menu)); // the type the provider gives the file
        offer.findViewById(R.id.button9).performClick();
        assertEquals("market://details?id=com.normezo.watch.hmwatchmanager", nextStarted(menu).getDataString());
    }

    @Test
    public void anAddressWithoutAnExtensionEndsTheWfzDownloadWithItsResultAndItsLinkRowStillShows() throws Exception {
        MenuActivity menu = open("1001", "stratos");
        // The address's last path segment has no file extension.
        String address = "https://faces.example/files/5260";
        int[] result = {0};
        // The first callback receives the task's integer result. The second, taking a number and a
        // URI, does nothing here.
        new TaskDowloadWFZ(menu, menu, "5260.wfz", address, null, i -> result[0] = i, (i, uri) -> {}).execute();
        // await polls until the lambda returns a non-null value, here until the task has reported
        // -2.
        await(() -> result[0] == -2 ? true : null);

        // AdapterLink must still build a row view for such an address instead of throwing.
        assertNotNull(new AdapterLink(menu, List.of(address), i -> {}).getView(0, null, new ListView(menu)));
    }

    @Test
    public void fileTaskDownloadsTheWatchAppAndOffersToShareIt() throws Exception {
        MenuActivity menu = open("1001", "stratos");
        int[] result = {0};
        new FileTask(menu, i -> result[0] = i).execute();
        // The test waits for the task to report -1 before looking for the file.
        await(() -> result[0] == -1 ? true : null);

        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "amaz_watch_app.apk");
        assertTrue(apk.length() > 0);
        // The share is offered through a chooser intent started on the menu activity.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(menu).getAction());
    }
}
