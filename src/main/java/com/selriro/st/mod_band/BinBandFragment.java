/*
 * Pairs a band from an install screen backed by an injected MainPresenter. onViewCreated gives the
 * presenter the app-wide RxBle client, shows or hides an included layout depending on
 * isTwoNeedApp, and wires the search button. With an unpaired device the button starts a fresh
 * scan by the stored device name; with a paired one it connects straight to the stored address.
 * Scan results come back through showFoundBands, which opens a BottomSheetDevices sheet on the
 * main thread and stops scanning. onDetach ends any scan and publishes false on scanActive.
 */
package com.selriro.st.mod_band;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.LifecycleOwnerKt;

import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.internal.RxBleLog;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.selriro.st.model_bin.InfoStat;
import com.selriro.st.presenter.InstallView;
import com.selriro.st.presenter.MainPresenter;
import com.selriro.st.presenter.WatchData;

import com.selriro.st.R;
import com.selriro.st.frag_bs.BottomSheetDevices;
import com.selriro.st.ktln.ExtensionsKt;
import com.selriro.st.ktln.GBApplication;
import moxy.MvpAppCompatFragment;
import moxy.presenter.InjectPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Install screen that drives band scanning and pairing through MainPresenter. Of the InstallView
 * callbacks, only showFoundBands reacts; the others are empty.
 */
public final class BinBandFragment extends MvpAppCompatFragment implements InstallView {
    /**
     * Id-to-View cache for findViewCached, cleared in onDestroyView.
     */
    public HashMap viewCache;
    /**
     * The MvpAppCompatFragment delegate assigns this during onCreate, so it is set before
     * onViewCreated and the click handler call into it.
     */
    @InjectPresenter
    public MainPresenter mainPresenter;

    public final MainPresenter getMainPresenter() {
        return this.mainPresenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RxBleLog.setLogLevel(3);
        MainPresenter presenter = this.mainPresenter;
        Context context = getContext();
        // bleClientHolder has to be set before the button below can start a scan. With no context it
        // stays null.
        presenter.setBleClientHolder(context != null ? GBApplication.Companion.getRxBleClient() : null);
        View inclChApp = findViewCached(R.id.incl_ch_app);
        FragmentActivity activity = this.getActivity();
        Boolean twoNeedApp = activity != null ? ExtensionsKt.isTwoNeedApp(activity) : null;
        // Here 0 is View.VISIBLE and 8 is View.GONE, so the included layout takes no space when
        // isTwoNeedApp is false; the unboxing needs an attached activity.
        inclChApp.setVisibility(!twoNeedApp ? 8 : 0);
        Button button;
        if((button = (Button) findViewCached(R.id.bt_set_on_search)) != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = BinBandFragment.this.getContext();
                    // isPaired picks the path: false scans again, true connects to the saved
                    // address.
                    Boolean paired = context != null ? ExtensionsKt.isPaired(context) : null;
                    if (!paired) {
                        ProgressBar progressBar;
                        if((progressBar = (ProgressBar)BinBandFragment.this.findViewCached(R.id.progressBar11)) != null) {
                            // On the unpaired path the progress bar and the button are made
                            // visible (0), and stopScan runs before startScan so that any running
                            // scan is stopped before a new one begins.
                            progressBar.setVisibility(0);
                        }
                        Button button;
                        if((button = (Button)BinBandFragment.this.findViewCached(R.id.bt_set_on_search)) != null) {
                            button.setVisibility(0);
                        }
                        BinBandFragment.this.getMainPresenter().stopScan();
                        TextView textView;
                        if((textView = (TextView)BinBandFragment.this.findViewCached(R.id.tv_info_progress)) != null) {
                            textView.setText(BinBandFragment.this.getString(R.string.scanning));
                        }
                        Context context1 = BinBandFragment.this.getContext();
                        if (context1 != null) {
                            String nameDevice;
                            // startScan runs only when searchNameDevice returns a name. When it
                            // returns null, the scan stopped above stays stopped even though the
                            // status shows the scanning text.
                            if((nameDevice = ExtensionsKt.searchNameDevice(context1)) != null) {
                                BinBandFragment.this.getMainPresenter().startScan(nameDevice);
                            }
                        }
                        return;
                    } else {
                        ProgressBar progressBar;
                        if((progressBar = (ProgressBar)BinBandFragment.this.findViewCached(R.id.progressBar11)) != null) {
                            // On the paired path, 4 is View.INVISIBLE, so the progress bar, the
                            // back image and the button vanish but keep their layout space.
                            progressBar.setVisibility(4);
                        }
                        ImageView imageView;
                        if((imageView = (ImageView)BinBandFragment.this.findViewCached(R.id.backInstBin)) != null) {
                            imageView.setVisibility(4);
                        }
                        Button button;
                        if((button = (Button)BinBandFragment.this.findViewCached(R.id.bt_set_on_search)) != null) {
                            button.setVisibility(4);
                        }
                        // The address comes from the context captured at the top of onClick;
                        // reaching this branch means isPaired was called on it, so it is non-null
                        // here.
                        BinBandFragment.this.getMainPresenter().connectPaired(ExtensionsKt.adress(context));
                    }
                    return;
                }
            });
        }
        Log.i("BinBandFragment", "onCrpo3se: 0");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_install, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDetach() {
        MainPresenter presenter = this.mainPresenter;
        // scanActive receives FALSE both before and after stopScan, and all three calls run before
        // super.onDetach.
        presenter.scanActive.onNext((Boolean.FALSE));
        MainPresenter presenter2 = this.mainPresenter;
        presenter2.stopScan();
        MainPresenter presenter3 = this.mainPresenter;
        presenter3.scanActive.onNext(Boolean.FALSE);
        super.onDetach();
    }

    @Override
    public void showFoundBands(TreeMap<String, ScanResult> lis) {
        Log.i("findDevice", "lis: " + lis);
        // Shows the found devices in a bottom sheet on the main thread
        final class FindDeviceBlock extends SuspendLambda implements Function2<Object, Object, Object> {
            FindDeviceBlock(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Object invoke(Object o, Object o1) {
                Continuation completion = (Continuation) o1;
                FindDeviceBlock block = new FindDeviceBlock(completion);
                Unit unit = Unit.INSTANCE;
                block.invokeSuspend(unit);
                return unit;
            }

            @Override
            public final Object invokeSuspend(Object o) {
                // Rethrows if the value resumed into the block carries a failure; on the first run
                // that value is Unit, which passes.
                ResultKt.throwOnFailure(o);
                // Values come out in the TreeMap's key order. lis must hold at least one result,
                // because list.get(0) below reads the first device's name for the log.
                ArrayList list = new ArrayList<>(lis.values());
                Button button = (Button) BinBandFragment.this.findViewCached(R.id.bt_set_on_search);
                if (button != null) {
                    // Here 0 is View.VISIBLE; re-showing the search button means a new scan can be
                    // started from it.
                    button.setVisibility(0);
                }
                StringBuilder builder = new StringBuilder("size: ").append(list.size()).append(" name:");
                Object first = list.get(0);
                RxBleDevice bleDevice = ((ScanResult) first).getBleDevice();
                Log.i("scw333", builder.append(bleDevice.getName()).toString());
                // The "dev_list" tag keeps a single sheet. A new one is shown, and scanning
                // stopped, only when no fragment with that tag exists or isVisible() is false.
                Fragment fragment = (BottomSheetDevices) BinBandFragment.this.getChildFragmentManager().findFragmentByTag("dev_list");
                if (fragment == null || !fragment.isVisible()) {
                    new BottomSheetDevices()
                            .show(BinBandFragment.this.getChildFragmentManager(), "dev_list");
                    // When a visible sheet already exists, a call only logs and re-shows the
                    // button, and scanning is not stopped here.
                    BinBandFragment.this.getMainPresenter().stopScan();
                }
                return Unit.INSTANCE;
            }

            @Override
            public final Continuation<Unit> create(Object o, Continuation<?> completion) {
                return (Continuation<Unit>) (Continuation) new FindDeviceBlock(completion);
            }
        }
        // lifecycleScope belongs to the fragment rather than its view, so the block is cancelled
        // if the fragment is destroyed first, and Dispatchers.Main runs the view work on the UI
        // thread. The null completion is harmless because launch calls create with its own
        // continuation.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, new FindDeviceBlock(null));
    }

    public void sendMsg(String res) {
    }

    @Override
    public void showError(Throwable error) {
    }

    @Override
    public void setLoading(boolean show) {
    }

    @Override
    public void showDevice(RxBleDevice bleDevice) {
    }

    @Override
    public void updateState(boolean state) {
    }

    @Override
    public void showWatchData(WatchData watchData) {
    }

    @Override
    public void showInfoStat(InfoStat infoStat) {
    }

    // Looks up a view in the fragment's root view and caches it by id
    public View findViewCached(int i) {
        // Same caching rule as the lookup in SearchFragment: a cached null is a miss, and nothing
        // is cached while getView() is null.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View v = (View) this.viewCache.get(i);
        if (v != null) {
            return v;
        }
        View view = this.getView();
        if (view == null) {
            return null;
        }
        // Callers cast the result to the widget type they expect, so each id used with this lookup
        // must belong to a view of that class.
        View findViewById = view.findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
