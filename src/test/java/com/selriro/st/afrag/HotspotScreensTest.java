/*
 * Drives the hotspot installer screens from a running MainMenu to a finished install on an FTP
 * server that acts as the watch. open runs InstallFaceTest's setUp, writes the face as 1003.wfz,
 * sets that file and a matching Item on MainViewModel, and navigates to the screen. It then marks
 * each transport client's channel ready and clears the Wi-Fi scan results. install waits for the
 * search button, presses it and joins the watch hotspot. Tests poll with waitFor, compare the
 * bytes under the server's home and read the actions each transport client recorded. Other cases
 * cover refused FTP, a timed-out poll with retries, leaving mid-wait and picking a saved face.
 */
package com.selriro.st.afrag;

import static com.selriro.st.ktln.InstallFaceTest.actions;
import static com.selriro.st.ktln.InstallFaceTest.client;
import static com.selriro.st.ktln.InstallFaceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.companion.transport.client.ClientFactory;
import com.companion.transport.client.FtpClient;
import com.google.gson.Gson;
import com.selriro.st.R;
import com.selriro.st.amodel.FileActionViewModel;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.AdapterFilesBin;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.ktln.InstallFaceTest;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.utilities.Item;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The hotspot installer screens (wfz9Fragment, iwfzXFragment) on the downloaded face 1003.wfz. */
@RunWith(RobolectricTestRunner.class)
public class HotspotScreensTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * open clears this manager's scan results, and install passes it to joinWatchHotspot.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private Fragment open(int destination, byte[] face) throws Exception {
        // Reuses InstallFaceTest's preparation before any screen is built, on every call.
        new InstallFaceTest().setUp();
        // Written with commit before the activity is built, so the value is already on disk when
        // the screens start.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("stratos", "3").commit();
        File file = new File(app.getCacheDir(), "1003.wfz");
        Files.write(file.toPath(), face);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        MainViewModel model = new ViewModelProvider(menu).get(MainViewModel.class);
        // Both the file and the selected item are set before navigating; the item's id matches the
        // file name 1003.wfz.
        model.setFile(file);
        model.getSelectedItem().setValue(new Gson().fromJson("{\"id\":\"1003\",\"name\":\"Ocean\",\"download_urls\":[\"https://faces.example/files/1003.wfz\"]}", Item.class));
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(destination);
        // Idling runs the navigation, so the primary navigation fragment returned below is the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs after navigation, so clients created while the screen opened are also marked ready.
        for (FtpClient c : ClientFactory.clients) c.setChannelReady(true);
        // An empty scan list keeps the watch hotspot out of view until a test joins it.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Presses install; the phone joins the watch's second hotspot once the screen has switched to it. */
    private void install(Fragment screen) throws Exception {
        View button = screen.requireView().findViewById(R.id.bt_set_on_search);
        // The click is held back until the button is shown, since a click on a hidden button is
        // not what a user could do.
        waitFor(button::isShown);
        button.performClick();
        InstallFaceTest.joinWatchHotspot(wifi, "normezo–amazfit-A1929-9861");
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    private Fragment installsOverTheHotspot(int destination) throws Exception {
        // A fresh temporary directory is the FTP home, so the uploaded path is checked on an empty
        // tree.
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = InstallFaceTest.startWatch(home);
        // The finally stops the server even when an assertion fails, so it does not outlive the
        // test.
        try {
            byte[] face = InstallFaceTest.wfz();
            Fragment screen = open(destination, face);
            install(screen);
            waitFor(() -> text(screen, R.id.tv_info_progress).equals(app.getString(R.string.installation_successful)));
            // The face must arrive byte for byte at WatchFace/watchface.wfz under the server home.
            assertArrayEquals(face, Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
            // The companion client must have been sent SetWatchFace, and the Wi-Fi FTP client both
            // enable_ftp and disable_ap.
            assertTrue(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));
            assertTrue(actions(client("com.normezo.wififtp")).containsAll(Arrays.asList("enable_ftp", "disable_ap")));
            // The application singleton must still be the test's application after the install.
            assertSame(app, GBApplication.getInstance());
            // The screen is returned so callers can check further views after the install.
            return screen;
        } finally {
            server.stop();
        }
    }

    @Test
    public void wfz9InstallsTheFaceOverTheHotspot() throws Exception {
        installsOverTheHotspot(R.id.wfz9Fragment);
    }

    @Test
    public void wfzXShowsTheDescriptionAndInstallsOverTheHotspot() throws Exception {
        Fragment screen = installsOverTheHotspot(R.id.iwfzXFragment);
        assertEquals("Ocean Blue", text(screen, R.id.tvNameIWF));
        // Only the prefix is compared: the author line, then version and size, where the size
        // depends on the generated file.
        assertTrue(text(screen, R.id.tvIWFInfo).startsWith("Bob\nver.1.2 size: "));
    }

    @Test
    public void wfzXInstallsTheSavedFacePickedFromIt() throws Exception {
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = InstallFaceTest.startWatch(home);
        try {
            Fragment screen = open(R.id.iwfzXFragment, InstallFaceTest.wfz());
            // A second face named Sunset is written as 1004.wfz beside the first, so the saved
            // list offers both.
            byte[] picked = InstallFaceTest.wfz("Sunset");
            File pickedFile = new File(app.getCacheDir(), "1004.wfz");
            Files.write(pickedFile.toPath(), picked);
            // button50 opens the saved-faces page in the same navigation host, so its list is
            // reached through the parent fragment manager's primary fragment.
            screen.requireView().findViewById(R.id.button50).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager pages = screen.getParentFragmentManager();
            RecyclerView saved = pages.getPrimaryNavigationFragment().requireView().findViewById(R.id.recFavor);
            // The row is found by the adapter's data, not by a fixed position. It is then scrolled
            // into view and waited for, so a view holder exists to click.
            int row = ((AdapterFilesBin) saved.getAdapter()).getReloadData().indexOf(pickedFile);
            saved.scrollToPosition(row);
            waitFor(() -> saved.findViewHolderForAdapterPosition(row) != null);
            saved.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageView58).performClick();
            ((MainMenu) screen.requireActivity()).onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment installer = pages.getPrimaryNavigationFragment();
            waitFor(() -> text(installer, R.id.tvNameIWF).equals("Sunset"));
            install(installer);
            waitFor(() -> text(installer, R.id.tv_info_progress).equals(app.getString(R.string.installation_successful)));
            // The watch must receive the picked face's bytes, not those of the face open first
            // loaded.
            assertArrayEquals(picked, Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wfz9FtpRefusedShowsTheError() throws Exception {
        // No FTP server is started here, so the upload's connection is refused.
        Fragment screen = open(R.id.wfz9Fragment, InstallFaceTest.wfz());
        install(screen);
        FileActionViewModel model = new ViewModelProvider(screen.requireActivity()).get(FileActionViewModel.class);
        // The message LiveData holds a boxed Integer. Calling equals on Integer.valueOf keeps the
        // poll from throwing while the value is still null.
        waitFor(() -> Integer.valueOf(R.string.retry_again).equals(model.getMessage().getValue()));
        assertEquals(app.getString(R.string.not_connected), text(screen, R.id.tv_info_progress));
        // Even after the failure, the hotspot must be switched off with disable_ap.
        assertTrue(actions(client("com.normezo.wififtp")).contains("disable_ap"));
    }

    @Test
    public void wfz9GivesUpOnAnUnjoinedHotspotAndARetryStartsOver() throws Exception {
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = InstallFaceTest.startWatch(home);
        try {
            Fragment screen = open(R.id.wfz9Fragment, InstallFaceTest.wfz());
            FileActionViewModel model = new ViewModelProvider(screen.requireActivity()).get(FileActionViewModel.class);
            View button = screen.requireView().findViewById(R.id.bt_set_on_search);
            waitFor(() -> model.getPathFileDesc().getValue() != null); // the face is unpacked
            waitFor(button::isShown);
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Right after the press the view model reports busy.
            assertEquals(Boolean.TRUE, model.getBusy().getValue());
            // The hotspot is not joined within the minute of polling: not connected, and no longer busy
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(app.getString(R.string.not_connected), text(screen, R.id.tv_info_progress));
            assertEquals(Boolean.FALSE, model.getBusy().getValue());

            // A retry, and a second one once it offers a retry while still polling: one loop joins and installs
            button.performClick();
            // Eight seconds into the first retry's polling the button must be shown again, so a
            // second press is possible while that poll is still running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertTrue(button.isShown());
            button.performClick();
            InstallFaceTest.joinWatchHotspot(wifi, "normezo–amazfit-A1929-9861");
            waitFor(() -> text(screen, R.id.tv_info_progress).equals(app.getString(R.string.installation_successful)));
            // Exactly one enable_ftp shows that the two overlapping retries ended in a single
            // install.
            assertEquals(1, Collections.frequency(actions(client("com.normezo.wififtp")), "enable_ftp"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingWfz9WhileItWaitsForTheHotspotDoesNotCrash() throws Exception {
        // Exceptions that reach the default handler are collected instead of ending the run, so a
        // crash from the background wait shows up as a failed assertion.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Fragment screen = open(R.id.wfz9Fragment, InstallFaceTest.wfz());
            View button = screen.requireView().findViewById(R.id.bt_set_on_search);
            waitFor(button::isShown);
            button.performClick();
            NavController nav = NavHostFragment.findNavController(screen);
            // The screen is left while its hotspot poll is pending. The 61 seconds of looper time
            // then let that poll time out with the screen gone.
            nav.navigate(R.id.settingsFragment);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(R.id.settingsFragment, nav.getCurrentDestination().getId());
        } finally {
            // The earlier handler is restored in finally so later tests run with it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Checked after the restore, so a failure here leaves the default handler as it was.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void aTapInTheSavedFacesPicksTheFileToInstall() throws Exception {
        Fragment screen = open(R.id.wfz9Fragment, InstallFaceTest.wfz());
        // The saved-faces list is a child fragment tagged fragFav that appears after the screen
        // starts, so it and its first row are waited for.
        waitFor(() -> screen.getChildFragmentManager().findFragmentByTag("fragFav") != null);
        RecyclerView saved = screen.getChildFragmentManager().findFragmentByTag("fragFav").requireView().findViewById(R.id.recFavor);
        waitFor(() -> saved.getChildCount() > 0);
        FileActionViewModel model = new ViewModelProvider(screen.requireActivity()).get(FileActionViewModel.class);
        // Cleared so the selection checked below can only come from the tap.
        model.setSelectedFile(null); // the screen had loaded the downloaded face
        saved.getChildAt(0).findViewById(R.id.imageView58).performClick();
        // The tap sets getSelected at once, while selectedFile follows later, hence the wait on
        // the next line.
        assertEquals(new File(app.getCacheDir(), "1003.wfz"), model.getSelected().getValue());
        waitFor(() -> model.getSelected().getValue().equals(model.getSelectedFile()));
    }
}
