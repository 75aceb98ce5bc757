/*
 * Hosts IWFZXFragment and InstallQFragment over a MainMenu and drives them with InstallFaceTest's
 * helpers: its setUp, an FTP server over a temporary watch folder, a sample face from wfz, hotspot
 * joins, and the recorded client actions. show runs InstallFaceTest.setUp, builds MainMenu, and
 * adds the screen to android.R.id.content with commitNow. IWFZXFragment takes its file from the
 * activity-scoped MainViewModel, so a test calls setFile and then polls with waitFor until the
 * views show the title, preview or progress text. InstallQFragment is fed through its presenter's
 * view state instead.
 */
package com.selriro.st.ktln_frag;

import static com.selriro.st.ktln.InstallFaceTest.actions;
import static com.selriro.st.ktln.InstallFaceTest.client;
import static com.selriro.st.ktln.InstallFaceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.companion.transport.client.ClientFactory;
import com.companion.transport.client.FtpClient;
import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.data.LoadResult;
import com.selriro.st.ktln.InstallFaceTest;
import com.selriro.st.ktln_alert.MainMenu;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The Moxy twins of the hotspot installer (no route opens them), shown over MainMenu's content. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTwinsTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private <T extends Fragment> T show(T screen) {
        // InstallFaceTest's setUp runs before the activity and screen are created.
        new InstallFaceTest().setUp();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void iwfzXInstallsTheProgramsFaceFromItsButton() throws Exception {
        File home = Files.createTempDirectory("watch").toFile();
        // startWatch serves this temporary folder, and the installed face is later read back from
        // WatchFace/watchface.wfz inside it.
        FtpServer server = InstallFaceTest.startWatch(home);
        try {
            byte[] face = InstallFaceTest.wfz();
            File file = new File(app.getCacheDir(), "1003.wfz");
            Files.write(file.toPath(), face);
            IWFZXFragment screen = show(new IWFZXFragment());
            // Setting the file on the shared MainViewModel is what the screen reacts to. The title
            // and a BitmapDrawable preview both come from the file's contents.
            new ViewModelProvider(screen.requireActivity()).get(MainViewModel.class).setFile(file);
            ImageView preview = screen.requireView().findViewById(R.id.img_install);
            waitFor(() -> text(screen.requireView(), R.id.tvNameIWF).equals("Ocean Blue") && preview.getDrawable() instanceof BitmapDrawable);
            // Every FtpClient ClientFactory has made so far is marked channel-ready before
            // btSaveFolder is pressed.
            for (FtpClient c : ClientFactory.clients) c.setChannelReady(true);
            screen.requireView().findViewById(R.id.btSaveFolder).performClick();
            // The watch hotspot is joined only after the button press, and the test then waits for
            // the installation_successful text.
            InstallFaceTest.joinWatchHotspot(wifi, "normezo-amazfit-notify-4E68");
            waitFor(() -> text(screen.requireView(), R.id.tv_info_progress).equals(app.getString(R.string.installation_successful)));
            // The bytes stored on the watch must equal the source file byte for byte.
            assertArrayEquals(face, Files.readAllBytes(new File(home, "WatchFace/watchface.wfz").toPath()));
            // The companion client must have sent SetWatchFace and the FTP client disable_ap,
            // while textView139 names the joined hotspot.
            assertTrue(actions(client("com.normezo.watch.companion")).contains("com.normezo.watch.companion.transport.SetWatchFace"));
            assertTrue(actions(client("com.normezo.wififtp")).contains("disable_ap"));
            assertTrue(text(screen.requireView(), R.id.textView139).contains("normezo-amazfit-notify-4E68"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void iwfzXClearsThePreviewOfAFaceThatHasNone() throws Exception {
        File first = new File(app.getCacheDir(), "1003.wfz");
        Files.write(first.toPath(), InstallFaceTest.wfz());
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // The second archive holds only description.xml. Its Preview names preview.png, but no
        // such entry exists, so the face has a title and no preview image.
        try (ZipOutputStream zip = new ZipOutputStream(second)) {
            zip.putNextEntry(new ZipEntry("description.xml"));
            zip.write("<watchfaceinfo><Title>Plain</Title><Preview>preview.png</Preview></watchfaceinfo>".getBytes("UTF-8"));
        }
        File plain = new File(app.getCacheDir(), "1004.wfz");
        Files.write(plain.toPath(), second.toByteArray());
        IWFZXFragment screen = show(new IWFZXFragment());
        MainViewModel model = new ViewModelProvider(screen.requireActivity()).get(MainViewModel.class);
        ImageView preview = screen.requireView().findViewById(R.id.img_install);
        // The full face is loaded first so a bitmap is showing. Loading the plain face must then
        // set the preview to null instead of keeping the old bitmap.
        model.setFile(first);
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        model.setFile(plain);
        waitFor(() -> text(screen.requireView(), R.id.tvNameIWF).equals("Plain") && preview.getDrawable() == null);
    }

    @Test
    public void installQFragmentShowsItsPresentersState() throws Exception {
        InstallQFragment screen = show(new InstallQFragment());
        InstallFaceTest.joinHotspot(wifi, "normezo-amazfit-notify-4E68");
        // The presenter's view state is fed directly, first with a Success wrapping the joined
        // Wi-Fi connection info and then with a string resource id.
        screen.presenter.getViewState().sendMsg(new LoadResult.Success<>(wifi.getConnectionInfo()));
        screen.presenter.getViewState().sendMsg(R.string.downloading_file);
        View card = screen.requireView().findViewById(R.id.lay_card_dev);
        // tvName_ib shows the connected network's name and textView117 the connected string, while
        // textTimer shows the latest message.
        waitFor(() -> text(card, R.id.tvName_ib).equals("normezo-amazfit-notify-4E68")
                && text(card, R.id.textView117).equals(app.getString(R.string.connected))
                && text(screen.requireView(), R.id.textTimer).equals(app.getString(R.string.downloading_file)));
    }
}
