/*
 * A RecyclerView adapter that lists DocumentFile folders by name and passes the tapped folder to
 * onPick. FavoritesObserver reacts to a Boolean LiveData by rescanning the fragment's folders
 * through checkFiles. The rescan happens only while the fragment has a view.
 */
package com.selriro.st.afrag

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.inflate

/** The granted folders, a row each with the folder's name; a tap picks the folder. */
class FavoriteAdapter(val activity: Activity, val folders: ArrayList<DocumentFile>, val onPick: (DocumentFile) -> Unit) :
    RecyclerView.Adapter<FavoriteAdapter.ViewHolder>() {

    /**
     * The holder's root view is the TextView itself, so row_folder must inflate to a TextView or
     * the cast in onCreateViewHolder throws.
     */
    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun getItemCount(): Int = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.row_folder, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folder = folders[position]
        holder.name.text = folder.name
        // Rebinding replaces the click handler, so a recycled row picks the folder it now shows.
        holder.name.click { onPick(folder) }
    }
}

/** favoritesUpdate: the granted folders are scanned again. */
class FavoritesObserver(private val fragment: FavFragHorizomntal) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Both true and false trigger the rescan, and nothing happens once the fragment's view is
        // gone.
        if (fragment.view != null) fragment.checkFiles()
    }
}
