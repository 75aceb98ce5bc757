package com.selriro.st.afrag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.utilities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Replacing a face in the companion app's folder (ReplaceFragment, ReplaceQ) and adding one (AddWFFragment2). */
@RunWith(RobolectricTestRunner.class)
public class ReplaceAddTest {
    private static final byte[] FACE = "FACE-BYTES-0123456789-0123456789-0123456789".getBytes(StandardCharsets.US_ASCII);
    private final Context context = ApplicationProvider.getApplicationContext();
    private MainMenu menu;
    private MainViewModel viewModel;

    /** MainMenu with the card's face chosen and downloaded into the cache as the card leaves it. */
    private void openWithDownloadedFace(String device, String url) throws Exception {
        ExtensionsKt.setPref(context, "device", device);
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        viewModel = new ViewModelProvider(menu).get(MainViewModel.class);
        viewModel.getSelectedItem().setValue(new Gson().fromJson("{\"id\":\"1003\",\"name\":\"Face\",\"thumb_normal\":"
                + "\"https://faces.example/thumbs/1003.png\",\"download_urls\":[\"" + url + "\"]}", Item.class));
        String name = url.substring(url.lastIndexOf('/') + 1);
        File face = new File(context.getCacheDir(), name);
        Files.write(face.toPath(), FACE);
        Files.write(new File(context.getCacheDir(), name.replace(".bin", ".png")).toPath(), new byte[] {1, 2, 3});
        viewModel.setFile(face);
    }

    private Fragment navigate(int destination) {
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(destination);
        idle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        return list;
    }

    private File companionFace(String folder) throws Exception {
        File dir = new File(ExtensionsKt.pathFolder(context), folder);
        dir.mkdirs();
        Files.write(new File(dir, folder + ".png").toPath(), new byte[] {9});
        File bin = new File(dir, folder + ".bin");
        Files.write(bin.toPath(), "OLD".getBytes(StandardCharsets.US_ASCII));
        return bin;
    }

    @Test
    public void replaceWritesTheFaceIntoTheChosenFile() throws Exception {
        File old = companionFace("old1");
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        Fragment replace = navigate(R.id.replFragment);
        assertTrue(replace instanceof ReplaceFragment);

        Fragment files = replace.getChildFragmentManager().findFragmentByTag("files_card");
        laidOut(files.requireView(), R.id.recDevicesHorizontal).getChildAt(0).performClick();
        idle();
        replace.requireView().findViewById(R.id.bt_set_on_search).performClick();
        await(() -> replace.getChildFragmentManager().findFragmentByTag("SyncReplace") != null);
        assertArrayEquals(FACE, Files.readAllBytes(old.toPath()));
    }

    @Test
    public void replaceQRewritesTheBinOfAGrantedFolder() throws Exception {
        Robolectric.setupContentProvider(ExternalStorageDocuments.class, ExternalStorageDocuments.AUTHORITY);
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        File old = companionFace("q1");
        openWithDownloadedFace("gtr", "https://faces.example/files/face1003.bin");
        Fragment replaceQ = navigate(R.id.replQFragment);
        idle();

        // The folder picker: the user picks the face's folder, the system answers with its tree
        replaceQ.requireView().findViewById(R.id.textView138).performClick();
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocuments.AUTHORITY,
                "primary:" + old.getParentFile().getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1));
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(context.getContentResolver()).registerOutputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(tree,
                DocumentsContract.getTreeDocumentId(tree) + "/q1.bin"), () -> { try { return new FileOutputStream(old); } catch (IOException e) { throw new UncheckedIOException(e); } });

        Fragment folders = replaceQ.getChildFragmentManager().findFragmentByTag("fragFav");
        await(() -> laidOut(folders.requireView(), R.id.recFavor).getChildCount() == 1);
        laidOut(folders.requireView(), R.id.recFavor).getChildAt(0).performClick();
        idle();
        replaceQ.requireView().findViewById(R.id.bt_set_on_search).performClick();
        await(() -> replaceQ.getChildFragmentManager().findFragmentByTag("SyncReplace") != null);
        assertArrayEquals(FACE, Files.readAllBytes(old.toPath()));
    }

    @Test
    public void addMakesTheFolderWithPatchedBinaryAndThumbnailAndListsIt() throws Exception {
        openWithDownloadedFace("mi-band-4", "https://faces.example/files/my-face.bin");
        Fragment add = navigate(R.id.add2Fragment);

        File folder = new File(ExtensionsKt.pathFolder(context), "myface");
        File bin = new File(folder, "myface.bin");
        await(() -> bin.exists() && laidOut(add.requireView(), R.id.rec_fav_mf).getAdapter() != null
                && laidOut(add.requireView(), R.id.rec_fav_mf).getAdapter().getItemCount() == 1);
        byte[] patched = FACE.clone();
        System.arraycopy("2400".getBytes(StandardCharsets.US_ASCII), 0, patched, 0x20, 4);
        assertArrayEquals(patched, Files.readAllBytes(bin.toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, "1003.png").toPath()));
    }
}
