package com.selriro.st.ktln_frag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Loads the next page when the grid is scrolled to its end while the server has more items. */
class ScrollListener(private val fragment: MainFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val model = fragment.viewModel
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1 &&
            model.isLoading.value != true && model.items.size < model.total
        ) fragment.reloadData()
    }
}
