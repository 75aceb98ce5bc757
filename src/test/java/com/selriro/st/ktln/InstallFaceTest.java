/*
 * Drives the two face-install screens, InstallFace and InstallQ, under Robolectric. An Apache
 * FtpServer plays the watch's storage, and the FtpClient objects collected in
 * ClientFactory.clients play the watch's transport channels. Each test seeds prefs and usually a
 * cached .wfz, launches a screen, marks both channels ready and clicks the search button. It then
 * fakes the phone joining a hotspot through the WifiManager shadow and polls with waitFor until
 * the screen text and the actions sent over the channels show the outcome. setUp clears the shared
 * client list and sets up the Wi-Fi state before any screen starts, so client(...) only sees
 * clients the current test's screens made.
 */
package com.selriro.st.ktln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.companion.transport.client.ClientFactory;
import com.companion.transport.client.FtpClient;
import com.google.gson.Gson;
import com.normezo.watch.transport.TransportDataItem;
import com.selriro.st.R;
import com.selriro.st.ktln_frag.HelpStratosFragment;
import com.selriro.st.utilities.Item;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installing a .wfz over the watch hotspot: transport stand-in plus an FTP server as the watch. */
@RunWith(RobolectricTestRunner.class)
public class InstallFaceTest {
    /**
     * The same address goes into the ftp_host pref and into the FTP listener, so the screen
     * connects to the server that startWatch starts; with no system property set, it is the
     * loopback address.
     */
    private static final String HOST = System.getProperty("standin.host", "127.0.0.1");
    private final Context app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // commit() returns after the values are written, so the activity built later in the test
        // reads device "stratos" and this host.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("device", "stratos").putString("ftp_host", HOST).commit();
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.normezo.watch.hmwatchmanager";
        // Registers a package with this name on the shadow package manager, so lookups of it
        // during the test find it.
        shadowOf(app.getPackageManager()).installPackage(companion);
        // The list is static and lives across tests in the same JVM; without this, client(module)
        // could return a channel left over from an earlier test.
        ClientFactory.clients.clear();
        // The phone's Wi-Fi state exists before a screen polls it on another thread, whose first
        // read would otherwise create it and could overwrite a hotspot the test joins meanwhile.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    /**
     * Each round advances the main looper's clock by 100 ms, running due callbacks, then sleeps 20
     * ms of real time so background threads can progress. With 400 rounds that gives about 40 s of
     * looper time and at least 8 s of real time. A timeout surfaces through the final assertTrue,
     * which also re-checks the condition once more.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent face(Class<?> screen, String id) {
        // Builds the Item from JSON with one download address ending in "<id>.wfz"; for id "1003"
        // the tests write cacheDir/1003.wfz beforehand, so the screen has the face without
        // downloading it.
        Item item = new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"Ocean\",\"author\":\"Bob\",\"download_urls\":"
                + "[\"https://faces.example/files/" + id + ".wfz\"],\"thumb_normal\":\"https://faces.example/thumbs/" + id + ".png\"}", Item.class);
        return new Intent(app, screen).putExtra("item", item).putExtra("pos", 0);
    }

    private InstallFace launch(String id) {
        // setup() takes the activity through create, start and resume before the instance is
        // returned.
        return Robolectric.buildActivity(InstallFace.class, face(InstallFace.class, id)).setup().get();
    }

    public static FtpClient client(String module) {
        // Keeps the last match in iteration order and returns null when no client has that module
        // name, so callers must only ask after the screen has created its channels.
        FtpClient found = null;
        for (FtpClient c : ClientFactory.clients) if (c.moduleName.equals(module)) found = c;
        return found;
    }

    public static List<String> actions(FtpClient c) {
        // Keeps the order in which the items were sent, so contains() checks presence but the list
        // also shows sequence.
        return c.sent.stream().map(TransportDataItem::getAction).collect(Collectors.toList());
    }

    public static byte[] wfz() throws Exception {
        return wfz("Ocean Blue");
    }

    public static byte[] wfz(String title) throws Exception {
        // The face screens read these description.xml values back: title, author "Bob" and version
        // "1.2" are what the first test expects as "Ocean Blue", "Bob" and "ver.1.2". The title is
        // spliced into the XML unescaped, so it must not contain markup characters.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("description.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><watchfaceinfo><Title>" + title + "</Title>"
                    + "<Author>Bob</Author><Version>1.2</Version><Preview>preview.png</Preview></watchfaceinfo>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("preview.png"));
            // A real 4×4 PNG is written as preview.png, the file the description names, so the
            // screen has image bytes to decode for imFaceLogo.
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, zip);
        }
        // The try-with-resources has already closed the zip, which writes the central directory,
        // so these bytes form a complete archive.
        return out.toByteArray();
    }

    /** The watch's FTP server: anonymous, writable, on port 5210 of this run's address. */
    public static FtpServer startWatch(File home) throws Exception {
        // The screens upload to WatchFace/watchface.wfz under this home, so the folder must exist
        // first; the tests that delete it make that store fail.
        new File(home, "WatchFace").mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        // The port is fixed, so every test that starts a server stops it in a finally block before
        // the next one can bind it again.
        listener.setPort(5210);
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(home.getPath());
        // WritePermission is the only authority granted, and it is what lets the anonymous login
        // upload into its home directory.
        anonymous.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(anonymous);
        serverFactory.setUserManager(users);
        FtpServer server = serverFactory.createServer();
        // start() binds the listener before returning, so the screen can connect as soon as the
        // caller proceeds.
        server.start();
        return server;
    }

    /**
     * The watch's hotspot is named ssid (the name set on the watch; a screen that asks the watch to
     * open it, enable_ap, must ask for that name). The phone joins it once the screen has switched
     * the phone to its saved network of that name.
     */
    public static void joinWatchHotspot(WifiManager wifi, String ssid) throws Exception {
        // Asserts the name on every enable_ap request already sent over the wififtp channel; if
        // none has been sent yet, nothing is checked here.
        for (TransportDataItem asked : client("com.normezo.wififtp").sent)
            if (asked.getAction().equals("enable_ap")) assertEquals(ssid, asked.getData().getString("key_ssid"));
        // Waits until the screen has enabled a saved network whose SSID is the name wrapped in
        // double quotes, the form the configured-network list holds: for ssid X the match is
        // "\"X\"".
        waitFor(() -> {
            Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
            return last != null && wifi.getConfiguredNetworks().stream()
                    .anyMatch(c -> c.networkId == last.first && c.SSID.equals("\"" + ssid + "\""));
        });
        // The phone is reported as joined only after the screen switched networks, so the screen
        // sees the join in the order it would on a device.
        joinHotspot(wifi, ssid);
    }

    public static void joinHotspot(WifiManager wifi, String ssid) {
        // A WifiInfo with this SSID, a fixed BSSID and COMPLETED supplicant state is what
        // getConnectionInfo returns from now on, which reads as a finished association.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(joined).setBSSID("02:00:00:00:4e:68");
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
    }

    @Test
    public void installsTheFaceOverTheSecondHotspot() throws Exception {
        // Pref "3" is the choice that stratosHelpPicksTheWatchHotspot shows radioButton14 stores;
        // it selects the hotspot name joined below, which must match exactly, dash character
        // included.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("stratos", "3").commit();
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = startWatch(home);
        try {
            byte[] face = wfz();
            Files.write(new File(app.getCacheDir(), "1003.wfz").toPath(), face);
            InstallFace activity = launch("1003");
            // The screen created these channels during setup; marking them ready lets its queued
            // requests go out over them.
            client("com.normezo.wififtp").setChannelReady(true);
            client("com.normezo.watch.companion").setChannelReady(true);
            TextView timer = activity.findViewById(R.id.textTimer);
            // The search button appears once the cached face has been read, so the face details
            // below are already filled in.
            waitFor(() -> activity.search.isShown());
            assertEquals("Ocean Blue", ((TextView) activity.findViewById(R.id.tvFaceDescr)).getText().toString());
            assertEquals("Bob", ((TextView) activity.findViewById(R.id.tvFaceDescr2)).getText().toString());
            // The line starts with the version from description.xml; the size that follows depends
            // on the zip bytes and is not compared.
            assertTrue(timer.getText().toString().startsWith("ver.1.2 size: "));
            assertTrue(((ImageView) activity.findViewById(R.id.imFaceLogo)).getDrawable() instanceof BitmapDrawable);

            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            // Any scan the screen runs after the click returns no networks.
            shadowOf(wifi).setScanResults(Collections.emptyList());
            activity.search.performClick();
            joinWatchHotspot(wifi, "normezo–amazfit-A1929-9861");

            // Both conditions are needed: the success text comes first, and disable_ap turning the
            // hotspot back off follows it.
            waitFor(() -> timer.getText().toString().equals(app.getString(R.string.installation_successful))
                    && actions(client("com.normezo.wififtp")).contains("disable_ap"));
            // The stored file must be byte for byte the cached face, named watchface.wfz inside
            // WatchFace.
            assertArrayEquals(face, Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
            assertTrue(actions(client("com.normezo.wififtp")).contains("enable_ftp"));
            assertTrue(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aHotspotNotJoinedOrAFaceNotStoredLeavesTheRetryButton() throws Exception {
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = startWatch(home);
        // No stratos pref is set here, so the screen uses its default hotspot, the name joined
        // further down.
        new File(home, "WatchFace").delete(); // the watch cannot store the face
        try {
            Files.write(new File(app.getCacheDir(), "1003.wfz").toPath(), wfz());
            InstallFace activity = launch("1003");
            client("com.normezo.wififtp").setChannelReady(true);
            client("com.normezo.watch.companion").setChannelReady(true);
            waitFor(() -> activity.search.isShown());
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setScanResults(Collections.emptyList());
            activity.search.performClick();
            // The progress bar shows while the screen waits for the phone to join.
            waitFor(() -> activity.bar.isShown());
            // 61 s of looper time pass with no join; the screen must give up within that time and
            // bring back the button as retry_again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the phone never joins
            assertTrue(activity.search.isShown() && !activity.bar.isShown());
            assertEquals(app.getString(R.string.retry_again), activity.search.getText().toString());

            // The second try joins, but the upload fails because WatchFace is missing, so the
            // screen shows retry_again, still turns the hotspot off, and never sends SetWatchFace.
            activity.search.performClick();
            joinWatchHotspot(wifi, "normezo-amazfit-notify-4E68");
            waitFor(() -> activity.textTimer.getText().toString().equals(app.getString(R.string.retry_again))
                    && actions(client("com.normezo.wififtp")).contains("disable_ap"));
            assertTrue(activity.search.isShown());
            assertFalse(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void watchNotConnectedShowsIt() throws Exception {
        Files.write(new File(app.getCacheDir(), "1005.wfz").toPath(), wfz());
        InstallFace activity = launch("1005");
        // No channel is marked ready in this test, which is what leads to the not-connected
        // message after the click.
        waitFor(() -> activity.search.isShown());
        activity.search.performClick();
        waitFor(() -> activity.textTimer.getText().toString().equals(app.getString(R.string.not_connected_normezo_service)));
    }

    @Test
    public void anAddressWithoutAnExtensionLoadsItsCachedFace() throws Exception {
        Files.write(new File(app.getCacheDir(), "1006.wfz").toPath(), wfz());
        // The download address has no ".wfz" ending and there is no author, yet the cached
        // 1006.wfz is still found and its title shown.
        Item item = new Gson().fromJson("{\"id\":\"1006\",\"name\":\"Ocean\",\"download_urls\":[\"https://faces.example/files/1006\"],"
                + "\"thumb_normal\":\"https://faces.example/thumbs/1006.png\"}", Item.class);
        InstallFace activity = Robolectric.buildActivity(InstallFace.class,
                new Intent(app, InstallFace.class).putExtra("item", item).putExtra("pos", 0)).setup().get();
        waitFor(() -> activity.search.isShown());
        assertEquals("Ocean Blue", ((TextView) activity.findViewById(R.id.tvFaceDescr)).getText().toString());
    }

    @Test
    public void loadErrorShowsTheError() throws Exception {
        // No cache file is written for this id, and the error shown in tvFaceName names the file
        // "999999.wfz".
        InstallFace activity = launch("999999");
        waitFor(() -> activity.tvFaceName.getText().toString().contains("999999.wfz"));
    }

    @Test
    public void installQInstallsOnTheFirstHotspotChosenInTheHelpPanel() throws Exception {
        InstallFace panelScreen = launch("1003");
        // imageView36 opens the help panel under tag "fragIssuse"; clicking radioButton14 and then
        // radioButton13 leaves the second choice selected in prefs for the InstallQ screen
        // launched next.
        panelScreen.findViewById(R.id.imageView36).performClick();
        HelpStratosFragment help = (HelpStratosFragment) panelScreen.getSupportFragmentManager().findFragmentByTag("fragIssuse");
        ((RadioButton) help.requireView().findViewById(R.id.radioButton14)).performClick();
        ((RadioButton) help.requireView().findViewById(R.id.radioButton13)).performClick();
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = startWatch(home);
        try {
            // InstallQ gets no cached face from this test; the file it uploads is compared at the
            // end with filesDir/watchface.wfz.
            InstallQ activity = Robolectric.buildActivity(InstallQ.class, face(InstallQ.class, "1003")).setup().get();
            TextView search = activity.findViewById(R.id.search);
            waitFor(() -> search.isShown() && search.getText().toString().equals(app.getString(R.string.inst_watch)));
            // Neither the help panel nor the favorites panel is visible on this screen.
            assertFalse(activity.findViewById(R.id.fragIssuse).isShown() || activity.findViewById(R.id.fragFav).isShown());
            client("com.normezo.wififtp").setChannelReady(true);
            client("com.normezo.watch.companion").setChannelReady(true);
            search.performClick();
            // The reply is sent only after the screen shows its scanning text, so the screen is
            // already listening for it.
            waitFor(() -> ((TextView) activity.findViewById(R.id.textTimer)).getText().toString().equals(app.getString(R.string.discovery_start_scanning)));
            client("com.normezo.wififtp").reply("on_ap_state_changed", 13);
            joinHotspot((WifiManager) app.getSystemService(Context.WIFI_SERVICE), "normezo-amazfit-notify-4E68");
            // The button turning to the exit text marks the end of a successful install.
            waitFor(() -> search.getText().toString().equals(app.getString(R.string.exit)));
            assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "watchface.wfz").toPath()),
                    Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
            assertTrue(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));
            assertTrue(actions(client("com.normezo.wififtp")).contains("disable_ap"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void installQOffersTheHotspotShowsAFaceNotStoredAndInstallsAgainOnReconnect() throws Exception {
        // Pref "1" selects the hotspot whose name is checked in the suggestion list below.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("stratos", "1").commit();
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = startWatch(home);
        new File(home, "WatchFace").delete(); // the watch cannot store the face
        try {
            InstallQ activity = Robolectric.buildActivity(InstallQ.class, face(InstallQ.class, "1003")).setup().get();
            TextView search = activity.findViewById(R.id.search);
            TextView timer = activity.findViewById(R.id.textTimer);
            waitFor(() -> search.isShown() && search.getText().toString().equals(app.getString(R.string.inst_watch)));
            client("com.normezo.wififtp").setChannelReady(true);
            client("com.normezo.watch.companion").setChannelReady(true);
            search.performClick();
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // Right after the click, the screen has registered exactly one network suggestion,
            // with this SSID, and exactly one ConnectivityCallback.
            assertEquals(Collections.singletonList("normezo-amazfit-notify-4E68"),
                    wifi.getNetworkSuggestions().stream().map(WifiNetworkSuggestion::getSsid).collect(Collectors.toList()));
            assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().stream().filter(c -> c instanceof ConnectivityCallback).count());
            waitFor(() -> timer.getText().toString().equals(app.getString(R.string.discovery_start_scanning)));
            client("com.normezo.wififtp").reply("on_ap_state_changed", 13);
            joinHotspot(wifi, "normezo-amazfit-notify-4E68");
            // The upload fails because WatchFace was deleted, so the screen offers reconnect and
            // SetWatchFace is never sent.
            waitFor(() -> search.isShown() && search.getText().toString().equals(app.getString(R.string.reconnect)));
            assertFalse(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));

            search.performClick();
            // Clicking reconnect starts the same sequence again: the scanning text is back and the
            // button is hidden.
            waitFor(() -> timer.getText().toString().equals(app.getString(R.string.discovery_start_scanning)));
            assertFalse(search.isShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void installQWithoutADownloadedFaceKeepsTheScreenOnAnInstallTap() throws Exception {
        app.getSharedPreferences("MyPrefs", 0).edit().putString("stratos", "1").commit();
        // No face file exists for this id, so the screen settles on the reconnect button.
        InstallQ activity = Robolectric.buildActivity(InstallQ.class, face(InstallQ.class, "999999")).setup().get();
        TextView search = activity.findViewById(R.id.search);
        waitFor(() -> search.isShown() && search.getText().toString().equals(app.getString(R.string.reconnect)));
        TextView timer = activity.findViewById(R.id.textTimer);
        String shown = timer.getText().toString();
        search.performClick();
        // Runs the main-looper tasks that are due now, so any reaction to the click would already
        // show in the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isShown());
        // The tap changes nothing: the button stays and the status text is the same as before.
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void aSavedFacePickedInThePanelIsInstalled() throws Exception {
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = startWatch(home);
        try {
            Files.write(new File(app.getCacheDir(), "1003.wfz").toPath(), wfz());
            // A second cached face with a different title, so that loading it can be told apart
            // from the 1003 face by the title text.
            byte[] picked = wfz("Sunset");
            File pickedFile = new File(app.getCacheDir(), "1004.wfz");
            Files.write(pickedFile.toPath(), picked);
            InstallFace activity = launch("1003");
            client("com.normezo.wififtp").setChannelReady(true);
            client("com.normezo.watch.companion").setChannelReady(true);
            TextView title = activity.findViewById(R.id.tvFaceDescr);
            waitFor(() -> activity.search.isShown() && title.getText().toString().equals("Ocean Blue"));
            // imageView37 opens the saved-faces panel under tag "fragFav".
            activity.findViewById(R.id.imageView37).performClick();
            RecyclerView saved = activity.getSupportFragmentManager().findFragmentByTag("fragFav").requireView().findViewById(R.id.recFavor);
            // indexOf compares File objects, so the row is found by the same cache path that was
            // written above.
            int row = ((AdapterFilesBin) saved.getAdapter()).getReloadData().indexOf(pickedFile);
            // Scrolling lets the RecyclerView lay out that row; until then it has no view holder
            // at that position, which is why the next line polls.
            saved.scrollToPosition(row);
            waitFor(() -> saved.findViewHolderForAdapterPosition(row) != null);
            saved.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageView58).performClick();
            // Tapping imageView58 on the row loads that saved face into the screen, shown by the
            // title changing to "Sunset".
            waitFor(() -> title.getText().toString().equals("Sunset"));

            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setScanResults(Collections.emptyList());
            activity.search.performClick();
            joinWatchHotspot(wifi, "normezo-amazfit-notify-4E68");
            waitFor(() -> activity.textTimer.getText().toString().equals(app.getString(R.string.installation_successful))
                    && actions(client("com.normezo.wififtp")).contains("disable_ap"));
            // The upload is the picked face, not the 1003 face the screen was launched with.
            assertArrayEquals(picked, Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void stratosHelpPicksTheWatchHotspot() throws Exception {
        // The help panel exists under "fragIssuse" right after launch, without opening it first.
        HelpStratosFragment help = (HelpStratosFragment) launch("1003").getSupportFragmentManager().findFragmentByTag("fragIssuse");
        ((RadioButton) help.requireView().findViewById(R.id.radioButton14)).performClick();
        // radioButton14 stores "3" under the stratos pref, and the panel text then names that
        // hotspot.
        assertEquals("3", ExtensionsKt.getPref(app, "stratos"));
        assertTrue(((TextView) help.requireView().findViewById(R.id.textView113)).getText().toString().contains("normezo–amazfit-A1929-9861"));
    }
}
