/*
 * Runs a swipeable welcome screen where each ViewPager page shows one watch model and the selected
 * page index picks the matching entry of devices, which is saved as the "device" preference. Some
 * slides carry radio groups whose listeners save a sub-model under their own preference key. The
 * button turns the chosen key into a Device on the activity-scoped MainViewModel and switches its
 * screen to Folders. onCreateView must bind the views before onViewCreated fills layouts, because
 * updateDots and SlideAdapter read both _binding and layouts.
 */
package com.selriro.st.afrag

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selriro.st.databinding.ActivityWelcomeSlideBinding
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.ktln.Device
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.setPref

class WelcomeFragment : Fragment() {
    companion object {
        const val INITIAL_PAGE = 0
    }

    /**
     * Scoped to the activity's ViewModelStore, so this fragment shares one MainViewModel instance
     * with the activity and with any fragment that uses the same store; the factory gets no
     * default arguments.
     */
    private val viewModel: MainViewModel by createViewModelLazy(
        MainViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) }
    )
    /**
     * Index-aligned with devices: the slide at position i belongs to devices[i]. Being lateinit,
     * it throws if updateDots or the adapter reads it before onViewCreated assigns it.
     */
    lateinit var layouts: IntArray
    /**
     * Assigned only in onCreateView, and only after all five child views were found.
     */
    lateinit var _binding: ActivityWelcomeSlideBinding
    /**
     * Holds the devices entry for the current page, and it is written to the "device" preference
     * every time it changes.
     */
    lateinit var device: String
    /**
     * Nine entries, one per slide in layouts; onPageSelected indexes this with the pager position,
     * so both arrays must keep the same length and order.
     */
    val devices = arrayOf(
        "gts", "gtr", "verge-lite",
        "verge", "stratos", "t-rex", "bip",
        "mi-band-4", "mi-band-5"
    )

    val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Swiping to position 6, for example, redraws the dots for page 6 and stores "bip" as the
        // "device" preference.
        override fun onPageSelected(position: Int) {
            updateDots(position)
            device = devices[position]
            Log.i("insta2mwe", device)
            setPref(requireContext(), "device", device)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Binds views by hand. missingId is moved forward before each lookup, so when a lookup returns
     * null it names the first absent view. The root is cast to ConstraintLayout, so any other root
     * type throws ClassCastException.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.activity_welcome_slide, container, false)
        // Bind the required child views; the first missing one is reported by its resource name
        var missingId = R.id.button3
        val button3 = view.findViewById<Button>(R.id.button3)
        if (button3 != null) {
            missingId = R.id.guideline
            val guideline = view.findViewById<Guideline>(R.id.guideline)
            if (guideline != null) {
                missingId = R.id.layoutDots
                val layoutDots = view.findViewById<LinearLayout>(R.id.layoutDots)
                if (layoutDots != null) {
                    missingId = R.id.pager
                    val pager = view.findViewById<ViewPager>(R.id.pager)
                    if (pager != null) {
                        missingId = R.id.textView7
                        val textView7 = view.findViewById<TextView>(R.id.textView7)
                        if (textView7 != null) {
                            val root = view as ConstraintLayout
                            _binding = ActivityWelcomeSlideBinding(
                                root,
                                button3,
                                guideline,
                                layoutDots,
                                pager,
                                textView7
                            )
                            return root
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Slide order decides the device per page: slide8 at position 0 pairs with "gts", slide7
        // at position 1 with "gtr", and slide_band5 at position 8 with "mi-band-5".
        layouts = intArrayOf(
            R.layout.slide8,
            R.layout.slide7,
            R.layout.slide5,
            R.layout.slide1,
            R.layout.slide2,
            R.layout.slide9,
            R.layout.slide3,
            R.layout.slide6,
            R.layout.slide_band5
        )
        val adapter = SlideAdapter()
        _binding.pager.setAdapter(adapter)
        // The listener does not fire for the page shown at start, so the dots and the preference
        // for that page are set by hand on the next lines.
        _binding.pager.addOnPageChangeListener(pageChangeListener)
        updateDots(INITIAL_PAGE)
        // devices[0] lines up with the shown page only while INITIAL_PAGE is 0.
        device = devices[0]
        setPref(requireContext(), "device", device)
        _binding.button3?.click() {
            // Inside run, a bare device would refer to the view model's member, so the fragment's
            // String is qualified with this@WelcomeFragment.
            viewModel.run {
                device.value = Device.from(
                    this@WelcomeFragment.device,
                    requireContext()
                )
                // Set after device.value, so by the time the screen changes the chosen Device is
                // already in the view model.
                currentScreen.value = Screen.Folders
            }
        }
    }

    /**
     * type picks the slide: 0 for the position-0 slide, writing "gts", and 1 for the position-1
     * slide, writing "gtr". view is that slide's root and is used to look up radioButton9.
     */
    class WatchSelectListener(
        private val type: Int,
        private val fragment: WelcomeFragment,
        private val view: View
    ) : RadioGroup.OnCheckedChangeListener {
        /**
         * If type or checkedId matches no branch, nothing is written.
         */
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (type) {
                0 -> when (checkedId) {
                    R.id.radioBtGts2 -> {
                        //Set pref
                        Log.i("radioButton", "radioButton2: ")
                        setPref(fragment.requireContext(), "gts", "GTS_2")
                    }
                    R.id.radioBtGts3 -> {
                        //Set pref
                        Log.i(" ", "radioButton2: ")
                        setPref(fragment.requireContext(), "gts", "GTS_2_mini")
                    }
                    R.id.radioBtgts -> {
                        //Set pref
                        Log.i("radioButton", "radioButton: ")
                        setPref(fragment.requireContext(), "gts", "GTS")
                        // Through !!, this branch needs radioButton9 to be in the slide's view
                        // tree, or it throws NullPointerException.
                        view.findViewById<RadioButton>(R.id.radioButton9)!!.isChecked = true
                    }
                }
                1 -> when (checkedId) {
                    R.id.radioButton10 -> {
                        //Set pref
                        Log.i("radioButton", "radioButton2: ")
                        setPref(fragment.requireContext(), "gtr", "42mm")
                    }
                    R.id.radioButton18 -> {
                        //Set pref
                        Log.i("radioButton", "radioButton2: ")
                        setPref(fragment.requireContext(), "gtr", "GTR_2")
                    }
                    R.id.radioButton9 -> {
                        //Set pref
                        Log.i("radioButton", "radioButton: ")
                        setPref(fragment.requireContext(), "gtr", "47mm")
                        view.findViewById<RadioButton>(R.id.radioButton9)!!.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * type picks the slide and preference key: 0 is position 4 ("stratos"), 1 is position 6
     * ("bip") and 2 is position 8 ("band5"). Every value is stored as a String.
     */
    class DeviceSelectListener(
        private val type: Int,
        private val fragment: WelcomeFragment
    ) : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (type) {
                0 -> when (checkedId) {
                    R.id.radioBtpace -> {
                        //Set pref
                        Log.i("radioButton", "radioButton: ")
                        setPref(fragment.requireContext(), "stratos", "Pace")
                    }
                    R.id.radioBtStrat -> {
                        //Set pref
                        Log.i("radioButton", "radioButton2: ")
                        setPref(fragment.requireContext(), "stratos", "Stratos")
                    }
                    R.id.radioBtStrat3 -> {
                        Log.i("radioButton", "radioButton2: ")
                        // "3" is the value the hotspot installers read as Stratos 3.
                        setPref(fragment.requireContext(), "stratos", "3")
                    }
                }
                1 -> when (checkedId) {
                    R.id.radioBtBip -> {
                        //Set pref
                        Log.i("radioButton", "radioBtBip: ")
                        setPref(fragment.requireContext(), "bip", "Bip")
                    }
                    R.id.radioBtBipS -> {
                        //Set pref
                        Log.i("radioButton", "radioBtBipS: ")
                        setPref(fragment.requireContext(), "bip", "Bip_S")
                    }
                    R.id.radioBtBipU -> {
                        //Set pref
                        Log.i("radioButton", "radioBtBipS: ")
                        setPref(fragment.requireContext(), "bip", "Bip_U")
                    }
                }
                2 -> when (checkedId) {
                    R.id.radioButto3 -> {
                        //Set pref
                        Log.i("band5", "radioBtBip: ")
                        // The band5 choice is kept as "0" or "1", the same "0" that
                        // instantiateItem writes whenever that slide is inflated.
                        setPref(fragment.requireContext(), "band5", "0")
                    }
                    R.id.radioButtoe -> {
                        //Set pref
                        Log.i("band5", "radioBtBipS: ")
                        setPref(fragment.requireContext(), "band5", "1")
                    }
                }
            }
        }

    }

    /**
     * Removes all dots and rebuilds one TextView per slide on each call. Both color arrays are
     * indexed by currentPage, so they need at least layouts.size entries. On page 3, for example,
     * every dot gets colorsActive[3] and then dot 3 is recolored with colorsInactive[3].
     */
    fun updateDots(currentPage: Int) {
        val dots = arrayOfNulls<TextView>(layouts.size)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)
        val colorsActive = resources.getIntArray(R.array.array_dot_active)
        _binding.layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(requireContext())
            dots[i]?.text = Html.fromHtml("&#8226;")
            dots[i]?.textSize = 54f
            dots[i]?.setTextColor(colorsActive[currentPage])
            _binding.layoutDots.addView(dots[i])
        }
        // With no slides, dots is empty and indexing it is skipped.
        if (dots.isNotEmpty()) dots[currentPage]?.setTextColor(colorsInactive[currentPage])
    }

    /**
     * An inner class, so it can read layouts and the fragment's context and pass the fragment to
     * the listeners.
     */
    inner class SlideAdapter : PagerAdapter(), DatePickerDialog.OnDateSetListener {
        private var inflater: LayoutInflater? = null
        override fun getCount(): Int {
            return layouts.size
        }

        /**
         * The key object for each page is the inflated view that instantiateItem returns, so an
         * identity check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Runs each time the pager builds a page, including rebuilds after destroyItem, so
         * listeners and resets are applied again every time. Only positions 0, 1, 4, 6 and 8 get a
         * listener.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without attaching, because the view is added to the container by hand just
            // before it is returned.
            val view = inflater!!.inflate(layouts[position], container, false)
            Log.i("sdddd", "instantiateItem: $position")
            when (position) {
                0 -> {
                    (view.findViewById(R.id.radiogts) as RadioGroup)
                        .setOnCheckedChangeListener(
                            WatchSelectListener(
                                0,
                                this@WelcomeFragment, view
                            )
                        )
                }
                1 -> {
                    (view.findViewById(R.id.rdgtr) as RadioGroup)
                        .setOnCheckedChangeListener(
                            WatchSelectListener(
                                1,
                                this@WelcomeFragment, view
                            )
                        )
                }
                4 -> {
                    (view.findViewById(R.id.radiostrat) as RadioGroup)
                        .setOnCheckedChangeListener(
                            DeviceSelectListener(
                                0,
                                this@WelcomeFragment
                            )
                        )

                }
                // Both Bip buttons are cleared before the listener is attached, so clearing them
                // fires no preference write, and the stored "bip" value is left as it was.
                6 -> {
                    view.findViewById<RadioButton>(R.id.radioBtBip).isChecked =
                        false
                    view.findViewById<RadioButton>(R.id.radioBtBipS).isChecked =
                        false
                    (view.findViewById(R.id.radiobips) as RadioGroup)
                        .setOnCheckedChangeListener(
                            DeviceSelectListener(
                                1,
                                this@WelcomeFragment
                            )
                        )

                }
                // Every time this slide is inflated, both buttons start unchecked and "band5" is
                // reset to "0". The listener is attached only after that, so unchecking does not
                // trigger it.
                8 -> {
                    view.findViewById<RadioButton>(R.id.radioButto3).isChecked =
                        false
                    view.findViewById<RadioButton>(R.id.radioButtoe).isChecked =
                        false
                    setPref(requireContext(), "band5", "0")
                    (view.findViewById(R.id.rdgtr) as RadioGroup)
                        .setOnCheckedChangeListener(
                            DeviceSelectListener(
                                2,
                                this@WelcomeFragment
                            )
                        )
                }
            }
            container.addView(view)

            return view
        }

        /**
         * Detaching the page view is enough here; if the page is needed again, instantiateItem
         * inflates and wires it anew.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }

        override fun getItemPosition(`object`: Any): Int {
            // Makes the pager recreate every page when notifyDataSetChanged is called
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Only logs the date. year, month and dayOfMonth are joined with no separator, and
         * DatePickerDialog gives a zero-based month, so month 0 and day 15 appear as "015" after
         * the year.
         */
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            Log.i("onDateSetee", "onDateSet: $year$month$dayOfMonth")
        }

    }
}
