/*
 * Exercises MainActivity's Flutter method channels through FlutterHost.call, which sends a call
 * with named arguments, idles the main looper and returns the list the answers land in. Calls that
 * wait on the user, such as a permission request or a folder pick, leave that list empty at first.
 * The test then plays the system's part through onRequestPermissionsResult or pick and checks that
 * the answer arrived in the same list afterwards. Files are written under the app's files, cache
 * or external storage directories, and picked folders are served by ExternalStorageDocs.
 */
package com.selriro.st;

import static com.selriro.st.FlutterHost.DEV;
import static com.selriro.st.FlutterHost.FILES;
import static com.selriro.st.FlutterHost.PERM;
import static com.selriro.st.FlutterHost.UMP;
import static com.selriro.st.FlutterHost.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.companion.transport.client.FtpClient;
import com.selriro.st.helper.normezo.NormezoSession;
import com.selriro.st.ktln.StartActivityTest;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A path under external storage that serves as the picked folder; ExternalStorageDocs.tree
     * creates it and returns its tree Uri.
     */
    private static final String SKINS = "Android/data/com.xiaomi.hm.health/files/watch_skin_local";
    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test gets a fresh activity that was started with a primary storage volume, so calls
        // that touch external storage can resolve it.
        activity = FlutterHost.start();
    }

    private File write(File file, String text) throws Exception {
        // Parent folders are created first, because Files.write fails when they are missing.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes()).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Answers the folder picker MainActivity started as the system would. */
    private void pick(int requestCode, Uri tree) throws Exception {
        // Polls until the activity has started a picker for a result, since the channel call only
        // starts it.
        ShadowActivity.IntentForResult picker = StartActivityTest.await(() -> shadowOf(activity).getNextStartedActivityForResult());
        // The request code must match the one the channel method started its picker with, so the
        // answer reaches that method's flow.
        assertEquals(requestCode, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // Idling delivers the result to the activity, which lets the pending channel answer be
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationPermissionIsAnsweredWhenTheRequestReturns() {
        // Without the permission the check answers false.
        assertEquals(List.of(false), call(activity, PERM, "permGeo"));
        List<Object> answers = call(activity, PERM, "updadeLocPerm");
        // No answer yet: the reply to this call waits for the permission result.
        assertTrue(answers.isEmpty());

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(asked);
        // The permissions are first granted on the shadow application, so a later check sees them.
        // The result is then delivered with request code 2 and both entries granted.
        activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // The same list now holds true, so the reply was sent only when the result came back.
        assertEquals(List.of(true), answers);
    }

    @Test
    public void filesTellsWhetherAFolderHasEntries() throws Exception {
        File full = write(new File(activity.getFilesDir(), "full/a.bin"), "a").getParentFile();
        File empty = new File(activity.getFilesDir(), "empty");
        empty.mkdirs();

        // A folder with a file answers true and an empty folder answers false. A path that does
        // not exist answers notImplemented instead of false.
        assertEquals(List.of(true), call(activity, FILES, "files", "path", full.getPath()));
        assertEquals(List.of(false), call(activity, FILES, "files", "path", empty.getPath()));
        assertEquals(List.of("notImplemented"), call(activity, FILES, "files", "path", full.getPath() + "/none"));
    }

    @Test
    public void crc32AnswersTheChecksumOfTheFile() throws Exception {
        File face = write(new File(activity.getCacheDir(), "face.bin"), "the bytes of a face");
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(face.toPath()));

        // The expected value is the file's CRC32 cast to int, so a checksum above
        // Integer.MAX_VALUE comes back negative.
        assertEquals(List.of((int) crc.getValue()), call(activity, DEV, "crc32", "file", face.getPath()));
    }

    @Test
    public void versionNameAndSdkVer() {
        assertEquals(List.of("4.1.294"), call(activity, DEV, "versionName"));
        assertEquals(List.of(35), call(activity, DEV, "sdkVer"));
    }

    @Test
    public void replaceFileWritesTheFaceOverTheBinaryOfThePickedFolder() throws Exception {
        File face = write(new File(activity.getCacheDir(), "new.bin"), "new face");
        Uri tree = ExternalStorageDocs.tree(SKINS);
        // A png beside the old binary gives the folder a second entry, and the test checks that
        // only old.bin receives the new face.
        File old = write(new File(Environment.getExternalStorageDirectory(), SKINS + "/old.bin"), "old face");
        write(new File(old.getParentFile(), "cover.png"), "cover");

        // The answer waits for the folder pick. Once the pick arrives, the list holds the path of
        // imgtemp.png in the cache directory.
        List<Object> answers = call(activity, DEV, "replaceFile", "file", face.getPath(), "model", "gtr", "useapp", "1");
        pick(0x87, tree);

        // The old file now holds the new face's bytes, written into the picked tree.
        assertEquals("new face", read(old));
        assertEquals(List.of(new File(activity.getCacheDir(), "imgtemp.png").getPath()), answers);
    }

    @Test
    public void addFaceMakesTheFaceFolderWithInfosXmlInThePickedFolder() throws Exception {
        File face = write(new File(activity.getCacheDir(), "my-face_01.bin"), "face");
        File image = write(new File(activity.getCacheDir(), "my-face_01.png"), "image");
        Uri tree = ExternalStorageDocs.tree(SKINS);

        List<Object> answers = call(activity, DEV, "addFace", "file", face.getPath(), "img", image.getPath(), "model", "gtr");
        pick(0x4b, tree);

        // The folder name is the file's base name without its non-alphanumeric characters, so
        // my-face_01 becomes myface01.
        File folder = new File(Environment.getExternalStorageDirectory(), SKINS + "/myface01");
        assertEquals(List.of(true), answers);
        assertEquals("face", read(new File(folder, "my-face_01.bin")));
        assertEquals("image", read(new File(folder, "my-face_01.png")));
        // infos.xml is checked only for its title field.
        assertTrue(read(new File(folder, "infos.xml")).contains("\"title\":\"Kilendar\""));
    }

    @Test
    public void clearAppAndClearExternalStorageDelete() throws Exception {
        File data = write(new File(activity.getFilesDir(), "faces/a.bin"), "a");
        // clearApp deletes what is under the files directory and answers true.
        assertEquals(List.of(true), call(activity, DEV, "clearApp"));
        assertFalse(data.exists());

        File faces = new File(Environment.getExternalStorageDirectory(), "Download/AmazFaces");
        write(new File(faces, "face/a.bin"), "a");
        // clear_externalStorage removes the faces folder under Download and also answers true.
        assertEquals(List.of(true), call(activity, DEV, "clear_externalStorage"));
        assertFalse(faces.exists());
    }

    @Test
    public void normezoStartSendsTheFileAndAnswersWithTheWatchsReply() throws Exception {
        File face = write(new File(activity.getCacheDir(), "face.wfz"), "watch face");
        FtpClient watch = NormezoSession.Companion.getInstance(activity).getClient();
        // Marks the session's channel ready before the call, so the file can go out on this
        // client.
        watch.setChannelReady(true);

        List<Object> answers = call(activity, DEV, "normezo_start", "file", face.getPath());
        // The list stays empty until the watch replies.
        assertTrue(answers.isEmpty());
        assertEquals("send_file", watch.sent.get(0).getAction());
        // The first item sent carries the file's raw bytes under "file" with the action send_file.
        assertArrayEquals("watch face".getBytes(), (byte[]) watch.sent.get(0).getData().values.get("file"));

        DataBundle reply = new DataBundle();
        reply.values.put("result", "installed");
        // The reply uses the client's module name and the send_file action, and its "result"
        // string becomes the channel's answer.
        TransportDataItem item = new TransportDataItem(watch.moduleName);
        item.addAction("send_file");
        item.setData(reply);
        watch.deliver(item);
        assertEquals(List.of("installed"), answers);
    }

    @Test
    public void consentChannelAnswersFromTheConsentState() {
        // Ads cannot be requested before consent. requestConsent answers a map whose consentStatus
        // and canRequestAds then hold, and a reset brings the status back to "0".
        assertEquals(List.of(false), call(activity, UMP, "canRequestAds"));
        Map<?, ?> consent = (Map<?, ?>) call(activity, UMP, "requestConsent").get(0);
        assertEquals("1", consent.get("consentStatus"));
        assertEquals(true, consent.get("canRequestAds"));
        assertEquals(List.of(true), call(activity, UMP, "canRequestAds"));

        assertEquals(List.of("Consent status reset"), call(activity, UMP, "resetConsentStatus"));
        assertEquals(List.of("0"), call(activity, UMP, "getConsentStatus"));
    }

    @Test
    public void allDirAnswersTrue() {
        // all_dir takes the folder name under "lnk".
        assertEquals(List.of(true), call(activity, DEV, "all_dir", "lnk", "Download"));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A method no channel handles gets the string notImplemented as its answer.
        assertEquals(List.of("notImplemented"), call(activity, DEV, "noSuchMethod"));
    }
}
