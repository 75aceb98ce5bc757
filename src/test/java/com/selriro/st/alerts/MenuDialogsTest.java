/*
 * Tests the dialogs MenuActivity opens from its bar, drawer and answers: AlertPop by result code,
 * AlertFindDevice's buttons, removal of an installed face and the profile actions. Each test opens
 * the menu with FacePreviewTest.open, without waiting for the feed, and acts through view clicks.
 * It then checks the next started intent, the stored preferences or the dialog's state.
 */
package com.selriro.st.alerts;

import static com.selriro.st.alerts.FacePreviewTest.install;
import static com.selriro.st.alerts.FacePreviewTest.open;
import static com.selriro.st.alerts.FacePreviewTest.shown;
import static com.selriro.st.alerts.FacePreviewTest.text;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.selriro.st.BrouserActivity;
import com.selriro.st.MenuActivity;
import com.selriro.st.MenuActivityTest;
import com.selriro.st.R;
import com.selriro.st.StartActivity;
import com.selriro.st.WelcomeSlideActivity;
import com.selriro.st.ktln.ExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The dialogs MenuActivity opens from its bar, its drawer and its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RetrofitOnMainThread.class)
public class MenuDialogsTest {
    private static void pick(ListView list, int row) {
        // performItemClick needs a row view, so one is made fresh from the adapter, with the
        // position also passed as the id. The idle runs what the click posts.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertPop pop(MenuActivity menu, int code) {
        // Builds an AlertPop for the code, shows it and presses its button, then returns the
        // dialog so the caller can check what the button did.
        AlertPop pop = new AlertPop(menu, "message", code);
        pop.show();
        pop.findViewById(R.id.button7).performClick();
        return pop;
    }

    @Test
    public void popButtonsActByCode() throws Exception {
        MenuActivity menu = open("1001", "bip");
        // For these three codes the button only dismisses the dialog.
        for (int code : new int[] {500, -103, 100}) assertFalse(pop(menu, code).isShowing());
        pop(menu, 404);
        // Code 404 opens the site address as the data of the started intent.
        assertEquals("https://vendor-site.example", nextStarted(menu).getDataString());
        pop(menu, -102);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(menu).getAction());
        pop(menu, 503);
        // Code 503 finishes the menu activity itself.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void findDeviceAsksForStorageThenOpensTheWatchAppPageAndLeavesNoListenerOnceClosed() throws Exception {
        MenuActivity menu = open("1001", "bip");
        AlertFindDevice find = new AlertFindDevice(menu);
        find.show();
        find.findViewById(R.id.button11).performClick();
        // Without storage permission the button requests it with request code 1 and opens nothing.
        assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode);

        // Granting through the application shadow makes the next permission check pass, so the
        // second click opens the page.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find.findViewById(R.id.button11).performClick();
        Intent page = nextStarted(menu);
        assertEquals(BrouserActivity.class.getName(), page.getComponent().getClassName());
        // The page address carries the device, the opening dialog as "f" and the interface
        // language.
        assertEquals("https://faces.example/awapp?d=bip&f=popup&uilang=en", page.getStringExtra("url"));

        find.findViewById(R.id.button18).performClick(); // connect, twice
        find.findViewById(R.id.button18).performClick();
        find.findViewById(R.id.textView63).performClick(); // skip: closes the dialog
        // The watch's reply arrives only after the dialog has been skipped. No "connected" toast
        // means neither connect press left a listener alive past the dialog.
        MenuActivityTest.watchAppReplies("12");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(menu.getString(R.string.connected))); // no listener of the closed dialog is left
    }

    @Test
    public void removeFaceDeletesTheChosenFolderAfterConfirmation() throws Exception {
        install("com.xiaomi.hm.health");
        File skins = new File(Environment.getExternalStorageDirectory(), "Android/data/com.xiaomi.hm.health/files/watch_skin_local");
        for (String face : new String[] {"7001", "7002"}) {
            new File(skins, face).mkdirs();
            Files.write(new File(skins, face + "/" + face + ".png").toPath(), new byte[] {1});
            Files.write(new File(skins, face + "/" + face + ".bin").toPath(), new byte[] {2});
            Files.write(new File(skins, face + "/config.json").toPath(), new byte[] {3}); // a second file that is no .bin
        }
        MenuActivity menu = open("1001", "bip");
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_installed));
        GridView grid = shown(AlertRemoveFace.class).findViewById(R.id.gridv);
        // The grid has one entry per face folder, not one per file.
        assertEquals(2, grid.getAdapter().getCount());
        File chosen = (File) grid.getAdapter().getItem(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // This button confirms the deletion in AlertAskDelete.
        shown(AlertAskDelete.class).findViewById(R.id.button22).performClick();

        assertFalse(chosen.exists());
        // After the deletion the grid's adapter holds only the remaining face.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void profileShowsTheNameAndChangesTheDevice() throws Exception {
        MenuActivity menu = open("1001", "bip");
        menu.findViewById(R.id.imageView19).performClick();
        AlertProfile profile = shown(AlertProfile.class);
        assertEquals("Alice", text(profile, R.id.textView14));
        profile.findViewById(R.id.textView15).performClick();

        assertEquals(WelcomeSlideActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        // Changing the device starts WelcomeSlideActivity and finishes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void profileLogOutClearsTheAccountAndStartsOver() throws Exception {
        MenuActivity menu = open("1001", "bip");
        menu.findViewById(R.id.imageView19).performClick();
        shown(AlertProfile.class).findViewById(R.id.button5).performClick();

        assertEquals(StartActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        // Logging out resets the stored uid to "0" and starts over at StartActivity.
        assertEquals("0", ExtensionsKt.getPref(menu, "uid"));
    }

    @Test
    public void profileLanguagePickStoresItAndReopensTheMenu() throws Exception {
        MenuActivity menu = open("1001", "bip");
        menu.findViewById(R.id.imageView19).performClick();
        shown(AlertProfile.class).findViewById(R.id.textView13).performClick();
        AlertLangAvailable langs = shown(AlertLangAvailable.class);
        // Row 0 of the language list is expected to be English, stored as "en".
        pick(langs.findViewById(R.id.listav_lang), 0);
        langs.findViewById(R.id.button15).performClick();

        assertEquals("en", ExtensionsKt.getPref(menu, "code"));
        // After the language is stored, the menu starts a new MenuActivity.
        assertEquals(MenuActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
    }
}
