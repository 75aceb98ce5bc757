/*
 * Drives two link-chooser bottom sheets and Controlktl over a MainMenu prepared by the base
 * class's start. Both sheet tests share tapSecondLink. It shows the sheet, checks that the row
 * count equals the face's download links, clicks row 1 and expects the sheet to go away. The two
 * tests differ only in where the pick lands: in the view model's download index, or in a callback
 * given to the sheet.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.selriro.st.R;
import com.selriro.st.amodel_bottom.BottomSheetChooseLink;
import com.selriro.st.utilities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link chooser sheets and Controlktl, shown over MainMenu with face 2001 (two download links) selected. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLinkTest extends CardTestBase {
    /** Shows the sheet, checks it lists the face's links and taps the second. */
    private void tapSecondLink(DialogFragment sheet, Item item) {
        sheet.show(menu.getSupportFragmentManager(), "links");
        // Showing only queues a fragment transaction, and idling the main looper runs it so
        // requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = sheet.requireView().findViewById(R.id.list_link);
        assertEquals(item.getDownloadUrls().size(), list.getAdapter().getCount());
        // getView builds row 1 fresh, so performClick fires that row's own listener; index 1
        // exists only when the face has at least two links.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must dismiss the sheet, and the second idle lets the removal finish before
        // this check.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void theSheetOnTheViewModelPicksTheDownloadLink() throws Exception {
        Item item = start("gtr", "1001", "2001");
        tapSecondLink(new BottomSheetChooseLink(), item);
        assertEquals(1, vm.getDownloadIndex());
    }

    @Test
    public void theSheetWithACallbackHandsOverTheTappedLink() throws Exception {
        Item item = start("gtr", "1001", "2001");
        // A one-element array lets the lambda record the position; -1 stays if the callback never
        // runs.
        int[] picked = {-1};
        tapSecondLink(new com.selriro.st.frag_bs.BottomSheetChooseLink(item, position -> picked[0] = position), item);
        assertEquals(1, picked[0]);
    }

    @Test
    public void controlktlsImageOpensTheSettings() throws Exception {
        start("gtr", "1001", "2001");
        // host attaches the fragment, and a click on imageView30 must end on the settings
        // destination.
        host(new Controlktl()).requireView().findViewById(R.id.imageView30).performClick();
        awaitDestination(R.id.settingsFragment);
    }
}
