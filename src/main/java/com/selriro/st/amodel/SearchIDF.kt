/*
 * A search screen that shares the activity's MainViewModel. Its image switches the screen state to
 * Search(false). Its button checks the length of the typed number and hands it to searchNumber on
 * an IO coroutine; an empty or over-long entry shows "Empty value" instead.
 */
package com.selriro.st.amodel

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import com.selriro.st.R
import com.selriro.st.ktln.setLocaleNotRefresh
import com.selriro.st.ktln.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.selriro.st.ktln.searchNumber
import com.selriro.st.ktln.ScreenState

class SearchIDF : Fragment() {

    /**
     * Scoped to the activity's viewModelStore, so every fragment of that activity using the same
     * class gets this one instance. Being lazy, it is created on first access, when
     * requireActivity() can succeed.
     */
    private val viewModelLazy: Lazy<MainViewModel> = createViewModelLazy(
        MainViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) }
    )

    override fun onAttach(context: Context) {

        setLocaleNotRefresh(context) // передать контекст в локализатор
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_i_d, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.i("on3wCreated23", "werwerw2222")

        requireView().findViewById<ImageView>(R.id.imageView50).setOnClickListener(object : View.OnClickListener {
            override fun onClick(viewUpdate: View?) {
                // This is the first use of getViewModel in this fragment, so the first tap is what
                // creates the shared view model if nothing else has.
                getViewModel().setScreenState(ScreenState.Search(false))
            }
        })

        //Поиск данных
        requireView().findViewById<Button>(R.id.bt_id_find).setOnClickListener(object : View.OnClickListener {
            override fun onClick(viewUpdate: View?) {

                // The text is read at click time, not when the listener is set up, and it is not
                // trimmed.
                var res: String = requireView().findViewById<EditText>(R.id.editTextNumber).text.toString()
                Log.i("editText2ber", "res ${res}")

                // Accepts lengths 1 to 11. "12345678901" (11 characters) passes, while "" or a
                // 12-character entry shows the message.
                if (res.length > 0 && res.length<12) { // Валидация
                    // Runs on lifecycleScope, so the search is cancelled if the fragment is
                    // destroyed first; searchNumber receives the fragment itself.
                    this@SearchIDF.lifecycleScope.launch(Dispatchers.IO) { // Загрузка
                        searchNumber(this@SearchIDF, res)
                    }
                } else requireActivity().show("Empty value")
            }
        })
    }

    /**
     * Reading value builds the view model on the first call, so this is only valid while the
     * fragment is attached.
     */
    private fun getViewModel(): MainViewModel {
        return viewModelLazy.value
    }
}
