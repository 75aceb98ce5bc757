/*
 * Shows a screen where a number is typed and searched for. The button listener checks the input,
 * runs the device lookup on the IO dispatcher inside the fragment's own coroutine scope, and
 * passes a found result to findFriend on the main thread. Views are fetched through a cache that
 * onDestroyView empties, while the Job behind every search is cancelled in onDestroy.
 */
package com.selriro.st.ktln_frag

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.selriro.st.R
import com.selriro.st.ktln.compatable
import com.selriro.st.ktln.device
import com.selriro.st.ktln.findFriend
import com.selriro.st.ktln.getFacesSBID
import com.selriro.st.ktln.setLocaleNotRefresh
import com.selriro.st.ktln.show
import com.selriro.st.utilities.FaceItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

class SearchIDF : Fragment(), CoroutineScope {
    /**
     * Parent of every search launched from this scope, so cancelling it in onDestroy cancels them
     * all.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main + job
/**
 * Maps a view id to its looked-up view, and is created on the first lookup.
 */
private var viewCache : HashMap<Int, View?>? = null
    override  fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_i_d, container, false)
    }

    
    
 override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i("on3wCreated23","werwerw2222")
        context?.getString(R.string.search_by_id)?.let { requireActivity().title = it }
     (findCachedView(R.id.bt_id_find) as Button).setOnClickListener {
         val editText = findCachedView(R.id.editTextNumber) as EditText
         val res = editText.text.toString()
         Log.i("editText2ber", "res $res")
         // Input needs 1 to 11 characters: "12345" is searched, while an empty or 12-character
         // entry goes to the else branch.
         if(res.isNotEmpty() && res.length < 12){
             launch(Dispatchers.IO) {
                 val compatable = compatable(requireContext())
                 // Without a compatible device there is nothing to search for
                 val foundFaces: FaceItem? = if (compatable != null) {
                     device(requireContext()).getFacesSBID(res, compatable)
                 } else {
                     null
                 }
                 Log.i("loawle", "res ${foundFaces?.pagination?.total}")
                 // A null result, from a failed lookup or no compatible device, is dropped without
                 // any message. The result is handed over on the main thread, which a search
                 // cancelled in onDestroy (the screen gone meanwhile) never reaches.
                 if (foundFaces != null){
                     withContext(Dispatchers.Main) { requireContext().findFriend(foundFaces) }
                 }
             }
         }else{
         // The same message is shown for input that is too long.
         requireActivity().show("Empty value")
         }

     }
    }
    override fun onAttach( context: Context) {
        
        // Applies the locale to the context before the fragment's own attach work runs.
        setLocaleNotRefresh(context)
        super.onAttach(context)
    }


    /**
     * Returns the cached view, or finds it under the root view and caches it. An id with no match
     * is stored as null and is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view ==  null) {
            // With no view (before onCreateView or after onDestroyView), this returns null and
            // caches nothing.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy, so a recreated view is looked up afresh instead
        // of being served old entries.
        viewCache?.clear()
    }
    override fun onDestroy() {
        coroutineContext.cancel()
        super.onDestroy()
    }
    
}
