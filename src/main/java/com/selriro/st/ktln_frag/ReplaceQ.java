/*
 * Builds the install screen with a favorites list in frameInstalled and leaves the replace button
 * invisible. onViewCreated first gives the presenter's helper the activity. It then derives the
 * .bin file name from the selected item's current download URL, sets the title and texts, hides
 * the device block and app chooser, and logs the size of the replace list. Last, it toggles a
 * FavoriteFragment under tag "FragFav", hiding any "OpenApp" fragment before showing a new one.
 * Presenter errors and loading changes are posted to the main thread through the lifecycle scope,
 * and views come from a cache that onDestroyView empties.
 */
package com.selriro.st.ktln_frag;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import com.lyft.kronos.AndroidClockFactory;
import com.lyft.kronos.KronosClock;

import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.model_bin.InfoStat;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.selriro.st.amodel.MainViewModel;
import com.selriro.st.presenter.InstallView;
import com.selriro.st.presenter.MainPresenter;
import com.selriro.st.presenter.PresenterHelper;
import com.selriro.st.presenter.WatchData;

import moxy.MvpAppCompatFragment;
import moxy.presenter.InjectPresenter;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ReplaceQ extends MvpAppCompatFragment implements InstallView {
    /**
     * Injected by Moxy; onViewCreated and the error block read it without a null check, so they
     * depend on that injection having run.
     */
    @InjectPresenter
    public MainPresenter mainPresenter;
    /**
     * Set in onViewCreated from the selected download and only logged on this screen.
     */
    public String binFileName;
    public KronosClock kronosClock;
    /**
     * Cache from view id to view, built lazily by findViewCached and emptied when the view is
     * destroyed.
     */
    public HashMap viewCache;

    public final MainPresenter getMainPresenter() {
        return this.mainPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The helper receives the activity before the rest of the setup runs.
        MainPresenter presenter = this.mainPresenter;
        PresenterHelper helper = presenter.helper;
        FragmentActivity activity = this.requireActivity();
        helper.attachActivity(activity);
        Context context = this.requireContext();
        // A new clock is built each time the view is created, replacing any earlier one.
        this.kronosClock = AndroidClockFactory.createKronosClock(context);
        View inclDev = this.findViewCached(R.id.incl_dev);
        // INVISIBLE still reserves space. The zero height on the next lines
        // collapses the block.
        inclDev.setVisibility(View.INVISIBLE);
        inclDev = this.findViewCached(R.id.incl_dev);
        inclDev.getLayoutParams().height = 0;
        MainViewModel model = new ViewModelProvider(this.requireActivity()).get(MainViewModel.class);
        // The URL at getDownloadIndex in the selected item's list gives the base name; a name of
        // "face01" would yield "face01.bin".
        this.binFileName = ExtensionsKt.getNameFileFromUrl(model.selectedItem().getDownloadUrls().get(model.getDownloadIndex())) + ".bin";
        Log.i("onVi23ated", "onVie  " + this.binFileName);
        TextView titleView = (TextView) this.findViewCached(R.id.tvTitleInstall);
        StringBuilder title = new StringBuilder()
                .append(this.requireActivity().getString(R.string.installer_on)).append(" ");
        activity = this.requireActivity();
        titleView.setText(title.append(ExtensionsKt.nameDeviceTitle(activity)).toString());
        TextView replaceText = (TextView) this.findViewCached(R.id.textView138);
        replaceText.setText(this.getString(R.string.txt_replace_file));
        Button searchButton = (Button) this.findViewCached(R.id.bt_set_on_search);
        searchButton.setVisibility(View.GONE);
        context = this.requireContext();
        // getNameReplaceList may return null, in which case both logs print "null" instead of a
        // count; three files log "nameReplaceList size: 3".
        File[] nameReplaceList = ExtensionsKt.getNameReplaceList(context);
        Log.i("ReplaceLeist", new StringBuilder().append("nameReplaceList size: ")
                .append(nameReplaceList != null ? Integer.valueOf(nameReplaceList.length) : null).toString());
        Log.i("namweet", new StringBuilder().append("nameReplaceList: ")
                .append(nameReplaceList != null ? Integer.valueOf(nameReplaceList.length) : null).toString());
        Log.i("onViewRed", ": ");
        searchButton = (Button) this.findViewCached(R.id.bt_set_on_search);
        searchButton.setText(this.getString(R.string.Replace));
        searchButton = (Button) this.findViewCached(R.id.bt_set_on_search);
        // The button ends INVISIBLE after the GONE above, so it keeps its place in the layout
        // while hidden.
        searchButton.setVisibility(View.INVISIBLE);
        View chooseApp = this.findViewCached(R.id.incl_ch_app);
        // The app chooser is always GONE on this screen, whatever the device.
        chooseApp.setVisibility(View.GONE);
        // If a favorites fragment exists under "FragFav" and is visible, it is hidden. Otherwise
        // any OpenApp fragment is hidden and a new favorites fragment is shown under "FragFav".
        Fragment favorite = (FavoriteFragment) this.getChildFragmentManager().findFragmentByTag("FragFav");
        // Toggle: a favorites fragment that is already visible is hidden instead of being shown a
        // second time.
        if (favorite != null && favorite.isVisible()) {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            ExtensionsKt.hideFrag(fragmentManager, favorite);
        } else {
            OpenAppFragment openApp = (OpenAppFragment) this.getChildFragmentManager().findFragmentByTag("OpenApp");
            if (openApp != null) {
                FragmentManager fragmentManager = this.getChildFragmentManager();
                ExtensionsKt.hideFrag(fragmentManager, openApp);
            }
            // A new FavoriteFragment is created each time; one that exists under "FragFav" but is
            // not visible is not reused here.
            FavoriteFragment newFavorite = new FavoriteFragment();
            FragmentManager fragmentManager = this.getChildFragmentManager();
            ExtensionsKt.setupShowIDLay(fragmentManager, "FragFav", newFavorite, R.id.frameInstalled, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.lay_install, container, false);
    }

    @Override
    public void showError(Throwable ex) {
        // The block runs in the fragment's lifecycle scope and is cancelled if the fragment is
        // destroyed first.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        @DebugMetadata(c = "com.selriro.st.ktln_frag.ReplaceQ$showError$2", f = "ReplaceQ.kt", l = {}, m = "invokeSuspend")
        final class ShowErrorBlock extends SuspendLambda implements Function2<Object, Object, Object> {
            ShowErrorBlock(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> completion) {
                // launch obtains the running copy through create, so the instance given to launch
                // with a null completion is only a template.
                return (Continuation<Unit>) (Continuation) new ShowErrorBlock(completion);
            }

            @Override
            public final Object invoke(Object value, Object completion) {
                // Builds a new block and runs it synchronously; nothing suspends, so Unit comes
                // back.
                ShowErrorBlock block = new ShowErrorBlock((Continuation) completion);
                Unit unit = Unit.INSTANCE;
                block.invokeSuspend(unit);
                return unit;
            }

            @Override
            public final Object invokeSuspend(Object result) {
                // A failed resume result is rethrown here; otherwise the body runs once to its
                // end.
                ResultKt.throwOnFailure(result);
                // Loading is turned off through the presenter's view state before the message is
                // shown, so the spinner does not outlive the failure.
                ReplaceQ.this.getMainPresenter().getViewState().setLoading(false);
                FragmentActivity activity = ReplaceQ.this.requireActivity();
                String localizedMessage = ex.getLocalizedMessage();
                // A throwable without a localized message is shown by its class name.
                if (localizedMessage == null) localizedMessage = ex.toString();
                ExtensionsKt.show(activity, localizedMessage);
                return Unit.INSTANCE;
            }
        }
        // Main dispatch lets the presenter report errors from any thread while the toast-style
        // display runs on the UI thread.
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowErrorBlock(null));
    }

    @Override
    public void updateState(boolean state) {
    }

    @Override
    public void setLoading(boolean loading) {
        // Same lifecycle-scoped main-thread dispatch as showError; loading is captured from this
        // call.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        @DebugMetadata(c = "com.selriro.st.ktln_frag.ReplaceQ$Loading$1", f = "ReplaceQ.kt", l = {}, m = "invokeSuspend")
        final class LoadingBlock extends SuspendLambda implements Function2<Object, Object, Object> {
            LoadingBlock(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> completion) {
                return (Continuation<Unit>) (Continuation) new LoadingBlock(completion);
            }

            @Override
            public final Object invoke(Object value, Object completion) {
                LoadingBlock block = new LoadingBlock((Continuation) completion);
                Unit unit = Unit.INSTANCE;
                block.invokeSuspend(unit);
                return unit;
            }

            @Override
            public final Object invokeSuspend(Object result) {
                ResultKt.throwOnFailure(result);
                ProgressBar progressBar = (ProgressBar) ReplaceQ.this.findViewCached(R.id.progressBar11);
                // Hiding keeps the bar's space, so the layout does not
                // shift.
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
                return Unit.INSTANCE;
            }
        }
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new LoadingBlock(null));
    }

    /**
     * Scan, device, watch and stat updates from the presenter are ignored by this screen.
     */
    @Override
    public void showFoundBands(TreeMap<String, ScanResult> ls) {
    }

    @Override
    public void showDevice(RxBleDevice dev) {
    }

    @Override
    public void showWatchData(WatchData watchData) {
    }

    @Override
    public void showInfoStat(InfoStat infoStat) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache keeps views of the destroyed hierarchy from being returned after a
        // new view is created.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Looks each view up once in the fragment's root view and keeps it for later calls.
    public View findViewCached(int id) {
        // Created on first use, so a lookup made before any other setup still has a map.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // Both a miss and an id cached with a null view lead to a new lookup.
        if (view == null) {
            View root = this.getView();
            // No root exists before onCreateView returns or after the view is destroyed; null is
            // returned and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
