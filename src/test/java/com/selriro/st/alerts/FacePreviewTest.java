/*
 * Tests AlertViewItem, the preview a tap on a MenuActivity feed row opens, and supplies the
 * helpers the other test classes here import. open seeds the user and device preferences and
 * builds the activity, and menu also waits for the feed to have rows. tapRow lays the list out and
 * clicks a row, then waits for the preview. shown, thumbnail and seen turn a condition into a
 * value that StartActivityTest.await can poll for, and await keeps waiting while that value is
 * null. The tests cover the preview's texts, tags and view counter, favourites, the anonymous
 * registration prompt and the tag picker's reload.
 */
package com.selriro.st.alerts;

import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.android.material.chip.Chip;
import com.koushikdutta.ion.Ion;
import com.selriro.st.BrouserActivity;
import com.selriro.st.MenuActivity;
import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StartServer;

/** AlertViewItem as a MenuActivity row opens it: the face, favourites, tags, the view counter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RetrofitOnMainThread.class)
public class FacePreviewTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** MenuActivity of the user on the device, without waiting for its feed. */
    static MenuActivity open(String uid, String device) {
        // The preferences are written before the activity is built, so they are in place from its
        // first lifecycle call.
        Context context = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(context, "uid", uid);
        ExtensionsKt.setPref(context, "uname", "Alice");
        ExtensionsKt.setPref(context, "device", device);
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    static MenuActivity menu(String uid, String device) throws Exception {
        MenuActivity menu = open(uid, device);
        RecyclerView list = menu.findViewById(R.id.lscards);
        // The feed arrives asynchronously. Returning null while the adapter is empty keeps await
        // polling.
        await(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        return menu;
    }

    /** Taps a row of the feed (newest first: row 0 is the device's face n*1000+260) as a user would. */
    static AlertViewItem tapRow(MenuActivity menu, int row) throws Exception {
        RecyclerView list = menu.findViewById(R.id.lscards);
        // RecyclerView creates child views only after measure and layout, so a fixed 1080 by 1920
        // layout makes the first rows exist. getChildAt counts attached views, so it matches the
        // adapter position only while the list is at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row).performClick();
        return shown(AlertViewItem.class);
    }

    /** The dialog on top once it is of the type. */
    static <T> T shown(Class<T> type) throws Exception {
        // getLatestDialog is the most recently created dialog. Returning null until it has the
        // wanted type lets await keep waiting, and the cast then gives the typed dialog.
        return await(() -> type.isInstance(ShadowDialog.getLatestDialog()) ? type.cast(ShadowDialog.getLatestDialog()) : null);
    }

    /**
     * The bitmap Ion shows in the image while the screen draws its frames, as a device does: Ion
     * starts an image's load at the image's first draw, and Robolectric draws only when asked.
     */
    public static Bitmap thumbnail(View screen, ImageView image) throws Exception {
        // The screen must already have a non-zero size, since createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        return await(() -> {
            screen.draw(frame);
            // Each poll draws one frame. getBitmap stays null until the load completes, so await
            // repeats the drawing until it does.
            return Ion.with(image).getBitmap();
        });
    }

    /**
     * The method returns true or null, never false, so it can be passed straight to await. An
     * exception while reading the requests counts as not seen yet.
     */
    static Boolean seen(String request) {
        try {
            return StartServer.requests().contains(request) ? true : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Installs another app with a launcher activity. */
    static void install(String pkg) {
        // Registers the package, an activity named <package>.Main and an ACTION_MAIN filter with
        // the launcher category. For example, install("a.b") adds a.b/a.b.Main, so a launch-intent
        // lookup for a.b finds an activity.
        PackageManager pm = ApplicationProvider.getApplicationContext().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void showsTheFaceItsCountsAndTagsAndCountsTheView() throws Exception {
        AlertViewItem preview = tapRow(menu("1001", "stratos"), 0); // face 5260, a round watch
        // The author text is expected with a leading space.
        assertEquals(" Dave", text(preview, R.id.textView31));
        assertEquals("Sport 260", text(preview, R.id.textView27));
        assertEquals("508", text(preview, R.id.textView9));
        assertEquals("83", text(preview, R.id.textView6));
        assertEquals("69", text(preview, R.id.textView8));
        assertEquals(2, ((ChipCloud) preview.findViewById(R.id.chip_cloud)).getChildCount());
        Bitmap thumb = thumbnail(preview.getWindow().getDecorView(), preview.findViewById(R.id.imageView6));
        await(() -> seen("GET faces.example/thumbs/5260.png"));
        assertEquals(120, thumb.getWidth()); // the stand-in's thumbnail, not an empty placeholder
        // The view counter is reported as a catalogue request carrying the device and face id. It
        // is sent in the background, hence the wait.
        await(() -> seen("GET catalog.example/api/view?d=stratos&wfid=5260"));
    }

    @Test
    public void favouriteRoundTripAndCloseReportsTheChange() throws Exception {
        MenuActivity menu = menu("1002", "gts");
        AlertViewItem preview = tapRow(menu, 0); // face 1260
        TextView fav = preview.findViewById(R.id.button12);
        assertEquals(context.getString(R.string.add_favorities), fav.getText().toString());
        fav.performClick();
        // The label switches only once the server has answered, so the test waits for it.
        await(() -> fav.getText().toString().equals(context.getString(R.string.remove_from_fav)) ? true : null);
        // This view closes the preview, and the close reports the favourite change back to the
        // menu.
        preview.findViewById(R.id.imageView13).performClick();

        // Calls the drawer's item handler directly to switch the feed to favourites, without
        // opening the drawer.
        menu.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_favor));
        RecyclerView list = menu.findViewById(R.id.lscards);
        // Face 1260 is the only favourite at this point.
        await(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        AlertViewItem again = tapRow(menu, 0);
        TextView fav2 = again.findViewById(R.id.button12);
        fav2.performClick();
        await(() -> fav2.getText().toString().equals(context.getString(R.string.add_favorities)) ? true : null);
        again.findViewById(R.id.imageView13).performClick();
        // The idle runs what the close posts, so the favourites list has dropped the removed face
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        // The removal is sent as act=del with the user, the device and the face id.
        assertTrue(StartServer.requests().contains("GET catalog.example/api/fav?act=del&uid=1002&d=gts&wfid=1260"));
    }

    @Test
    public void anonymousFavouriteOffersRegistration() throws Exception {
        // The uid "anonym" makes the favourite button show the registration prompt instead of
        // sending a request.
        MenuActivity menu = menu("anonym", "gts");
        tapRow(menu, 0).findViewById(R.id.button12).performClick();
        AlertPop pop = shown(AlertPop.class);
        assertEquals(context.getString(R.string.msg_registr_site), text(pop, R.id.textView28));
        pop.findViewById(R.id.button7).performClick();

        Intent login = nextStarted(menu);
        assertEquals(BrouserActivity.class.getName(), login.getComponent().getClassName());
        // BrouserActivity receives the page to show in the "url" extra.
        assertEquals("https://vendor-site.example/login", login.getStringExtra("url"));
    }

    @Test
    public void aTagChipOpensTheTagPickerWhoseApplyReloadsTheFeedByTags() throws Exception {
        MenuActivity menu = menu("1001", "gts");
        AlertViewItem preview = tapRow(menu, 0); // face 1260: tags light, dark
        ((ChipCloud) preview.findViewById(R.id.chip_cloud)).getChildAt(0).performClick();
        AlertTags tags = shown(AlertTags.class);
        ChipCloud chips = tags.findViewById(R.id.chip_clou34);
        // The picker loads the device's tags asynchronously, so this waits until all eight chips
        // exist.
        await(() -> chips.getChildCount() == 8 ? true : null); // every tag of the device's faces
        assertEquals("light", chips.label(4));
        // The chip for the tag tapped in the preview is already checked when the picker opens.
        assertTrue(((Chip) chips.getChildAt(4)).isChecked());
        chips.getChildAt(6).performClick(); // sport
        tags.findViewById(R.id.button13).performClick();

        // The reload asks for both checked tags, joined by a comma encoded as %2c.
        await(() -> seen("GET selriro.com/api/get?device=gts&max=50&page=1&uid=1001&sort_by=id&tags=light%2csport&uilang=en"));
        // Applying the tags also closes the preview.
        assertFalse(preview.isShowing());
    }
}
