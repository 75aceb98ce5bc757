package com.selriro.st.afrag;

import static com.selriro.st.ktln.InstallFaceTest.actions;
import static com.selriro.st.ktln.InstallFaceTest.client;
import static com.selriro.st.ktln.InstallFaceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.companion.transport.client.ClientFactory;
import com.companion.transport.client.FtpClient;
import com.selriro.st.R;
import com.selriro.st.amodel.FileActionViewModel;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.InstallFaceTest;
import com.selriro.st.ktln_alert.MainMenu;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The stratos installer screen (wfz9Fragment): its button joins the watch hotspot and uploads the face. */
@RunWith(RobolectricTestRunner.class)
public class IWFZ9FragmentTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    /** Opens the screen on a downloaded face, presses install and joins the watch hotspot. */
    private IWFZ9Fragment install(byte[] face) throws Exception {
        new InstallFaceTest().setUp();
        File file = new File(app.getCacheDir(), "1003.wfz");
        Files.write(file.toPath(), face);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        new ViewModelProvider(menu).get(MainViewModel.class).setFile(file);
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.wfz9Fragment);
        shadowOf(Looper.getMainLooper()).idle();
        IWFZ9Fragment screen = (IWFZ9Fragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        for (FtpClient c : ClientFactory.clients) c.setChannelReady(true);
        View button = screen.requireView().findViewById(R.id.bt_set_on_search);
        waitFor(button::isShown);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        button.performClick();
        int netId = wifi.getConfiguredNetworks().get(0).networkId;
        waitFor(() -> shadowOf(wifi).isNetworkEnabled(netId));
        InstallFaceTest.joinHotspot(wifi, "normezo-amazfit-notify-4E68");
        return screen;
    }

    private static String progress(IWFZ9Fragment screen) {
        return ((TextView) screen.requireView().findViewById(R.id.tv_info_progress)).getText().toString();
    }

    @Test
    public void installsTheFaceOverTheHotspot() throws Exception {
        File home = Files.createTempDirectory("watch").toFile();
        FtpServer server = InstallFaceTest.startWatch(home);
        try {
            byte[] face = InstallFaceTest.wfz();
            IWFZ9Fragment screen = install(face);
            waitFor(() -> progress(screen).equals(app.getString(R.string.installation_successful)));
            assertArrayEquals(face, Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
            assertTrue(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));
            assertTrue(actions(client("com.normezo.wififtp")).containsAll(java.util.Arrays.asList("enable_ftp", "disable_ap")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void ftpRefusedShowsTheError() throws Exception {
        IWFZ9Fragment screen = install(InstallFaceTest.wfz());
        FileActionViewModel model = new ViewModelProvider(screen.requireActivity()).get(FileActionViewModel.class);
        waitFor(() -> Integer.valueOf(R.string.retry_again).equals(model.getMessage().getValue()));
        assertEquals(app.getString(R.string.not_connected), progress(screen));
        assertTrue(actions(client("com.normezo.wififtp")).contains("disable_ap"));
    }
}
