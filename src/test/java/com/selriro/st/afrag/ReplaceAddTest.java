/*
 * Robolectric tests drive the screens that write a downloaded face into a folder.
 * openWithDownloadedFace starts MainMenu with a chosen Item and places the face and its thumbnail
 * in the cache, after which navigate or show opens a screen. Replace tests pick a target and wait
 * for the screen's sheet, then compare the old .bin with FACE, while add tests wait for a patched
 * copy and a one-row list. Rows only exist once laidOut has forced a layout, and await polls the
 * main looper with a time limit. The last tests cover the saved-faces and choice sheets and how
 * the install sheet is restored after the activity is recreated.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.selriro.st.ExternalStorageDocs;
import com.selriro.st.R;
import com.selriro.st.amodel.FileActionViewModel;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.frag_bs.BS_ChInstall;
import com.selriro.st.frag_bs.BS_InfoR;
import com.selriro.st.frag_bs.BS_ReplacedQ;
import com.selriro.st.frag_bs.BS_Saved;
import com.selriro.st.frag_bs.BS_Zepp_Mifit;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.utilities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Replacing a face in the companion app's folder (ReplaceFragment, ReplaceQ and their Moxy twins), adding one (AddWFFragment2, and AddWFFragment on Mi Band 5), the saved-faces and choice sheets. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceAddTest {
    /**
     * The 43 ASCII bytes are long enough for the add test to patch four bytes at offset 0x20,
     * which are bytes 32 to 35.
     */
    private static final byte[] FACE = "FACE-BYTES-0123456789-0123456789-0123456789".getBytes(StandardCharsets.US_ASCII);
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * menu and viewModel are set by openWithDownloadedFace, or in some tests directly, and
     * navigate, show and grant rely on menu being set.
     */
    private MainMenu menu;
    private MainViewModel viewModel;

    /** MainMenu with the card's face chosen and downloaded into the cache as the card leaves it. */
    private void openWithDownloadedFace(String device, String url) throws Exception {
        ExtensionsKt.setPref(context, "device", device);
        // Write access to external storage is granted before the activity starts, so the screens
        // can write into the companion folders.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        viewModel = new ViewModelProvider(menu).get(MainViewModel.class);
        // The Item is built from JSON so that its id, name, thumbnail and download URL are filled
        // the same way a parsed catalogue entry would be.
        viewModel.getSelectedItem().setValue(new Gson().fromJson("{\"id\":\"1003\",\"name\":\"Face\",\"thumb_normal\":"
                + "\"https://faces.example/thumbs/1003.png\",\"download_urls\":[\"" + url + "\"]}", Item.class));
        String name = url.substring(url.lastIndexOf('/') + 1);
        File face = new File(context.getCacheDir(), name);
        Files.write(face.toPath(), FACE);
        // The thumbnail bytes 1, 2, 3 are the ones the add test later expects to find in the new
        // folder as 1003.png.
        Files.write(new File(context.getCacheDir(), name.replace(".bin", ".png")).toPath(), new byte[] {1, 2, 3});
        viewModel.setFile(face);
    }

    private Fragment navigate(int destination) {
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(destination);
        idle();
        // After idling, the primary navigation fragment is the destination that was just opened.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds, and then fails the test if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A RecyclerView has no row views until it is measured and laid out, so it is forced to 1080
     * by 1000 pixels before getChildAt is used. Each call lays it out again and so picks up rows
     * added since the last call.
     */
    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        return list;
    }

    /**
     * Makes a folder under the companion path holding <folder>.png and a <folder>.bin containing
     * OLD, and returns that .bin so a test can check it was overwritten with FACE.
     */
    private File companionFace(String folder) throws Exception {
        File dir = new File(ExtensionsKt.pathFolder(context), folder);
        dir.mkdirs();
        Files.write(new File(dir, folder + ".png").toPath(), new byte[] {9});
        File bin = new File(dir, folder + ".bin");
        Files.write(bin.toPath(), "OLD".getBytes(StandardCharsets.US_ASCII));
        return bin;
    }

    /** Picks the first face of the screen's files card and replaces it: the face's bytes are in it once the screen shows its sheet. */
    private static void pickAndReplace(Fragment replace, String sheetTag, File old) throws Exception {
        Fragment files = replace.getChildFragmentManager().findFragmentByTag("files_card");
        // The files card lists the companion folders side by side, and tapping the first row makes
        // it the target.
        laidOut(files.requireView(), R.id.recDevicesHorizontal).getChildAt(0).performClick();
        idle();
        replace.requireView().findViewById(R.id.bt_set_on_search).performClick();
        // The sheet tag differs between the routed screen and its twin, so the caller passes it
        // in.
        await(() -> replace.getChildFragmentManager().findFragmentByTag(sheetTag) != null);
        assertArrayEquals(FACE, Files.readAllBytes(old.toPath()));
    }

    @Test
    public void replaceWritesTheFaceIntoTheChosenFile() throws Exception {
        File old = companionFace("old1");
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        Fragment replace = navigate(R.id.replFragment);
        // The route leads to the afrag ReplaceFragment, not the same-named class in ktln_frag.
        assertTrue(replace instanceof ReplaceFragment);

        pickAndReplace(replace, "SyncReplace", old);
    }

    private static void primaryVolume() {
        Context context = ApplicationProvider.getApplicationContext();
        // Registers a mounted primary volume rooted at the external storage directory, the root
        // that grant makes its tree paths relative to.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
    }

    /** The folder picker: the user adds [folder], the system answers with its tree. */
    private void grant(Fragment replaceQ, File folder) {
        replaceQ.requireView().findViewById(R.id.textView138).performClick();
        // The tap must have started the system folder picker for a result.
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The path is made relative to external storage by dropping the root and its slash, so
        // <root>/a/q1 becomes a/q1.
        Uri tree = ExternalStorageDocs.tree(folder.getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1));
        // The picker's answer is delivered as if the user had confirmed the folder.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
    }

    @Test
    public void replaceQRewritesTheBinOfAGrantedFolder() throws Exception {
        primaryVolume();
        File old = companionFace("q1");
        File second = companionFace("q2");
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        Fragment replaceQ = navigate(R.id.replQFragment);
        idle();

        // The user picks the face's folder and then a second one
        for (File bin : new File[] {old, second}) grant(replaceQ, bin.getParentFile());

        // Both granted folders are drawn; the user picks the face's one
        Fragment folders = replaceQ.getChildFragmentManager().findFragmentByTag("fragFav");
        // The folders are listed asynchronously, so the test waits until both granted folders have
        // rows.
        await(() -> laidOut(folders.requireView(), R.id.recFavor).getChildCount() == 2);
        // Row order is not assumed, so the row whose text is q1 is the one tapped.
        RecyclerView rows = laidOut(folders.requireView(), R.id.recFavor);
        (((TextView) rows.getChildAt(0)).getText().toString().equals("q1") ? rows.getChildAt(0) : rows.getChildAt(1)).performClick();
        idle();
        replaceQ.requireView().findViewById(R.id.bt_set_on_search).performClick();
        await(() -> replaceQ.getChildFragmentManager().findFragmentByTag("SyncReplace") != null);
        // Only the picked folder's .bin is checked, and it holds FACE.
        assertArrayEquals(FACE, Files.readAllBytes(old.toPath()));
    }

    @Test
    public void replaceQWithoutTheFaceOrWithoutABinWritesNothingAndSaysWhy() throws Exception {
        primaryVolume();
        // The folder has a thumbnail and a text file but no .bin, so it has nothing to replace.
        File folder = new File(ExtensionsKt.pathFolder(context), "q3");
        folder.mkdirs();
        Files.write(new File(folder, "q3.png").toPath(), new byte[] {9});
        Files.write(new File(folder, "q3.txt").toPath(), new byte[] {7});
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        File face = new File(context.getCacheDir(), "face1003.bin");
        File later = new File(context.getCacheDir(), "later.bin");
        Files.move(face.toPath(), later.toPath()); // the face is not downloaded yet

        // A folder is picked but there is no face to write: the user is asked to choose one
        Fragment replaceQ = navigate(R.id.replQFragment);
        // Granting happens while the face file is still missing from the cache.
        grant(replaceQ, folder);
        Fragment folders = replaceQ.getChildFragmentManager().findFragmentByTag("fragFav");
        await(() -> laidOut(folders.requireView(), R.id.recFavor).getChildCount() == 1);
        laidOut(folders.requireView(), R.id.recFavor).getChildAt(0).performClick();
        idle();
        replaceQ.requireView().findViewById(R.id.bt_set_on_search).performClick();
        // Tapping with no face file gives the choose-file toast rather than a sheet.
        assertEquals(context.getString(R.string.choose_file), ShadowToast.getTextOfLatestToast());

        // Once downloaded, the folder picked holds no .bin to replace: no sync sheet, the user is told
        Files.move(later.toPath(), face.toPath());
        // A new screen is opened so the restored face file is read again.
        Fragment again = navigate(R.id.replQFragment);
        // FACE is 43 bytes and is shown as 0 kb., so this waits until the face has been read.
        await(() -> ((TextView) again.requireView().findViewById(R.id.tvIWFInfo)).getText().toString().equals("0 kb."));
        again.requireView().findViewById(R.id.bt_set_on_search).performClick();
        idle();
        assertEquals(context.getString(R.string.not_found_file), ShadowToast.getTextOfLatestToast());
        assertNull(again.getChildFragmentManager().findFragmentByTag("SyncReplace"));
        // The folder still holds only its two files, so nothing was written into it.
        assertEquals(2, folder.list().length);
    }

    @Test
    public void bandFiveAddOpensWithoutAFaceChosen() throws Exception {
        ExtensionsKt.setPref(context, "device", "mi-band-5");
        // The activity is built directly, with no face chosen and no file set.
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Fragment add = navigate(R.id.addFragment);
        assertTrue(add instanceof AddWFFragment);
        assertNotNull(add.getView());
    }

    @Test
    public void addMakesTheFolderWithPatchedBinaryAndThumbnailAndListsIt() throws Exception {
        // Band 4 adds on add2Fragment into the companion folder; Mi Band 5 on addFragment into its own folder, which a fresh device lacks
        for (String band : new String[] {"mi-band-4", "mi-band-5"}) {
            // Each pass builds a new activity and downloads the face again under my-face.bin.
            openWithDownloadedFace(band, "https://faces.example/files/my-face.bin");
            boolean band4 = band.equals("mi-band-4");
            Fragment add = navigate(band4 ? R.id.add2Fragment : R.id.addFragment);

            // The new folder is expected to be named myface, under the companion path for band 4
            // and the band 5 path otherwise.
            File folder = new File(band4 ? ExtensionsKt.pathFolder(context) : ExtensionsKt.pathMiFitBand5(context), "myface");
            File bin = new File(folder, "myface.bin");
            byte[] patched = FACE.clone();
            // The expected binary is FACE with its four bytes at offset 0x20 replaced by the ASCII
            // text 2400 for band 4 or 0f00 for band 5.
            System.arraycopy((band4 ? "2400" : "0f00").getBytes(StandardCharsets.US_ASCII), 0, patched, 0x20, 4);
            await(() -> {
                try {
                    // The add counts as done only when the patched bytes are on disk and the
                    // screen's list has its single entry.
                    return Arrays.equals(patched, Files.readAllBytes(bin.toPath())) && laidOut(add.requireView(), R.id.rec_fav_mf).getAdapter() != null
                            && laidOut(add.requireView(), R.id.rec_fav_mf).getAdapter().getItemCount() == 1;
                } catch (IOException e) {
                    // Until the file exists, reading it throws, and returning false keeps the
                    // polling going.
                    return false;
                }
            });
            // The thumbnail is copied under the Item's id, 1003, with the bytes written into the
            // cache.
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, "1003.png").toPath()));
        }
    }

    /** A screen without a route (the Moxy twins), shown over MainMenu's content. */
    private <T extends Fragment> T show(T screen) {
        // commitNow adds the screen synchronously over the activity's content view, outside the
        // navigation host.
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        idle();
        return screen;
    }

    @Test
    public void moxyReplaceFragmentWritesTheFaceIntoTheChosenFile() throws Exception {
        File old = companionFace("old2");
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        // The fully qualified name tells this ktln_frag class apart from the afrag ReplaceFragment
        // of the same simple name in this package.
        com.selriro.st.ktln_frag.ReplaceFragment replace = show(new com.selriro.st.ktln_frag.ReplaceFragment());

        // This twin shows its sheet under the tag BS_SyncDevice instead of SyncReplace.
        pickAndReplace(replace, "BS_SyncDevice", old);
        // An error without a message is still shown
        replace.getMainPresenter().getViewState().showError(new IOException());
        idle();
        // An exception with no message is shown by its class name, which is what
        // Throwable.toString gives in that case.
        assertEquals("java.io.IOException", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moxyReplaceQListsTheSavedFaces() throws Exception {
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        com.selriro.st.ktln_frag.ReplaceQ replaceQ = show(new com.selriro.st.ktln_frag.ReplaceQ());
        // This twin tags its child FragFav, with a capital F, unlike the fragFav used on other
        // screens.
        assertTrue(replaceQ.getChildFragmentManager().findFragmentByTag("FragFav") instanceof com.selriro.st.ktln_frag.FavoriteFragment);
        // With no target picked, the install button stays invisible.
        assertEquals(View.INVISIBLE, replaceQ.requireView().findViewById(R.id.bt_set_on_search).getVisibility());
        replaceQ.getMainPresenter().getViewState().showError(new IOException());
        idle();
        assertEquals("java.io.IOException", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSheetsSelectASavedFace() throws Exception {
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        // The saved face is a .wfz file in the cache holding the FACE bytes.
        File saved = new File(context.getCacheDir(), "saved1.wfz");
        Files.write(saved.toPath(), FACE);
        FileActionViewModel files = new ViewModelProvider(menu).get(FileActionViewModel.class);
        // The saved-faces sheet is opened through the graph, while the next sheet is shown
        // directly on the activity's fragment manager.
        navigate(R.id.savedDialog);
        new BS_ReplacedQ().show(menu.getSupportFragmentManager(), "replacedQ");
        idle();
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment sheet : new Fragment[] {host.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof BS_Saved).findFirst().get(),
                menu.getSupportFragmentManager().findFragmentByTag("replacedQ")}) {
            // The file is cleared before each sheet, so each assertion shows that this particular
            // sheet set it.
            viewModel.getFile().setValue(null);
            // The tap is on the first row's imageView58 rather than on the row itself.
            laidOut(sheet.requireView(), R.id.recycler).getChildAt(0).findViewById(R.id.imageView58).performClick();
            idle();
            assertEquals(saved, viewModel.getFile().getValue());
            // Choosing a saved face sets both the main view model's file and FileActionViewModel's
            // selection, and closes the sheet.
            assertEquals(saved, files.getSelected().getValue());
            assertTrue(!sheet.isAdded());
        }
    }

    @Test
    public void choiceSheetsStoreTheirPrefs() throws Exception {
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        new BS_Zepp_Mifit().show(menu.getSupportFragmentManager(), "zepp");
        new BS_ChInstall(viewModel).show(menu.getSupportFragmentManager(), "chInstall");
        new BS_InfoR().show(menu.getSupportFragmentManager(), "infoR");
        idle();
        // These two taps store 0 under rep_id_pack and dial_inst.
        menu.getSupportFragmentManager().findFragmentByTag("zepp").requireView().findViewById(R.id.radioButton15).performClick();
        menu.getSupportFragmentManager().findFragmentByTag("chInstall").requireView().findViewById(R.id.radioButton3).performClick();
        assertEquals("0", ExtensionsKt.getPref(context, "rep_id_pack"));
        assertEquals("0", ExtensionsKt.getPref(context, "dial_inst"));
        TextView info = menu.getSupportFragmentManager().findFragmentByTag("infoR").requireView().findViewById(R.id.textView169);
        // The info sheet's text includes the companion folder path.
        assertTrue(info.getText().toString().contains(ExtensionsKt.pathFolder(context)));
    }

    @Test
    public void theInstallChoiceSheetIsBackAfterTheScreenIsRecreated() {
        ExtensionsKt.setPref(context, "device", "gtr");
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        // The sheet is built with the view model as a constructor argument, yet after recreation
        // the fragment manager must still bring it back under its tag.
        new BS_ChInstall(new ViewModelProvider(controller.get()).get(MainViewModel.class))
                .show(controller.get().getSupportFragmentManager(), "chInstall");
        idle();
        controller.recreate();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("chInstall") instanceof BS_ChInstall);
    }
}
