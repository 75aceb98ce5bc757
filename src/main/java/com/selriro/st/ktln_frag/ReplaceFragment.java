/*
 * Builds the install screen from the shared MainViewModel and FacesViewModel and sends the replace
 * request to MainPresenter. onViewCreated first gives the presenter's helper the activity. It then
 * derives the .bin file name from the selected item's current download URL, fills the title and
 * texts, and places a FilesFacesFragment in frameInstalled. The replace button follows
 * FacesViewModel's data state: it appears while a face is held, and a click passes the cache file
 * and that face to replaceFile. Error and loading callbacks are posted to the main thread through
 * the fragment's lifecycle scope. Views come from a per-fragment cache that onDestroyView empties.
 */
package com.selriro.st.ktln_frag;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.selriro.st.amodel.FacesViewModel;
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

/**
 * Install screen on lay_install that shows the files card and a replace action. As an InstallView
 * it receives loading and error updates from the presenter, and the end of a replace. The other
 * callbacks are empty.
 */
public final class ReplaceFragment extends MvpAppCompatFragment implements InstallView {
    @InjectPresenter
    public MainPresenter mainPresenter;
    /**
     * Set in onViewCreated and read only when the replace button is clicked, so a click always
     * uses the name derived for the current view.
     */
    public String binFileName;
    public KronosClock kronosClock;
    /**
     * Maps view ids, boxed as Integers, to views; findViewCached creates it on first use and
     * onDestroyView empties it rather than dropping it.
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
        // The presenter's helper is given the hosting activity before any other setup in this
        // method runs.
        MainPresenter presenter = this.mainPresenter;
        PresenterHelper helper = presenter.helper;
        FragmentActivity activity = this.requireActivity();
        helper.attachActivity(activity);
        Context context = this.requireContext();
        // A new clock is built each time the view is created, replacing any earlier one.
        this.kronosClock = AndroidClockFactory.createKronosClock(context);
        this.showFilesCard();
        View inclDev = this.findViewCached(R.id.incl_dev);
        // INVISIBLE still reserves space. Setting the height to 0 below is what
        // collapses the block.
        inclDev.setVisibility(View.INVISIBLE);
        inclDev = this.findViewCached(R.id.incl_dev);
        ViewGroup.LayoutParams layoutParams = inclDev.getLayoutParams();
        layoutParams.height = 0;
        MainViewModel model = new ViewModelProvider(this.requireActivity()).get(MainViewModel.class);
        // Takes the URL at getDownloadIndex from the selected item's download list and adds ".bin"
        // to the name derived from it; if getNameFileFromUrl returned "face01", binFileName would
        // be "face01.bin", later resolved inside the cache directory on click.
        this.binFileName = ExtensionsKt.getNameFileFromUrl(model.selectedItem().getDownloadUrls().get(model.getDownloadIndex())) + ".bin";
        Log.i("onVi23ated", "onVie  " + this.binFileName);
        TextView titleView = (TextView) this.findViewCached(R.id.tvTitleInstall);
        // The title is the installer_on string, one space, then the device title from
        // nameDeviceTitle.
        StringBuilder title = new StringBuilder()
                .append(this.requireActivity().getString(R.string.installer_on)).append(" ");
        activity = this.requireActivity();
        titleView.setText(title.append(ExtensionsKt.nameDeviceTitle(activity)).toString());
        TextView replaceText = (TextView) this.findViewCached(R.id.textView138);
        replaceText.setText(this.getString(R.string.txt_replace_file));
        Button searchButton = (Button) this.findViewCached(R.id.bt_set_on_search);
        // The button stays hidden even though its text is set further down.
        searchButton.setVisibility(View.GONE);
        context = this.requireContext();
        int placeHolder = ExtensionsKt.placeHolder(context);
        ((ImageView) this.findViewCached(R.id.img_install)).setImageResource(placeHolder);
        ImageView backView = (ImageView) this.findViewCached(R.id.imBack);
        // If imBack is absent from the inflated layout, findViewCached returns null and no back
        // handler is attached; kinds 0 and 1 of ButtonClickListener both navigate up.
        if (backView != null) {
            backView.setOnClickListener(new ButtonClickListener(0, this));
        }
        activity = this.requireActivity();
        ExtensionsKt.dpiScreen(activity);
        this.findViewCached(R.id.backInstBin).setOnClickListener(new ButtonClickListener(1, this));
        activity = this.requireActivity();
        FragmentManager fragmentManager = this.getChildFragmentManager();
        ExtensionsKt.permStorage(activity, fragmentManager);
        View chooseApp = this.findViewCached(R.id.incl_ch_app);
        context = this.requireContext();
        // The app chooser is shown only when isTwoNeedApp holds, and is GONE otherwise.
        chooseApp.setVisibility(!ExtensionsKt.isTwoNeedApp(requireActivity()) ? View.GONE : View.VISIBLE);
        searchButton = (Button) this.findViewCached(R.id.bt_set_on_search);
        searchButton.setText(this.getString(R.string.Replace));
        RadioGroup group = (RadioGroup) this.findViewCached(R.id.radioGroup7);
        if (group != null) {
            context = this.requireContext();
            // Intrinsics.areEqual accepts null, so a missing "rep_id_pack" preference checks
            // radioButton16, as does any value other than "0".
            group.check(Intrinsics.areEqual(ExtensionsKt.getPref(context, "rep_id_pack"), "0")
                    ? R.id.radioButton15 : R.id.radioButton16);
        }
        // A face picked in the files card shows the button; it writes the downloaded face over it.
        FacesViewModel faces = new ViewModelProvider(this.requireActivity()).get(FacesViewModel.class);
        // Observing with the view lifecycle owner ends the observation when this view is
        // destroyed, so a recreated view does not pile up observers; a null value hides the button
        // again.
        faces.getDataState().observe(this.getViewLifecycleOwner(), file -> this.findViewCached(R.id.bt_set_on_search).setVisibility(file != null ? View.VISIBLE : View.GONE));
        // The face is read from the data state at click time, not when the listener is set, so the
        // latest pick is sent together with cacheDir/binFileName, e.g. cache/face01.bin.
        searchButton.setOnClickListener(v -> this.mainPresenter.replaceFile(new File(this.requireContext().getCacheDir(), this.binFileName), faces.getDataState().getValue()));
    }

    /**
     * Each call adds a new FilesFacesFragment under tag "files_card" into frameInstalled through
     * the child fragment manager, and onViewCreated calls it on every view creation.
     */
    public final void showFilesCard() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        ExtensionsKt.setupShowIDLay(fragmentManager, "files_card", new FilesFacesFragment(),
                R.id.frameInstalled, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lay_install, container, false);
    }

    @Override
    public void showError(Throwable ex) {
        // lifecycleScope follows the fragment's lifecycle, so a block still pending when the
        // fragment is destroyed is cancelled.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        @DebugMetadata(c = "com.selriro.st.ktln_frag.ReplaceFragment$showError$2", f = "ReplaceFragment.kt", l = {}, m = "invokeSuspend")
        final class ShowErrorBlock extends SuspendLambda implements Function2<Object, Object, Object> {
            ShowErrorBlock(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation<Unit> create(Object value, Continuation<?> completion) {
                // launch calls create with the real completion, so the instance handed to launch
                // with a null completion only serves as a template.
                return (Continuation<Unit>) (Continuation) new ShowErrorBlock(completion);
            }

            @Override
            public final Object invoke(Object value, Object completion) {
                // Runs a fresh block straight through; the block never suspends, so Unit is always
                // the result.
                ShowErrorBlock block = new ShowErrorBlock((Continuation) completion);
                Unit unit = Unit.INSTANCE;
                block.invokeSuspend(unit);
                return unit;
            }

            @Override
            public final Object invokeSuspend(Object result) {
                // Rethrows if the coroutine was resumed with a failure; otherwise the block runs
                // once to its end.
                ResultKt.throwOnFailure(result);
                // Loading is cleared through the presenter's view state before the message
                // appears, so the progress bar does not stay up after a failure.
                ReplaceFragment.this.getMainPresenter().getViewState().setLoading(false);
                FragmentActivity activity = ReplaceFragment.this.requireActivity();
                String localizedMessage = ex.getLocalizedMessage();
                // A throwable without a localized message is shown by its class name.
                if (localizedMessage == null) localizedMessage = ex.toString();
                ExtensionsKt.show(activity, localizedMessage);
                return Unit.INSTANCE;
            }
        }
        // Dispatching on Main lets the presenter call showError from any thread while the view
        // work runs on the UI thread.
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowErrorBlock(null));
    }

    @Override
    public void updateState(boolean state) {
        // The presenter tells of a finished replace: the sheet that sends the user to the companion app.
        if (state) {
            // Kind 2 never reads its view argument, so null is accepted, and no second sheet is
            // opened while one is visible under "BS_SyncDevice".
            new ButtonClickListener(2, this).onClick(null);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Same lifecycle-scoped main-thread dispatch as showError; the block captures loading from
        // this call's parameter.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        @DebugMetadata(c = "com.selriro.st.ktln_frag.ReplaceFragment$Loading$1", f = "ReplaceFragment.kt", l = {}, m = "invokeSuspend")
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
                ProgressBar progressBar = (ProgressBar) ReplaceFragment.this.findViewCached(R.id.progressBar11);
                // Hiding keeps the bar's space, so the layout does not
                // shift.
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
                return Unit.INSTANCE;
            }
        }
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new LoadingBlock(null));
    }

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
        // Clearing drops views of the destroyed hierarchy, so findViewCached looks them up again
        // in the next view instead of handing back stale ones.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Looks each view up once in the fragment's root view and keeps it for later calls.
    public View findViewCached(int id) {
        // The map is built on first use, so a lookup made before any other setup still works.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A miss, or an id cached with a null view, leads to a fresh lookup in the root view.
        if (view == null) {
            View root = this.getView();
            // Before onCreateView returns or after the view is destroyed there is no root, so null
            // is returned and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
