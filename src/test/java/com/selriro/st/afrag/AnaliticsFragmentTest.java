/*
 * Stores one AnalyticsKC row through the database that MainMenu's MainViewModel exposes. It then
 * attaches AnaliticsFragment over the menu's content and waits until the listAnalitycs adapter
 * lists the row's "top_gts_en" key.
 */
package com.selriro.st.afrag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.quaroto.usa.energy.db.AppDatabase;
import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.obj.AnalyticsKC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnaliticsFragmentTest {
    @Test
    public void theDatabaseStoresARowAndTheScreenListsIt() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ExtensionsKt.setPref(context, "device", "gts");
        // Clears the static AppDatabase.instance before the menu is built, so the view model does
        // not reuse a database from an earlier test.
        AppDatabase.instance = null;
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        AppDatabase db = new ViewModelProvider(menu).get(MainViewModel.class).getDatabase();
        long[] id = new long[1];
        // The insert runs on its own thread, joined before the id is read; the one-element array
        // lets the lambda hand the id back.
        Thread t = new Thread(() -> id[0] = db.energyDao().insert(new AnalyticsKC("top_gts_en", new byte[]{1, 2}, 1700000000L)));
        t.start();
        t.join();
        // An id of 1 shows the row went into an empty table.
        assertEquals(1, id[0]);

        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AnaliticsFragment()).commitNow();
        ListView list = menu.findViewById(R.id.listAnalitycs);
        // Waits at most 100 rounds of 50 ms for the adapter to fill before reading its first
        // entry.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("top_gts_en", list.getAdapter().getItem(0));
    }
}
