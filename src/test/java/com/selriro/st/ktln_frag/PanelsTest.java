/*
 * Drives MainMenu under Robolectric and checks each panel two ways: the state of its screen, and
 * the catalogue request it triggers. Each test starts the menu through CatalogTest.start and opens
 * a panel by clicking. Every action that should reload the list is wrapped in after(), which
 * returns the URL of the request that action caused. idle() flushes the main looper so fragment
 * transactions and dialogs have happened before views are read. Requests are checked by query
 * parts such as page, sort_by, lang, tags, top_type, search and device, and results through the
 * items in CatalogTest.model.
 */
package com.selriro.st.ktln_frag;

import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln_frag.CatalogTest.current;
import static com.selriro.st.ktln_frag.CatalogTest.gets;
import static com.selriro.st.ktln_frag.CatalogTest.model;
import static com.selriro.st.ktln_frag.CatalogTest.nextGet;
import static com.selriro.st.ktln_frag.CatalogTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;
import com.selriro.st.R;
import com.selriro.st.afrag.DeviceFragment;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.utilities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sort/filter panels, the search-by-id panels and the device picker, opened from MainMenu. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Runs every task queued on the Robolectric main looper, so fragment commits, dialog shows and
     * posted callbacks have taken effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String after(Runnable action) throws Exception {
        // The recorded requests are counted before the action so nextGet can skip everything sent
        // earlier, and the URL returned belongs to this action.
        int before = gets().size();
        action.run();
        return nextGet(before);
    }

    @Test
    public void theSortPanelSortsFiltersByLanguageResetsAndCloses() throws Exception {
        MainMenu menu = start("gts", "1001");
        menu.findViewById(R.id.button5).performClick();
        idle();
        // The panel is looked up by tag among the current screen's child fragments and must sit
        // inside frame_search.
        SearchFragment panel = (SearchFragment) current(menu).getChildFragmentManager().findFragmentByTag("SearchIDF");
        assertEquals(R.id.frame_search, ((View) panel.requireView().getParent()).getId());
        assertEquals("Sort by id", ((TextView) menu.findViewById(R.id.button16)).getText().toString());
        // No language chosen yet: the language button still shows its label
        assertEquals("Language", ((TextView) menu.findViewById(R.id.button17)).getHint().toString());

        // Opens the sort popup; the date entry is then chosen through the panel's own
        // onMenuItemClick, with the item taken from its popupMenu.
        menu.findViewById(R.id.button16).performClick();
        String url = after(() -> panel.onMenuItemClick(panel.popupMenu.getMenu().findItem(R.id.mn_sort_date)));
        // Date sort restarts at page 1 with sort_by=update and stores order "1" in the prefs.
        assertTrue(url, url.contains("&page=1&") && url.contains("&sort_by=update"));
        assertEquals("1", ExtensionsKt.getPref(menu, "order"));

        menu.findViewById(R.id.button17).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 12 of the language dialog, which the test expects to add lang=de; every
        // loaded item must then list de among its languages.
        url = after(() -> languages.getListView().performItemClick(null, 12, 12));
        assertTrue(url, url.contains("&lang=de"));
        for (Item item : model(menu).getItems()) assertTrue(item.getLang().contains("de"));

        // button47 resets: sorting goes back to id and the language filter is dropped from the
        // request.
        url = after(() -> menu.findViewById(R.id.button47).performClick());
        assertTrue(url, url.contains("&sort_by=id") && !url.contains("lang=de"));
        // button48 closes the panel; the idle that follows lets the removal run before the tag
        // lookup expects null.
        menu.findViewById(R.id.button48).performClick();
        idle();
        assertNull(current(menu).getChildFragmentManager().findFragmentByTag("SearchIDF"));
    }

    @Test
    public void theSheetsChipsFilterByTagAndTopTypeAndRestoreTheChoice() throws Exception {
        MainMenu menu = start("gts", "1001");
        // Fully qualified because this is the bottom-sheet SearchFragment, not the one from this
        // package used in the first test.
        new com.selriro.st.amodel_bottom.SearchFragment().show(menu.getSupportFragmentManager(), "search");
        idle();
        ChipCloud tags = ShadowDialog.getLatestDialog().findViewById(R.id.chip_tags);
        // Tapping the first tag chip checks it and reloads from page 1 filtered by tags=analog.
        String url = after(() -> tags.getChildAt(0).performClick());
        assertTrue(url, url.contains("&page=1&") && url.contains("&tags=analog"));
        for (Item item : model(menu).getItems()) assertTrue(item.getTags().contains("analog"));
        // A second tap on the same chip unchecks it; that still reloads from page 1 and leaves no
        // tag selected.
        assertTrue(after(() -> tags.getChildAt(0).performClick()).contains("&page=1&"));
        assertEquals(0, model(menu).getSelectedTags().length);

        // Switches the drawer to the top list first, because the top-type chips are asserted
        // visible only in a sheet opened after that.
        DrawerTest_pick(menu, R.id.nav_top);
        new com.selriro.st.amodel_bottom.SearchFragment().show(menu.getSupportFragmentManager(), "search2");
        idle();
        ChipCloud top = ShadowDialog.getLatestDialog().findViewById(R.id.chip_cloudsw2);
        assertEquals(View.VISIBLE, top.getVisibility());
        // Chip 1 of that cloud is expected to request top_type=week.
        url = after(() -> top.getChildAt(1).performClick());
        assertTrue(url, url.contains("&top_type=week"));

        // A fresh sheet must show the stored choice by checking chip 1 again.
        new com.selriro.st.amodel_bottom.SearchFragment().show(menu.getSupportFragmentManager(), "search3");
        idle();
        ChipCloud restored = ShadowDialog.getLatestDialog().findViewById(R.id.chip_cloudsw2);
        assertTrue(((Chip) restored.getChildAt(1)).isChecked());
    }

    /**
     * Fires a drawer item as a tap would and waits for the request it causes; the URL itself is
     * dropped.
     */
    static void DrawerTest_pick(MainMenu menu, int id) throws Exception {
        after(() -> ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void searchByIdShowsTheFaceAndChecksTheLength() throws Exception {
        MainMenu menu = start("gts", "1001");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search_id, 0);
        idle();
        Fragment panel = current(menu).getChildFragmentManager().findFragmentByTag("SearchID");
        EditText id = panel.requireView().findViewById(R.id.editTextNumber);
        // Twelve digits are refused with the same toast as an empty field, and no request is
        // awaited for them.
        id.setText("123456789012");
        panel.requireView().findViewById(R.id.bt_id_find).performClick();
        assertEquals("Empty value", ShadowToast.getTextOfLatestToast());
        id.setText("1005");
        after(() -> panel.requireView().findViewById(R.id.bt_id_find).performClick());
        // await repeats the lambda until it gives a non-null value, here once exactly one item has
        // loaded.
        await(() -> model(menu).getItems().size() == 1 ? true : null);
        assertEquals("1005", model(menu).getItems().get(0).getId());

        // imageView50 closes the id panel and reloads the list from page 1.
        String url = after(() -> panel.requireView().findViewById(R.id.imageView50).performClick());
        assertTrue(url, url.contains("&page=1&"));
        assertNull(current(menu).getChildFragmentManager().findFragmentByTag("SearchID"));

        SearchIDF plain = new SearchIDF();
        // SearchIDF is added straight to the activity; commitNow builds its view at once so
        // requireView works on the next line.
        menu.getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, plain).commitNow();
        ((EditText) plain.requireView().findViewById(R.id.editTextNumber)).setText("");
        plain.requireView().findViewById(R.id.bt_id_find).performClick();
        assertEquals("Empty value", ShadowToast.getTextOfLatestToast());
        ((EditText) plain.requireView().findViewById(R.id.editTextNumber)).setText("12345678901");
        // Eleven digits pass here and go out as the search parameter, right after the current
        // device.
        url = after(() -> plain.requireView().findViewById(R.id.bt_id_find).performClick());
        assertTrue(url, url.contains("device=gts&search=12345678901"));
    }

    @Test
    public void thePickerStoresTheDeviceResetsItsPrefsAndReloads() throws Exception {
        // Set before start so the test can see a pick replace the stored address with "0".
        ExtensionsKt.setPref(CatalogTest.context(), "dev_ble", "AA:BB");
        // Device "0" means none is chosen, which is expected to bring up the device picker sheet.
        MainMenu menu = start("0", "1001");
        idle();
        // The sheet appears after the menu, so await polls the current fragment's parent manager
        // until a DeviceFragment is there.
        DeviceFragment sheet = await(() -> (DeviceFragment) current(menu).getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceFragment).findFirst().orElse(null));
        // No device chosen yet: the device button shows its label; each model's picture shows its name
        assertEquals("", ((TextView) menu.findViewById(R.id.tv_dev)).getText().toString());
        assertEquals("Watch", ((TextView) menu.findViewById(R.id.tv_dev)).getHint().toString());
        RecyclerView grid = sheet.requireView().findViewById(R.id.recycler);
        assertEquals(12, grid.getAdapter().getItemCount());
        // Creates and binds the row at position 3 through the adapter itself, giving the test that
        // row's views directly.
        RecyclerView.ViewHolder row = grid.getAdapter().createViewHolder(grid, 0);
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(row, 3);
        assertEquals("verge", ((TextView) row.itemView.findViewById(R.id.tvDeviceRow)).getText().toString());
        View verge = row.itemView.findViewById(R.id.imDeviceRow);
        // Tapping the model picture stores the device, resets dev_ble, shows the capitalised name
        // and reloads for that device.
        String url = after(verge::performClick);
        assertTrue(url, url.contains("device=verge&"));
        assertEquals("verge", ExtensionsKt.getPref(menu, "device"));
        assertEquals("0", ExtensionsKt.getPref(menu, "dev_ble"));
        assertEquals("Verge", ((TextView) menu.findViewById(R.id.tv_dev)).getText().toString());

        // Fully qualified: the picker above is afrag.DeviceFragment, while this one from this
        // package is only checked to build its recDevice list.
        com.selriro.st.ktln_frag.DeviceFragment plain = new com.selriro.st.ktln_frag.DeviceFragment();
        menu.getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, plain).commitNow();
        assertTrue(plain.requireView().findViewById(R.id.recDevice) instanceof RecyclerView);
    }
}
