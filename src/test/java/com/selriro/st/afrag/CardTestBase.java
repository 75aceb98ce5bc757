/*
 * Base for the face card tests. start stores the device, account and name in the preferences,
 * builds MainMenu, fetches a face by id from the /api/get search and sets it as MainViewModel's
 * selected item. openCard then navigates to fullFragment and returns the FullCardF shown.
 * Subclasses use menu, vm and nav once start has run, host to attach screens that have no route,
 * awaitDestination to wait on navigation and seen to wait for a request to the server.
 */
package com.selriro.st.afrag;

import static com.selriro.st.ktln.StartActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.selriro.st.R;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln_alert.MainMenu;
import com.selriro.st.utilities.FaceItem;
import com.selriro.st.utilities.Item;

import org.robolectric.Robolectric;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Opens a face card in MainMenu: the face comes from the stand-in server's /api/get. */
public abstract class CardTestBase {
    protected final Context context = ApplicationProvider.getApplicationContext();
    /**
     * menu, vm and nav stay null until start runs, and every helper below relies on them.
     */
    protected MainMenu menu;
    protected MainViewModel vm;
    protected NavController nav;

    static Item face(String id) throws Exception {
        // A blocking OkHttp call on the calling thread; the body must parse as FaceItem with at
        // least one item, or get(0) throws.
        String body = new OkHttpClient().newCall(new Request.Builder().url("https://catalog.example/api/get?search=" + id).build())
                .execute().body().string();
        return new Gson().fromJson(body, FaceItem.class).getItems().get(0);
    }

    /** MainMenu for the device and account, the face selected. */
    protected Item start(String device, String uid, String id) throws Exception {
        // The preferences are written before the activity is built, so MainMenu finds them from
        // its first setup.
        ExtensionsKt.setPref(context, "device", device);
        ExtensionsKt.setPref(context, "uid", uid);
        ExtensionsKt.setPref(context, "uname", "Alice");
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        vm = new ViewModelProvider(menu).get(MainViewModel.class);
        nav = ((NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        Item item = face(id);
        // The item is set only after the menu exists, because vm belongs to that menu.
        vm.getSelectedItem().setValue(item);
        return item;
    }

    protected FullCardF openCard(String device, String uid, String id) throws Exception {
        start(device, uid, id);
        nav.navigate(R.id.fullFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above finishes the navigation, so the screen the nav host now shows is the
        // card, cast to FullCardF.
        return (FullCardF) host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected NavHostFragment host() {
        return (NavHostFragment) menu.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Hosts a screen without a route under the catalogue screen, so that it reaches the nav controller. */
    protected <T extends Fragment> T host(T fragment) {
        // Added with no container under the tag "screen" in the current destination's child
        // manager; commitNow attaches it before returning.
        host().getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .beginTransaction().add(fragment, "screen").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    protected void awaitDestination(int id) throws InterruptedException {
        // Yields null rather than false while the destination differs, the same convention seen
        // follows.
        await(() -> nav.getCurrentDestination().getId() == id ? true : null);
    }

    /** True once the stand-in server has seen a request holding [part], else null (for await). */
    protected static Boolean seen(String part) {
        try {
            // Exceptions from reading the server's recorded requests are rethrown unchecked, so
            // seen fits inside an await lambda.
            return standin.StartServer.requests().contains(part) ? true : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
