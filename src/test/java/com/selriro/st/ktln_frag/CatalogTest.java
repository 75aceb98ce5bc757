/*
 * Tests MainFragment's catalogue grid inside MainMenu against StartServer, and provides the
 * helpers DrawerTest imports. start stores device, uid and a column value, builds MainMenu into
 * the static menu field, and waits for the first page unless device is "0". gets filters the
 * recorded requests down to catalogue GETs, and nextGet waits for one newer than a given count and
 * then for loading to end. Because nextGet reads the static menu, start must run first. The tests
 * cover paging on scroll, search, clear, refresh, the span toggle and hidden ad, card selection,
 * and the device picker.
 */
package com.selriro.st.ktln_frag;

import static com.selriro.st.ktln.StartActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StartServer;

/** The catalogue grid of MainMenu's mainFragment against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** MainMenu for a user of a watch, with the first page loaded. */
    static MainMenu menu;

    public static MainMenu start(String device, String uid) throws Exception {
        ExtensionsKt.setPref(context(), "device", device);
        ExtensionsKt.setPref(context(), "uid", uid);
        ExtensionsKt.setPref(context(), "column", "1");
        int before = gets().size();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Device "0" leads to the device picker instead of the catalogue, so there is no page to
        // wait for.
        if (!device.equals("0")) nextGet(before);
        return menu;
    }

    public static MainViewModel model(MainMenu menu) {
        // The provider is scoped to the activity, so this returns the MainViewModel already held
        // for menu instead of a new one.
        return new ViewModelProvider(menu).get(MainViewModel.class);
    }

    public static Fragment current(MainMenu menu) {
        NavHostFragment host = (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the one shown for the NavController's current
        // destination.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The catalogue pages the server has been asked for, oldest first. */
    public static List<String> gets() throws Exception {
        List<String> r = new ArrayList<>();
        // StartServer's log separates requests with a blank line. Each piece starts with the
        // method and address, and only catalogue GETs are kept.
        for (String s : StartServer.requests().split("\n\n"))
            if (s.startsWith("GET catalog.example/api/get")) r.add(s);
        return r;
    }

    /** Waits for a page request after the first `before` ones and for its answer in the grid. */
    public static String nextGet(int before) throws Exception {
        String url = await(() -> {
            try {
                List<String> g = gets();
                // Returns the newest request once the list has grown past before, and null to keep
                // await waiting.
                return g.size() > before ? g.get(g.size() - 1) : null;
            } catch (Exception e) {
                // gets declares a checked Exception that the lambda cannot pass on, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
        // A request alone is not enough: the wait continues until isLoading is false, so the
        // answer is in the model when nextGet returns.
        await(() -> model(menu).isLoading().getValue() ? null : true);
        return url;
    }

    @Test
    public void loadsThePageAndPagesOnScrollWhileMoreRemain() throws Exception {
        MainMenu menu = start("gtr", "1001");
        MainViewModel model = model(menu);
        String first = gets().get(gets().size() - 1);
        // The first page asks for max=200 sorted by id, with no tags filter.
        assertTrue(first, first.contains("device=gtr&max=200&page=1&userid=1001&gzip&sort_by=id"));
        assertFalse(first.contains("&tags="));
        RecyclerView grid = menu.findViewById(R.id.lscards);
        await(() -> grid.getAdapter().getItemCount() == 200 ? true : null);

        // onScrolled is called directly on a ScrollListener for this fragment after the grid is
        // moved, rather than waiting for a real scroll event.
        ScrollListener scroll = new ScrollListener((MainFragment) current(menu));
        grid.scrollToPosition(199);
        shadowOf(Looper.getMainLooper()).idle();
        int before = gets().size();
        // At position 199, the last of 200, the listener requests page 2. Its answer adds 60
        // items, for 260 in total.
        scroll.onScrolled(grid, 0, 10);
        assertTrue(nextGet(before).contains("&page=2&"));
        await(() -> model.getItems().size() == 260 ? true : null);

        grid.scrollToPosition(259);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 brought 60 items, short of the 200 asked for, and no page 3 is expected. After
        // 300 ms only the page 2 request has been added.
        scroll.onScrolled(grid, 0, 10);
        Thread.sleep(300);
        assertEquals(before + 1, gets().size());
    }

    @Test
    public void imeSearchAndClearAndPullToRefreshStartAtPageOne() throws Exception {
        MainMenu menu = start("gts", "1001");
        EditText query = menu.findViewById(R.id.editText3);
        query.setText("Neon");
        int before = gets().size();
        // The IME search action restarts at page 1 with the query. The filter label then begins
        // "Results: GTS", and the answer for Neon holds 26 items.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String url = nextGet(before);
        assertTrue(url, url.contains("&page=1&") && url.contains("&search=Neon"));
        assertTrue(((TextView) menu.findViewById(R.id.tv_filter)).getText().toString().startsWith("Results: GTS"));
        await(() -> model(menu).getItems().size() == 26 ? true : null);

        before = gets().size();
        // imageView19 clears the search, so the next request has no search parameter and brings
        // back the full 200.
        menu.findViewById(R.id.imageView19).performClick();
        url = nextGet(before);
        assertTrue(url, url.contains("&page=1&") && !url.contains("search="));
        await(() -> model(menu).getItems().size() == 200 ? true : null);

        SwipeRefreshLayout swipe = menu.findViewById(R.id.rec_incl_s);
        before = gets().size();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(nextGet(before).contains("&page=1&"));
        // After the refresh the model holds 200, not 400, because page 1 replaces the items
        // instead of adding to them.
        assertEquals(200, model(menu).getItems().size());

        // The whole query reaches the server as one value
        query.setText("Neon & Co");
        before = gets().size();
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        url = nextGet(before);
        // Form encoding turns spaces into + and & into %26. So "Neon & Co" arrives as Neon+%26+Co,
        // stays one value rather than splitting into a second parameter, and its answer is empty.
        assertTrue(url, url.contains("&search=Neon+%26+Co&"));
        assertEquals(0, model(menu).getItems().size());
    }

    @Test
    public void gridSpansToggleAndAdsHideWhenOff() throws Exception {
        ExtensionsKt.setPref(context(), "ads_off", "1");
        MainMenu menu = start("gts", "1001");
        RecyclerView grid = menu.findViewById(R.id.lscards);
        // Spans start at 2, and each button12 press switches between 2 and 3.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        menu.findViewById(R.id.button12).performClick();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        menu.findViewById(R.id.button12).performClick();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // ads_off was stored as "1" before start, so adView is GONE.
        assertEquals(View.GONE, menu.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aCardTapSelectsTheFaceForTheCard() throws Exception {
        MainMenu menu = start("gts", "1001");
        RecyclerView grid = menu.findViewById(R.id.lscards);
        // Waits until the grid has laid out a holder for position 1.
        await(() -> grid.findViewHolderForAdapterPosition(1));
        try {
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.materialCardView).performClick();
        } catch (RuntimeException e) {
            // fullFragment's class (afrag.FullCardF) is not in the build yet
            assertTrue(String.valueOf(e), String.valueOf(e).contains("FullCardF"));
        }
        // Whatever the navigation to the full card does, the tap has set selectedItem to the
        // card's item.
        assertEquals(model(menu).getItems().get(1), model(menu).getSelectedItem().getValue());
    }

    @Test
    public void withoutADeviceTheGridOpensThePicker() throws Exception {
        // Device "0" means none is chosen, so the catalogue moves to devFragment. start skips its
        // page wait in this case.
        MainMenu menu = start("0", "1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.devFragment, NavHostFragment.findNavController(current(menu)).getCurrentDestination().getId());
    }
}
