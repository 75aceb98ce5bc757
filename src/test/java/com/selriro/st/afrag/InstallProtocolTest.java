/*
 * Robolectric tests call top-level functions in ExtensionsKt directly, with no screen. sendInstall
 * picks an Install protocol from the device and model prefs once the watch's serial is known, and
 * toChunkLength and offset read numbers out of byte messages.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.Install;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallProtocolTest {
    @Test
    public void protocolFollowsTheWatchOnceItsSerialIsRead() {
        Context ctx = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(ctx, "device", "gts");
        // An empty serial gives null, meaning no protocol is picked before the serial is read.
        assertNull(ExtensionsKt.sendInstall(ctx, ""));
        assertEquals(Install.subDevGTR, ExtensionsKt.sendInstall(ctx, "GTS-0001"));
        // Changing only the GTS model pref to GTS_2_mini moves the result from subDevGTR to
        // send30.
        ExtensionsKt.setPref(ctx, "gts", "GTS_2_mini");
        assertEquals(Install.send30, ExtensionsKt.sendInstall(ctx, "GTS2M-0001"));
        ExtensionsKt.setPref(ctx, "device", "mi-band-5");
        assertEquals(Install.subDevBand5X, ExtensionsKt.sendInstall(ctx, "B5-0001"));
        ExtensionsKt.setPref(ctx, "device", "bip");
        assertEquals(Install.subDev, ExtensionsKt.sendInstall(ctx, "BIP-0001"));
        ExtensionsKt.setPref(ctx, "device", "t-rex");
        assertEquals(Install.install2, ExtensionsKt.sendInstall(ctx, "TREX-0001"));
    }

    @Test
    public void readsTheChunkLengthAndTheProgressOffset() {
        // 4096 is 0x1000, the same value as the last two bytes, 0 and 16, read low byte first.
        assertEquals(4096, ExtensionsKt.toChunkLength(new byte[]{16, -48, 1, 1, 0, 16}));
        // 10000 is 0x2710 and 70000 is 0x011170, so in both messages the bytes from index 3 on,
        // read low byte first, give the value. The second message is one byte shorter.
        assertEquals(10000, ExtensionsKt.offset(new byte[]{16, -44, 1, 0x10, 0x27, 0, 0}));
        assertEquals(70000, ExtensionsKt.offset(new byte[]{16, -44, 0, 0x70, 0x11, 0x01}));
    }
}
