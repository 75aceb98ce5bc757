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

import app.core.common.band.MainPresenter;
import app.core.common.band.MainView;
import app.core.common.band.PairedDeviceTask;

import c.m.a.f0_2;
import c.m.a.m0;
import c.m.a.r0.p;
import c.m.a.s0.e;

import com.selriro.st.R;
import com.selriro.st.frag_bs.BottomSheetDevices;
import com.selriro.st.ktln.ExtensionsKt;
import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import x.a.a.l;
import x.a.i0_2;

import z.q.n;

/**
 * Install screen that drives band scanning and pairing through MainPresenter. Of the MainView
 * callbacks, only findDevice reacts; sendMsg, showError, showProgress and showDevice are empty.
 */
public final class BinBandFragment extends MvpAppCompatFragment implements MainView {
    public HashMap viewCache;
    @InjectPresenter
    public MainPresenter mainPresenter;

    public final MainPresenter getMainPresenter() {
        return this.mainPresenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        p.d(3);
        MainPresenter presenter = this.mainPresenter;
        Context context = getContext();
        // bleClient has to be set before the button below can start a scan. With no context it
        // stays null.
        presenter.bleClient = context != null ? f0_2.a(context) : null;
        View inclChApp = findViewCached(R.id.incl_ch_app);
        FragmentActivity activity = this.getActivity();
        Boolean twoNeedApp = activity != null ? ExtensionsKt.isTwoNeedApp(activity) : null;
        // The value 8 is View.GONE and 0 is View.VISIBLE. An attached activity is required,
        // because a null Boolean cannot be unboxed here.
        inclChApp.setVisibility(!twoNeedApp ? 8 : 0);
        Button button;
        if((button = (Button) findViewCached(R.id.bt_set_on_search)) != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = BinBandFragment.this.getContext();
                    Boolean paired = context != null ? ExtensionsKt.isPaired(context) : null;
                    // Not yet paired: show the progress bar and start a scan. Any earlier scan is
                    // stopped before the new one starts.
                    if (!paired) {
                        ProgressBar progressBar;
                        if((progressBar = (ProgressBar)BinBandFragment.this.findViewCached(R.id.progressBar11)) != null) {
                            progressBar.setVisibility(0);
                        }
                        Button button;
                        if((button = (Button)BinBandFragment.this.findViewCached(R.id.bt_set_on_search)) != null) {
                            button.setVisibility(0);
                        }
                        BinBandFragment.this.getMainPresenter().stopScan();
                        TextView textView;
                        if((textView = (TextView)BinBandFragment.this.findViewCached(R.id.tv_info_progress)) != null) {
                            textView.setText(BinBandFragment.this.M(R.string.scanning));
                        }
                        Context context1 = BinBandFragment.this.getContext();
                        if (context1 != null) {
                            String nameDevice;
                            // No scan starts when searchNameDevice gives no name.
                            if((nameDevice = ExtensionsKt.searchNameDevice(context1)) != null) {
                                BinBandFragment.this.getMainPresenter().startScan(nameDevice);
                            }
                        }
                        return;
                    } else {
                        ProgressBar progressBar;
                        if((progressBar = (ProgressBar)BinBandFragment.this.findViewCached(R.id.progressBar11)) != null) {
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
                        c0.b.z.a.V(n.a(BinBandFragment.this), i0_2.b_3, 0, new PairedDeviceTask(BinBandFragment.this, null), 2, null);
                    }
                    return;
                }
            });
        }
        Log.i("BinBandFragment", "onCrpo3se: 0");
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public void b0(Bundle savedInstanceState) {
        super.b0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_install, container, false);
    }

    @Override
    public void i0() {
        super.i0();
        // Clearing drops view references from the old layout, so findViewCached looks them up
        // again afterwards.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void j0() {
        // scanActive is pushed false both before and after stopScan, so it reads false on either
        // side of the call.
        MainPresenter presenter = this.mainPresenter;
        presenter.scanActive.onNext((Boolean.FALSE));
        MainPresenter presenter2 = this.mainPresenter;
        presenter2.stopScan();
        MainPresenter presenter3 = this.mainPresenter;
        presenter3.scanActive.onNext(Boolean.FALSE);
        throw null;
    }

    @Override
    public void findDevice(TreeMap<String, e> lis) {
        Log.i("findDevice", "lis: " + lis);
        // Shows the found devices in a bottom sheet on the main thread
        final class FindDeviceBlock extends SuspendLambda implements Function2<Object, Object, Object> {
            FindDeviceBlock(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Object invoke(Object o, Object o1) {
                // Each invoke builds a fresh block from the given continuation, runs it at once
                // and returns Unit.
                Continuation completion = (Continuation) o1;
                FindDeviceBlock block = new FindDeviceBlock(completion);
                Unit unit = Unit.INSTANCE;
                block.invokeSuspend(unit);
                return unit;
            }

            @Override
            public final Object invokeSuspend(Object o) {
                c0.b.z.a.t0(o);
                // TreeMap values come out in key order, so the sheet lists devices sorted by their
                // keys.
                ArrayList list = new ArrayList<>(lis.values());
                Button button = (Button) BinBandFragment.this.findViewCached(R.id.bt_set_on_search);
                if (button != null) {
                    button.setVisibility(0);
                }
                StringBuilder builder = new StringBuilder("size: ").append(list.size()).append(" name:");
                // Requires a non-empty map. An empty one throws IndexOutOfBoundsException here,
                // before any sheet is shown.
                Object first = list.get(0);
                m0 bleDevice = ((e) first).a_4;
                Log.i("scw333", builder.append(bleDevice.c()).toString());
                // The "dev_list" tag keeps a single sheet. A new one is shown, and scanning
                // stopped, only when no fragment with that tag exists or U() is false.
                Fragment fragment = (BottomSheetDevices) BinBandFragment.this.y().H("dev_list");
                if (fragment == null || !fragment.U()) {
                    new BottomSheetDevices(list, null, BinBandFragment.this.getMainPresenter())
                            .e1(BinBandFragment.this.y(), "dev_list");
                    BinBandFragment.this.getMainPresenter().stopScan();
                }
                return Unit.INSTANCE;
            }

            @Override
            public final Continuation<Unit> create(Object o, Continuation<?> completion) {
                return (Continuation<Unit>) (Continuation) new FindDeviceBlock(completion);
            }
        }
        c0.b.z.a.V(n.a(this), l.b, 0, new FindDeviceBlock(null), 2, null);
    }

    @Override
    public void sendMsg(String res) {
    }

    @Override
    public void showError(Exception error) {
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void showDevice(m0 bleDevice) {
    }

    // Looks up a view in the fragment's root view and caches it by id
    public View findViewCached(int i) {
        // Same caching rule as the lookup in SearchFragment: a cached null is a miss, and nothing
        // is cached while K is null.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View v = (View) this.viewCache.get(i);
        if (v != null) {
            return v;
        }
        View view = this.K;
        if (view == null) {
            return null;
        }
        View findViewById = view.findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
