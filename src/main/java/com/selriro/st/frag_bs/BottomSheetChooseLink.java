/*
 * Shows a bottom sheet listing the download URLs of one Item and reports the user's pick. The
 * constructor keeps the item and the caller's listener and sets up a lazy MainViewModel tied to
 * the host activity. onViewCreated expands the sheet after the first layout. It binds an
 * AdapterLink over the URLs, and routes row clicks through ListItemClickForwarder into a wrapper
 * listener that calls the caller's listener and then dismisses. View lookups go through
 * findCachedViewById; the cache is cleared in onDestroyView.
 */
package com.selriro.st.frag_bs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateViewModelFactory;

import androidx.fragment.app.FragmentViewModelLazyKt;

import com.selriro.st.AdapterLink;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.amodel.MainViewModel;

import com.selriro.st.R;
import com.selriro.st.utilities.Item;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class BottomSheetChooseLink extends BottomSheetDialogFragment {

    public final Item item;
    public final MyListener listener;
    public final Lazy viewModel;
    public HashMap viewCache;

    /**
     * Returns null without caching when the fragment has no view yet. Otherwise the lookup result
     * is stored under the id, so a second call for list_link skips findViewById.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetDialog dialog = (BottomSheetDialog) BottomSheetChooseLink.this.getDialog();
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });



        // Forwards the clicked item to the listener given to the constructor, then dismisses this
        // sheet.
        MyListener listener = item -> {
            // The caller hears of the choice before dismiss, while this fragment is still
            // attached.
            BottomSheetChooseLink.this.listener.click(item);
            BottomSheetChooseLink.this.dismiss();
        };
        Item msg = item;
                Log.i("Bot23ink", "msg: " + msg.getDownloadUrls().size() + ' ');
                FragmentActivity activity = Objects.requireNonNull(getActivity());

                List msgURLL = msg.getDownloadUrls();
                // The adapter gets the dismissing wrapper rather than the raw field, so clicks
                // raised from inside rows also close the sheet.
                AdapterLink linkListAdapter = new AdapterLink(activity, msgURLL, listener);
                ListView listLink = (ListView) findCachedViewById(R.id.list_link);
                listLink.setAdapter(linkListAdapter);
                ListView listLinkView = (ListView) findCachedViewById(R.id.list_link);
                // The forwarder passes the row position, so the caller's listener receives an
                // index into getDownloadUrls().
                listLinkView.setOnItemClickListener(new ListItemClickForwarder(listener));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_choose_link, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public BottomSheetChooseLink(Item msg, MyListener myListener) {
        this.item = msg;
        this.listener = myListener;
        final class ViewModelFactoryLambda extends Lambda implements Function0 {
            public ViewModelFactoryLambda() {
                super(0);
            }

            @Override
            public Object invoke() {
                // A new factory is built each time the lazy asks for one. It uses the activity as
                // its saved-state owner and has no default arguments.
                return new SavedStateViewModelFactory(requireActivity().getApplication(), BottomSheetChooseLink.this.requireActivity(), (Bundle)null);
            }
        }

        Function0 factoryProducer = new ViewModelFactoryLambda();
        // Nothing is created until the lazy's value is first read. The store comes from the
        // activity, so this fragment and its activity resolve the same MainViewModel instance.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MainViewModel.class), new ActivityViewModelStoreProvider(this), this::getDefaultViewModelCreationExtras, factoryProducer);

    }
}
