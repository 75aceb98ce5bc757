/*
 * Exercises MainMenu's navigation drawer using helpers shared from CatalogTest. start opens
 * MainMenu for a device and uid and waits for the first catalogue page, gets lists the catalogue
 * GET requests StartServer recorded, and nextGet waits for a newer one and for loading to end.
 * pick counts the requests before firing a drawer item and returns only those sent after it, so
 * each feed check sees just its own request. The remaining tests cover favourites for an anonymous
 * user, an external web link, back on the main screen, and logout from the header.
 */
package com.selriro.st.ktln_alert;

import static com.selriro.st.ktln_frag.CatalogTest.gets;
import static com.selriro.st.ktln_frag.CatalogTest.model;
import static com.selriro.st.ktln_frag.CatalogTest.nextGet;
import static com.selriro.st.ktln_frag.CatalogTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.selriro.st.R;
import com.selriro.st.amodel_bottom.AlertExit;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.StartActivity;
import com.selriro.st.ktln.StartActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainMenu's drawer: the feeds, the registered-only entries, the web links and back. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /** Picks a drawer item once and returns the page requests it sent. */
    static String pick(MainMenu menu, int id) throws Exception {
        // This count marks where this pick's requests begin in the ever-growing list.
        int before = gets().size();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Blocks until a new request exists and MainViewModel has stopped loading, so the subList
        // includes it and the grid holds its answer.
        nextGet(before);
        // One pick may send several requests. They are joined with newlines so a single contains
        // check searches them all.
        return String.join("\n", gets().subList(before, gets().size()));
    }

    @Test
    public void feedsReloadTheGridAndFavouritesCountOnTheBadge() throws Exception {
        // uid 1001 is a registered user, so favourites sends a request rather than opening the
        // no-auth sheet.
        MainMenu menu = start("gts", "1001");
        String top = "device=gts&page=1&userid=1001&gzip&sort_by=downloads";
        assertTrue(pick(menu, R.id.nav_top).contains(top));
        String random = "api/get?random&device=gts&max=200&page=1";
        assertTrue(pick(menu, R.id.nav_random).contains(random));
        String favourites = "&page=1&userid=1001&gzip&favact=1";
        assertTrue(pick(menu, R.id.nav_favor).contains(favourites));
        // The favourites answer holds three items, and that same count appears in the action view
        // of the nav_favor item.
        assertEquals(3, model(menu).getItems().size());
        TextView badge = (TextView) ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_favor).getActionView();
        assertEquals("3", badge.getText().toString());
        // Fresh is picked after Top, so this request still carries sort_by=downloads.
        String fresh = "&page=1&userid=1001&gzip&sort_by=downloads"; // Top keeps its sort
        assertTrue(pick(menu, R.id.nav_fresh).contains(fresh));
    }

    @Test
    public void anAnonymousUserGetsTheNoAuthSheetForFavourites() throws Exception {
        // With uid "anonym", favourites moves the NavController to noAuthDialog and leaves the
        // screen state at Fresh.
        MainMenu menu = start("gts", "anonym");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favor, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(R.id.noAuthDialog, host.getNavController().getCurrentDestination().getId());
        assertTrue(model(menu).getScreenState().getValue() instanceof com.selriro.st.ktln.ScreenState.Fresh);
    }

    @Test
    public void webLinksOpenTheBrowserAndBackOnMainOffersExit() throws Exception {
        MainMenu menu = start("gts", "1001");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        // The privacy item hands its address to an ACTION_VIEW intent instead of loading a page in
        // the app.
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://dialhub.example/privacy", web.getDataString());

        // Back on the main destination shows the AlertExit sheet under the tag "exit".
        menu.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("exit") instanceof AlertExit);
    }

    @Test
    public void theHeadersLogOutClosesTheDrawerAndGoesBackToTheStart() throws Exception {
        MainMenu menu = start("gts", "1002");
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // For a registered uid the header label tvVer reads the logout string.
        TextView label = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvVer);
        assertEquals(menu.getString(R.string.logout), label.getText().toString());

        // Earlier starts are cleared so nextStarted returns only the activity launched by the
        // logout click.
        shadowOf(menu).clearNextStartedActivities();
        label.performClick();
        assertEquals(StartActivity.class.getName(), StartActivityTest.nextStarted(menu).getComponent().getClassName());
        // Logout resets uid to "0" and closes the drawer it was opened from.
        assertEquals("0", ExtensionsKt.getPref(menu, "uid"));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
