/*
 * Opens MainMenu with a device preference set and checks its starting state. The drawer header
 * shows the version from getVer, the menu contains the fresh-feed entry, and the drawer opens on
 * request. The NavHostFragment starts on mainFragment, labelled "main", with MainFragment as its
 * primary navigation fragment and the lscards grid already inflated.
 */
package com.selriro.st.ktln_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_frag.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void opensWithDrawerHeaderAndTheCatalogue() {
        Context context = ApplicationProvider.getApplicationContext();
        // A real device is set because CatalogTest shows that device "0" sends the grid to the
        // device picker instead.
        ExtensionsKt.setPref(context, "device", "gts");

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Idling runs the work that setup left queued on the main looper before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        NavigationView nav = menu.findViewById(R.id.nav_view);
        TextView version = nav.getHeaderView(0).findViewById(R.id.textView40);
        // endsWith allows any header text before the "Ver: " part.
        assertTrue(version.getText().toString().endsWith("Ver: " + ExtensionsKt.getVer(context)));
        assertNotNull(nav.getMenu().findItem(R.id.nav_fresh));

        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        // false skips the animation, so after one idle isDrawerOpen is already true.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(R.id.mainFragment, host.getNavController().getCurrentDestination().getId());
        assertEquals("main", host.getNavController().getCurrentDestination().getLabel());
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof MainFragment);
        assertNotNull(menu.findViewById(R.id.lscards));
    }
}
