package com.selriro.st;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flutter host's part (README): starts MainActivity under Robolectric, which configures its
 * engine, then sends method calls to its channels as the Dart UI would and prints the answers.
 * Not a test: surefire runs it only when asked with -Dtest=FlutterHost. Tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {
    public static final String PERM = "st.helper.perm/ktl", FILES = "st.helper.files/ktl",
            DEV = "st.helper.dev/ktl", UMP = "st.helper.ump/ktl";

    /** Starts MainActivity on a device whose primary storage volume is Robolectric's external storage. */
    public static MainActivity start() {
        StorageManager storage = ApplicationProvider.getApplicationContext().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a method call with named arguments (name, value, ...); returns the list its answers arrive in. */
    public static List<Object> call(MainActivity activity, String channel, String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) arguments.put((String) args[i], args[i + 1]);
        List<Object> answers = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void run() {
        MainActivity activity = start();
        String[][] calls = {{DEV, "versionName"}, {DEV, "sdkVer"}, {DEV, "ext_dir"}, {PERM, "granted_storage"},
                {PERM, "permGeo"}, {PERM, "locationService"}, {PERM, "perm_folder"}, {UMP, "getConsentStatus"},
                {UMP, "requestConsent"}, {UMP, "canRequestAds"}, {DEV, "noSuchMethod"}};
        for (String[] c : calls) System.out.println(c[0] + " " + c[1] + " -> " + call(activity, c[0], c[1]));
        System.out.println(DEV + " macAdress -> " + call(activity, DEV, "macAdress", "adress", "00:11:22:AA:BB:CC"));
        System.out.println(FILES + " files -> " + call(activity, FILES, "files", "path", activity.getFilesDir().getParent()));
        System.out.println("sent to Dart: " + activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().toDart);
    }
}
