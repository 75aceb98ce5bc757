package com.selriro.st;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the program under Robolectric with the stand-in servers up,
 * beginning with the launcher or the activity named by -Dlaunch (extras by -Dextras=k=v;k2=v2,
 * stored "MyPrefs" values by -Dprefs=k=v;k2=v2),
 * follows the activities it starts, and saves a PNG of the screen it reaches.
 * Not a test: surefire runs it only when asked with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("launch", "");
        Intent intent = new Intent();
        intent.setClassName(ApplicationProvider.getApplicationContext(),
                name.isEmpty() ? "com.selriro.st.ktln.StartActivity" : name);
        for (String kv : System.getProperty("extras", "").split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) intent.putExtra(kv.substring(0, i), kv.substring(i + 1));
        }
        for (String kv : System.getProperty("prefs", "").split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) ApplicationProvider.getApplicationContext().getSharedPreferences("MyPrefs", 0).edit()
                    .putString(kv.substring(0, i), kv.substring(i + 1)).commit();
        }
        Activity activity = null;
        for (int step = 0; step < 100 && intent != null; step++) {
            if (activity == null || !intent.getComponent().getClassName().equals(activity.getClass().getName())) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("started " + activity.getClass().getName());
            }
            // the screen draws its frames meanwhile, as on a device (Ion starts an image's load at its first draw)
            View screen = activity.getWindow().getDecorView();
            Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                screen.draw(frame);
                Thread.sleep(100);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            intent = next != null && next.getComponent() != null ? next : null;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, root.getHeight() - d.getHeight());
            d.draw(canvas);
        }
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
