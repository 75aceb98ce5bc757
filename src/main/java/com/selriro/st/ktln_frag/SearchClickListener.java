package com.selriro.st.ktln_frag;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.selriro.st.R;
import com.selriro.st.amodel_bottom.SearchListenersKt;
import com.selriro.st.ktln.ExtensionsKt;

/**
 * Clicks of SearchFragment's buttons, told apart by index (0 button48 closes the panel, 1 button47
 * resets sort and filters, 2 the sort label button16, 3 the language button17). The sort label opens
 * the sort menu, whose choice SearchFragment.onMenuItemClick handles.
 */
public final class SearchClickListener implements View.OnClickListener {
    private final int index;
    private final SearchFragment fragment;

    public SearchClickListener(int index, SearchFragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (index == 0) {
            fragment.viewModel().toggleSearch();
        } else if (index == 1) {
            ExtensionsKt.setPref(fragment.requireContext(), "order", "0");
            fragment.sortLabel.setText(fragment.getResources().getStringArray(R.array.order)[0]);
            ((TextView) fragment.findViewCached(R.id.button17)).setText(null);
            fragment.viewModel().resetFilters();
        } else if (index == 2) {
            fragment.popupMenu = new PopupMenu(fragment.requireContext(), view);
            fragment.popupMenu.inflate(R.menu.menu_sort);
            fragment.popupMenu.setOnMenuItemClickListener(fragment);
            fragment.popupMenu.show();
        } else {
            SearchListenersKt.showLanguages(fragment, (TextView) view);
        }
    }
}
