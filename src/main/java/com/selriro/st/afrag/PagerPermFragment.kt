/*
 * Picks which permission pages to show from the results of locationService and permGeo, hands them
 * to PermPagerAdapter with this fragment as PermissionCallback, and draws one dot per page. The
 * page listener rebuilds the dots whenever a page is selected. onPermissionAction handles the
 * actions that reach this callback: CUSTOM pops the back stack, LOC_SERV opens the system location
 * settings, and RUN_PERMISION asks for fine and coarse location.
 */
package com.selriro.st.afrag

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.locationService
import com.selriro.st.ktln.permGeo
import com.selriro.st.amodel.MainViewModel

class PagerPermFragment : Fragment(),PermissionCallback {

    /**
     * Set in onViewCreated before updateDots first runs; updateDots reads its size, so calling it
     * earlier throws.
     */
    private lateinit var layouts: IntArray


    companion object{
        const val INITIAL_PAGE = 0
    }


    private val viewModel : MainViewModel by viewModels({requireActivity()}, factoryProducer = {
        SavedStateViewModelFactory(requireActivity().application,requireActivity(),null)
    }
            )

    /**
     * Rebuilds the indicator from scratch: one bullet per page, each coloured
     * colorsActive[currentPage], then the selected one recoloured colorsInactive[currentPage];
     * both colour arrays need an entry for every page index.
     */
    fun updateDots(currentPage: Int) {
        val dots  = arrayOfNulls<TextView>(layouts.size)

        val colorsActive: IntArray = resources.getIntArray(R.array.array_dot_active)
        val colorsInactive: IntArray = resources.getIntArray(R.array.array_dot_inactive)


        // Clearing first stops dots from piling up on each page change.
        requireView().findViewById<LinearLayout>(R.id.layoutDots_perm).removeAllViews()
        for (i in dots.indices) {

            dots[i] = TextView(requireContext())
            dots[i]!!.text = Html.fromHtml("&#8226;")
            dots[i]!!.textSize = 54f
            dots[i]!!.setTextColor(colorsActive[currentPage])

            requireView().findViewById<LinearLayout>(R.id.layoutDots_perm).addView(dots[i])



        }
        // With three pages and currentPage 1, dots 0 and 2 keep colorsActive[1] and dot 1 gets
        // colorsInactive[1]; the emptiness check skips this for an empty layout list.
        if (dots.isNotEmpty()) dots[currentPage]!!.setTextColor(colorsInactive[currentPage])
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    private val pageChangeListener = object : OnPageChangeListener {
       override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            Log.i("onPageSelected", ": $position")
            updateDots(position)

        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    override fun onPermissionAction(type: PermissionType) {
        Log.i("TypePermss", "type: "+ type.name)

        when(type){
            PermissionType.CUSTOM ->{

                findNavController().popBackStack()

            }
            PermissionType.LOC_SERV ->{

                startActivity(Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            PermissionType.RUN_PERMISION ->{
                // Because the request goes through the activity, the result for request code 2 is
                // delivered to the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    2)

            }
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
     // attachToRoot is false because the fragment manager adds the view itself.
     return  inflater.inflate(R.layout.frag_pager_perm, container, false);
    }

    override fun  onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.i("initView234", "initView: ")

        // With location service off, permGeo true gives the two pages frag_perm then
        // frag_perm_serv_loc, and permGeo false gives only frag_perm_serv_loc; with it on, only
        // frag_perm is shown. Each inner branch checks locationService again.
        val layouts = if (!locationService(requireContext())){
            if (permGeo(requireActivity())){
                intArrayOf(R.layout.frag_perm, R.layout.frag_perm_serv_loc)

            }else{
                if (!locationService(requireContext())){
                    intArrayOf(R.layout.frag_perm_serv_loc)

                }else{
                    intArrayOf(R.layout.frag_perm)

                }

            }

        }else{
            if (!locationService(requireContext())){
                intArrayOf(R.layout.frag_perm_serv_loc)
            }else{
                intArrayOf(R.layout.frag_perm)

            }
        }

        this.layouts = layouts



        // This fragment is passed as the PermissionCallback, so it handles the actions the adapter
        // reports through onPermissionAction.
        requireView().findViewById<ViewPager>(R.id.pager_perm).adapter = PermPagerAdapter( requireContext(), layouts, this@PagerPermFragment)
        requireView().findViewById<ViewPager>(R.id.pager_perm).addOnPageChangeListener(pageChangeListener)

        // PermissionButtonAction is given this fragment for the same callback.
        requireView().findViewById<View>(R.id.button64).click (
            PermissionButtonAction(this@PagerPermFragment)
        )

        // Must run after layouts is assigned above, since updateDots sizes the dot array from it.
        updateDots(INITIAL_PAGE)
    }
}
