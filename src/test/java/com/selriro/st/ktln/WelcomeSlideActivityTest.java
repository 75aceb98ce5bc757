/*
 * Drives WelcomeSlideActivity under Robolectric by jumping its ViewPager to one slide, idling the
 * main looper so that slide's views exist, clicking a radio button, and reading back what
 * ExtensionsKt stored in preferences through the shared application context. The button3 checks
 * cover the way out. In the first test a confirmation dialog must be accepted before MainMenu
 * starts, while the band test starts MainMenu straight after the click.
 */
package com.selriro.st.ktln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.selriro.st.R;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSlideActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void swipeAndSubModelAreStoredAndButton3OpensMainMenuAfterTheConfirm() {
        // A paired address is stored first so the test can see button3 reset dev_ble to "0".
        ExtensionsKt.setPref(context, "dev_ble", "AA:BB");
        WelcomeSlideActivity slides = Robolectric.buildActivity(WelcomeSlideActivity.class).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);

        // Page 6 holds the Bip S choice. Passing false skips the scroll animation, and idling the
        // looper lets the page attach before findViewById looks for its button.
        pager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.radioBtBipS).performClick();
        assertEquals("bip", ExtensionsKt.device(context));
        // The click writes two keys: device() becomes the family "bip", and the "bip" key holds
        // the exact model.
        assertEquals("Bip_S", ExtensionsKt.getPref(context, "bip"));

        slides.findViewById(R.id.button3).performClick();
        assertEquals("0", ExtensionsKt.getPref(context, "dev_ble"));
        assertEquals("1", ExtensionsKt.getPref(context, "column"));
        // Nothing has started yet, because the move to MainMenu waits on the dialog's positive
        // button.
        assertNull(shadowOf(slides).getNextStartedActivity());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work runs through the main looper, so it is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainMenu.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
        // MainMenu replaces the slides, so the activity is finishing.
        assertTrue(slides.isFinishing());
    }

    @Test
    public void theStratosSlideStoresEachModel() {
        WelcomeSlideActivity slides = Robolectric.buildActivity(WelcomeSlideActivity.class).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);
        // Page 4 is the Stratos slide. Each radio click overwrites the same "stratos" key, so the
        // second click replaces "Pace" with "3".
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();

        pager.findViewById(R.id.radioBtpace).performClick();
        assertEquals("Pace", ExtensionsKt.getPref(context, "stratos"));
        // Stratos 3 is the value the hotspot installers read
        pager.findViewById(R.id.radioBtStrat3).performClick();
        assertEquals("3", ExtensionsKt.getPref(context, "stratos"));
    }

    @Test
    public void aBandOpensMainMenuAtOnce() {
        WelcomeSlideActivity slides = Robolectric.buildActivity(WelcomeSlideActivity.class).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);

        // Page 8 holds the band choice, and here button3 needs no dialog to reach MainMenu.
        pager.setCurrentItem(8, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.radioButtoe).performClick();
        slides.findViewById(R.id.button3).performClick();

        assertEquals("mi-band-5", ExtensionsKt.device(context));
        // Besides the device name, a separate "band5" flag is set to "1".
        assertEquals("1", ExtensionsKt.getPref(context, "band5"));
        assertEquals(MainMenu.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }
}
