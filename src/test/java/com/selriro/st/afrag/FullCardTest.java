/*
 * Checks FullCardF, the full card of a single face, against the Item in the view model and the
 * requests the server records. Each test opens a card through the base class's openCard with a
 * device, a user id and a face id. It then reads views or clicks controls, and waits with await or
 * awaitDestination for the resulting text, request or navigation. The route table test sets the
 * screen state LiveData directly to show which installer destination each device preference leads
 * to.
 */
package com.selriro.st.afrag;

import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.android.material.chip.Chip;
import com.selriro.st.BrouserActivity;
import com.selriro.st.R;
import com.selriro.st.frag_bs.BottomSheetTags;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ui.ClaimDialog;
import com.selriro.st.utilities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class FullCardTest extends CardTestBase {
    /**
     * Fails with a ClassCastException if id names a view that is not a TextView.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSelectedFaceAndCountsAView() throws Exception {
        FullCardF card = openCard("gtr", "1001", "2001");
        Item item = vm.currentItem();
        View v = card.requireView();
        assertEquals(item.getName(), text(v, R.id.watch));
        assertEquals(item.getViews(), text(v, R.id.textView14));
        assertEquals(item.getDownloads(), text(v, R.id.textView12));
        assertEquals("gtr", text(v, R.id.textView130));
        // The designer line is expected with a single leading space before the author.
        assertEquals(" " + item.getAuthor(), text(v, R.id.tvDesigner));
        assertEquals(item.getDescription(), text(v, R.id.textView33));
        // The item's date is epoch seconds held as a string. Multiplying by 1000 gives the
        // milliseconds Date expects, so 1600000000 becomes 1600000000000, which is then formatted
        // in the default locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(item.getDate()) * 1000)),
                text(v, R.id.tv_uploaded_fv));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageButton).getVisibility()); // verified
        assertEquals(View.VISIBLE, v.findViewById(R.id.btDonate).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.imClaim).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.button32).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.button4).getVisibility()); // AlertViewItem's download button
        assertEquals(item.getTags().size(), ((ChipCloud) v.findViewById(R.id.chip_cloud)).getChildCount());
        // The view-count request goes out asynchronously, so it is polled for rather than checked
        // once.
        await(() -> seen("GET catalog.example/api/view?d=gtr&wfid=2001"));
    }

    @Test
    public void favouriteFollowsTheServerState() throws Exception {
        FullCardF card = openCard("gts", "1001", "1003"); // already a favourite of uid 1001
        TextView favbut = card.requireView().findViewById(R.id.favbut);
        favbut.performClick(); // add -> "exist": a favourite
        // The button text follows the server's answer, not the click itself, which is why each
        // state is awaited.
        await(() -> favbut.getText().toString().equals(context.getString(R.string.remove_from_fav)) ? true : null);
        favbut.performClick(); // del -> "removed"
        await(() -> favbut.getText().toString().equals(context.getString(R.string.add_favorities)) ? true : null);
        // Removal must also drop face 1003 from the view model's favourites; the null check keeps
        // the poll from throwing before that list loads.
        await(() -> vm.getFavorites().getValue() != null && vm.getFavorites().getValue().getItems().stream().noneMatch(i -> i.getId().equals("1003")) ? true : null);
        favbut.performClick(); // add -> "added"
        await(() -> card.isFavorite() ? true : null);
        assertTrue(StartServer.requests().contains("GET catalog.example/api/fav?act=del&uid=1001&d=gts&wfid=1003"));
    }

    @Test
    public void downloadCachesTheChosenFileAndOpensTheInstaller() throws Exception {
        FullCardF card = openCard("stratos", "1001", "5001"); // two links
        // With two links the download opens an AlertDialog chooser; item 1 picks the second link,
        // so the recorded file request must be for the second mirror.
        card.requireView().findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        // Device stratos leads to wfz9Fragment, the same mapping the route table below lists.
        awaitDestination(R.id.wfz9Fragment);
        File file = vm.getFile().getValue();
        assertEquals("5001.wfz", file.getName());
        // Only the first two bytes are read back and compared with the ZIP signature, showing that
        // file content reached the cache.
        assertEquals("PK", new String(Arrays.copyOf(Files.readAllBytes(file.toPath()), 2)));
        // The preview image is cached next to the face under the same id.
        assertTrue(new File(context.getCacheDir(), "5001.png").isFile());
        assertTrue(StartServer.requests().contains("GET faces.example/files/5001.wfz?mirror=2"));
    }

    @Test
    public void routeTableSendsEachWatchToItsInstaller() throws Exception {
        openCard("gts", "1001", "1002");
        // devices and routes are parallel arrays: devices[i] must reach routes[i], so a new device
        // needs its route at the same index.
        String[] devices = {"gts", "gtr", "verge-lite", "t-rex", "stratos", "verge", "bip", "mi-band-4", "mi-band-5"};
        int[] routes = {R.id.replQFragment, R.id.replQFragment, R.id.replQFragment, R.id.replQFragment, R.id.wfz9Fragment,
                R.id.iwfzXFragment, R.id.bleFragment, R.id.add2Fragment, R.id.addFragment};
        for (int i = 0; i < devices.length; i++) {
            ExtensionsKt.setPref(context, "device", devices[i]);
            // Setting the screen state computed from the new device preference is what starts the
            // navigation awaited below.
            vm.getScreenLiveData().setValue(ExtensionsKt.screenState(context));
            int route = routes[i]; // the real screen may already show its own sheet on top
            // The route is therefore searched for anywhere in the back stack, not only at the top.
            await(() -> nav.getCurrentBackStack().getValue().stream().anyMatch(e -> e.getDestination().getId() == route) ? true : null);
            // The state is cleared before popping, so the card has no pending route when it
            // returns. The pop back to fullFragment (not inclusive) then resets for the next
            // device.
            vm.getScreenLiveData().setValue(null);
            nav.popBackStack(R.id.fullFragment, false);
            awaitDestination(R.id.fullFragment);
        }
    }

    @Test
    public void claimPostsToTheBackend() throws Exception {
        FullCardF card = openCard("gtr", "1001", "2002");
        card.requireView().findViewById(R.id.imClaim).performClick();
        Dialog claim = ShadowDialog.getLatestDialog();
        // The claim button opens a plain Dialog, so it is fetched through ShadowDialog rather than
        // a fragment manager.
        assertTrue(claim instanceof ClaimDialog);
        ((EditText) claim.findViewById(R.id.etClaim)).setText("I made it");
        claim.findViewById(R.id.btClaimSend).performClick();
        // The toast follows the backend's reply, so await polls until one exists and returns its
        // text.
        assertEquals(context.getString(R.string.claim_sent), await(ShadowToast::getTextOfLatestToast));
        // The body is form-encoded: the card's page address is percent-encoded and the space in
        // the message becomes %20.
        assertTrue(StartServer.requests().contains("POST backend.example/api/claim\nd=gtr&wfid=2002&url=https%3A%2F%2Ffaces.example%2Fface%2F2002&username=Alice&userid=1001&message=I%20made%20it"));
    }

    @Test
    public void designerAboutAndBack() throws Exception {
        FullCardF card = openCard("gtr", "1001", "2001");
        View v = card.requireView();
        v.findViewById(R.id.tvDesigner).performClick();
        // nextStarted returns the intent the click started; the designer page must open in
        // BrouserActivity with the author id in its url.
        Intent page = nextStarted(menu);
        assertEquals(BrouserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://watchfaces.example/" + vm.currentItem().getAuthor_id(), page.getStringExtra("url"));
        // The verified badge opens an alert titled with the face name; it is dismissed before the
        // back icon is tried.
        v.findViewById(R.id.imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(vm.currentItem().getName(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        v.findViewById(R.id.imageView13).performClick();
        // imageView13 must lead back to the catalogue destination.
        awaitDestination(R.id.mainFragment);
    }

    @Test
    public void tagChipsAndTheTagsSheetFilterTheCatalogue() throws Exception {
        FullCardF card = openCard("gtr", "1001", "2001");
        List<String> tags = vm.currentItem().getTags();
        ChipCloud chips = card.requireView().findViewById(R.id.chip_cloud);
        ((Chip) chips.getChildAt(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomSheetTags) menu.getSupportFragmentManager().findFragmentByTag("tags")).dismissNow();
        ((Chip) chips.getChildAt(1)).performClick(); // the sheet shows both picked tags, ticked
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((BottomSheetTags) menu.getSupportFragmentManager().findFragmentByTag("tags")).requireView();
        ChipCloud picked = sheet.findViewById(R.id.chip_clou34);
        assertEquals(2, picked.getChildCount());
        picked.getChildAt(1).performClick(); // untick the second
        // button13 applies the remaining tag: the catalogue request must carry only the first tag.
        // Afterwards the view model's tags must equal the full tags array resource.
        sheet.findViewById(R.id.button13).performClick();
        awaitDestination(R.id.mainFragment);
        await(() -> seen("&tags=" + tags.get(0) + "&"));
        assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.tags)), Arrays.asList(vm.getTags()));
    }
}
