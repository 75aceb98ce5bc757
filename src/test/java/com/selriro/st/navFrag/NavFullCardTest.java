/*
 * Hosts FullCardF directly through CardTestBase with device bip and walks one card. The name shown
 * matches the view model's current item, and the favourite button flips to its remove label. The
 * comments button puts a CommentsFragment in frameChat, and download navigates to ibinFragment
 * with a saved file.
 */
package com.selriro.st.navFrag;

import static com.selriro.st.ktln.StartActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.selriro.st.R;
import com.selriro.st.afrag.CardTestBase;
import com.selriro.st.afrag.CommentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The card's twin, hosted as a screen (it has no route of its own). */
@RunWith(RobolectricTestRunner.class)
public class NavFullCardTest extends CardTestBase {
    @Test
    public void showsTheFaceTogglesTheFavouriteAndDownloadsToTheInstaller() throws Exception {
        start("bip", "1002", "7002");
        FullCardF card = host(new FullCardF());
        assertEquals(vm.currentItem().getName(), ((TextView) card.requireView().findViewById(R.id.watch)).getText().toString());
        TextView favbut = card.requireView().findViewById(R.id.favbut);
        favbut.performClick();
        // The favourite change is asynchronous, so await polls until the button text becomes
        // remove_from_fav.
        await(() -> favbut.getText().toString().equals(context.getString(R.string.remove_from_fav)) ? true : null);
        card.requireView().findViewById(R.id.imageView22).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.getChildFragmentManager().findFragmentById(R.id.frameChat) instanceof CommentsFragment);
        card.requireView().findViewById(R.id.download).performClick();
        awaitDestination(R.id.ibinFragment);
        File file = vm.getFile().getValue();
        assertEquals("7002.bin", file.getName());
        // The three bytes from offset 0x20 up to 0x23 (end exclusive) must read bip, the device
        // the test started with.
        assertEquals("bip", new String(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 0x20, 0x23), StandardCharsets.US_ASCII));
    }
}
