/*
 * Runs a search screen whose sort label follows a stored "order" preference and whose language
 * button follows the country code held by an activity-scoped MainViewModel. onViewCreated reads
 * the preference, labels the sort control from the R.array.order strings and gives up to four
 * controls a SearchClickListener. onMenuItemClick stores a new order, relabels the control and
 * asks the view model to re-sort. onStart refreshes the language label. Views found by id go
 * through findViewCached, whose map lasts until onDestroyView clears it.
 */
package com.selriro.st.ktln_frag;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selriro.st.obj.Countries;
import com.selriro.st.amodel.MainViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.adroitandroid.chipcloud.ChipCloud;
import com.selriro.st.R;
import com.selriro.st.ktln.ExtensionsKt;

import java.util.HashMap;
import java.util.List;

import com.selriro.st.ktln_frag.SearchClickListener;

import androidx.appcompat.widget.PopupMenu;

public final class SearchFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    public static final int DEFAULT_SORT = 0;
    public Button actionButton;
    public PopupMenu popupMenu;
    public ImageView imageView;
    public ChipCloud sortChipCloud, typeChipCloud;
    public TextView sortLabel;
    /**
     * Both lists are filled in onViewCreated and used in parallel: onStart finds an index in
     * languageCodes and reads the name at the same index of languageNames, so the two must match
     * in order and length.
     */
    public List<String> languageNames, languageCodes;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        languageNames = new Countries().getLang(requireContext());
        languageCodes = new Countries().getValue();
        sortLabel = view.findViewById(R.id.button16);
        sortChipCloud = view.findViewById(R.id.chip_clodsw2);
        imageView = view.findViewById(R.id.imageView23);
        typeChipCloud = view.findViewById(R.id.chip_cloudsw2);
        actionButton = view.findViewById(R.id.button48);

        Resources activityResources = requireActivity().getResources();
        String[] order = activityResources != null ? activityResources.getStringArray(R.array.order) : null;
        // The stored value must be a decimal integer string that is a valid index into order, or
        // parseInt or the array access throws. onMenuItemClick only ever stores "0" or "1", which
        // select order[0] and order[1].
        int curSort = Integer.parseInt(ExtensionsKt.getPref(requireActivity(), "order"));
        // Falls back to the first entry when the stored order has no label
        sortLabel.setText(order == null ? null : order[curSort] != null ? order[curSort] : order[0]);

        if (actionButton != null) {
            // Each listener gets this fragment plus a distinct index, from 0 for this button to 3
            // for the language button.
            actionButton.setOnClickListener(new SearchClickListener(0, this));
        }
        findViewCached(R.id.button47).setOnClickListener(new SearchClickListener(1, this));

        sortLabel.setOnClickListener(new SearchClickListener(2, this));

        final TextView languageButton = (TextView) findViewCached(R.id.button17);
        languageButton.setOnClickListener(new SearchClickListener(3, this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }



    /**
     * Raw map from a boxed view id to the View found for it, created lazily by findViewCached.
     */
    public HashMap viewCache = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            // Clearing drops references to the old view hierarchy, so after the view is rebuilt,
            // findViewCached looks ids up again instead of returning destroyed views.
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick (MenuItem item) {
        // Only the two sort items are handled. mn_sort_id stores "0", shows order[0] and sorts by
        // "id". mn_sort_date stores "1", shows order[1] and sorts by "update". A null item or any
        // other id returns false, which leaves the click unconsumed.
        Integer itemId = item != null ? Integer.valueOf(item.getItemId()) : null;
        if (itemId == null || itemId.intValue() != R.id.mn_sort_id) {
            if (itemId == null || itemId.intValue() != R.id.mn_sort_date) {
                return false;
            }
            Log.i("onMenuItemClick", "date");
            FragmentActivity activity = requireActivity();
            ExtensionsKt.setPref(activity, "order", "1");
            TextView textView = this.sortLabel;
            if (textView != null) {
                Context context = requireContext();
                Resources resources = context.getResources();
                String[] array;
                // Label index 1 matches the stored "1", so onViewCreated shows the same text when
                // the view is next built.
                textView.setText((resources == null || (array = resources.getStringArray(R.array.order)) == null) ? null : array[1]);
            }
            viewModel().applySort("update");
            return true;
        }
        Log.i("onMenuItemClick", "id");
        FragmentActivity activity = requireActivity();
        ExtensionsKt.setPref(activity, "order", "0");
        TextView textView = this.sortLabel;
        if (textView != null) {
            Context context = requireContext();
            Resources resources = context.getResources();
            String[] array;
            textView.setText((resources == null || (array = resources.getStringArray(R.array.order)) == null) ? null : array[0]);
        }
        viewModel().applySort("id");
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The language button shows the name of the chosen language code.
        if (languageCodes != null) {
            // indexOf gives -1 when the view model's code is not listed; the label then keeps its
            // current text, and the method still returns early.
            int index = languageCodes.indexOf(viewModel().getCountryCode());
            if (index != -1) ((TextView) findViewCached(R.id.button17)).setText(languageNames.get(index));
            return;
        }
        TextView languageButton = (TextView) findViewCached(R.id.button17);
        if (languageButton != null) {
            languageButton.setText(null);
        }
    }

    /**
     * A ViewModelProvider scoped to the activity returns the same MainViewModel on every call
     * while that activity lives, so the sort and the country code are shared with other fragments
     * of the activity.
     */
    public MainViewModel viewModel() {
        return new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    // Looks up a view in the fragment's root view and caches it by id
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view1 = (View) this.viewCache.get(i);
        if (view1 != null) {
            return view1;
        }
        // With no root view nothing is cached, so a later call retries the lookup.
        View view = getView();
        if (view == null) {
            return null;
        }
        View findViewById = view.findViewById(i);
        // A null result is stored as well, but because a null hit counts as a miss above, a
        // missing id is searched again on every call.
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

}
