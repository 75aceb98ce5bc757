/*
 * Runs a first-run device picker: a ViewPager of nine slides, one per watch model, where settling
 * on a slide stores that model's key under the "device" preference, and radio groups on five
 * slides store a sub-model choice. The layouts and devices arrays are paired by index, so one
 * pager position selects both the slide and the stored key. onCreate must fill layouts before the
 * adapter and the dot row read it. The connect button resets a fixed set of preferences, then
 * either opens MainMenu at once or, when one of five model checks passes, only after a
 * confirmation dialog.
 */
package com.selriro.st.ktln

import androidx.appcompat.app.AppCompatActivity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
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

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.selriro.st.R
import com.selriro.st.frag_bs.BottomSheetChooseApp
import com.selriro.st.ktln_alert.MainMenu
import com.google.firebase.analytics.FirebaseAnalytics

import com.selriro.st.BluetoothConnect.MyListener as ClickListener

class WelcomeSlideActivity : AppCompatActivity() {
	private val TAG = "MyViewPagerAdapter"
	private lateinit var viewPager: ViewPager
	private lateinit var dotsLayout: LinearLayout
	private lateinit var mFirebaseAnalytics: FirebaseAnalytics
	
	private lateinit var connect: Button
	private var alertFindDevice: Dialog? = null
	private val DATE_DIALOG_ID = 1
	private var isConnected = false
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
		setContentView(R.layout.activity_welcome_slide)
		// No other call in this activity changes the result, so a caller that started it for a
		// result receives RESULT_CANCELED however the screen is left.
		setResult(Activity.RESULT_CANCELED)
		permStorage(this, supportFragmentManager)
		
		
		
		object : ClickListener {
			override fun click(value: Int) {
				
				Log.i("actionLis23er", "$value")
				if (value == 1) {
					if (alertFindDevice != null) {
						throw NullPointerException()
					}
				}
			}
		}


		viewPager = findViewById(R.id.pager)
		dotsLayout = findViewById(R.id.layoutDots)
		connect = findViewById(R.id.button3)
		
		// Index i pairs with devices[i]: position 0 is slide8 and "gts", position 8 is slide_band5
		// and "mi-band-5". It must be assigned before the adapter and addBottomDots read it, since
		// reading an unset lateinit throws.
		layouts = intArrayOf(R.layout.slide8,
				R.layout.slide7,
				R.layout.slide5,
				R.layout.slide1,
				R.layout.slide2,
				R.layout.slide9,
				R.layout.slide3,
				R.layout.slide6,
				R.layout.slide_band5)
		
		val myViewPagerAdapter = MyViewPagerAdapter()
		viewPager!!.adapter = myViewPagerAdapter
		viewPager!!.addOnPageChangeListener(viewPagerPageChangeListener)
		// ViewPager does not call onPageSelected for the page shown first, so the dots for
		// position 0 are drawn here.
		addBottomDots(0)
		
		// For the same reason the first slide's key, "gts", is stored here, so the preference
		// matches the page visible on launch.
		device = devices!![0]
		setPref(this, "device", device)

		
		
		// Every tap first writes the same baseline: "column" becomes "1" and the other six keys
		// become "0", whichever branch follows.
		connect!!.setOnClickListener(View.OnClickListener {
			setPref(this@WelcomeSlideActivity, "serial", "0")
			setPref(this@WelcomeSlideActivity, "column", "1")
			setPref(this@WelcomeSlideActivity, "dev_ble_name", "0")
			setPref(this@WelcomeSlideActivity, "dev_ble", "0")
			setPref(this@WelcomeSlideActivity, "stratos", "0")
			setPref(this@WelcomeSlideActivity, "show_again_stratos", "0")
			setPref(this@WelcomeSlideActivity, "dial_inst", "0")
			
			// When any of these five checks passes, leaving depends on a dialog for the current
			// device; otherwise MainMenu opens straight away.
			if (isBip(this@WelcomeSlideActivity) || isGTR(this@WelcomeSlideActivity) || isGTS(
							this@WelcomeSlideActivity) || isStratos(this@WelcomeSlideActivity) || isTRex(
							this@WelcomeSlideActivity)
			) {
				// The dialog is raised only when the "app_list" bottom sheet is absent or not
				// visible, so a tap while that sheet shows only resets the preferences.
				val mf = supportFragmentManager.findFragmentByTag("app_list") as BottomSheetChooseApp?
				if (mf == null || !mf.isVisible) {
					showAlertDialog(
							this@WelcomeSlideActivity,
							device!!
					) { aBoolean: Boolean ->
						if (
								aBoolean
						) {
							// Only a true answer continues: preInstalMtu runs before MainMenu
							// starts, and finish() closes this screen. A false answer leaves the
							// user here.
							preInstalMtu(this@WelcomeSlideActivity)
							startActivity(Intent(this@WelcomeSlideActivity,
									MainMenu::class.java))
							finish()
						}
					}
				}
			} else {
				startActivity(Intent(this@WelcomeSlideActivity,
						MainMenu::class.java))
				finish()
			}
		})
	}
	
	
	
	override fun onDestroy() {
		super.onDestroy()
	}
	
	override
	fun onStart() {
		super.onStart()
	}
	
	override
	fun onStop() {
		super.onStop()
	}
	
	var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
		// Runs each time a page settles: it redraws the dots and stores devices[position]. For
		// example, settling on position 6 writes "bip" under "device".
		override fun onPageSelected(position: Int) {
			addBottomDots(position)
			device = devices!![position]
			Log.i("insta2mwe", device!!)
			setPref(this@WelcomeSlideActivity, "device", device!!)
		}
		
		override fun onPageScrollStateChanged(state: Int) {}
	}
	
	/**
	 * Rebuilds the row from scratch with one bullet per layout. Both colour arrays are indexed by
	 * the current page, so each needs at least as many entries as layouts. For currentPage 2,
	 * eight bullets take colorsActive[2] and the third takes colorsInactive[2].
	 */
	private fun addBottomDots(currentPage: Int) {
		val dots = arrayOfNulls<TextView>(layouts!!.size)
		val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)
		val colorsActive = resources.getIntArray(R.array.array_dot_active)
		dotsLayout!!.removeAllViews()
		for (i in dots!!.indices) {
			dots[i] = TextView(this)
			dots[i]!!.text = Html.fromHtml("&#8226;")
			dots[i]!!.textSize = 54.toFloat()
			dots[i]!!.setTextColor(colorsActive!![currentPage])
			dotsLayout!!.addView(dots[i])
		}
		// The guard only covers an empty layouts array; currentPage must still be below its size.
		if (dots!!.isNotEmpty()) dots[currentPage]!!.setTextColor(colorsInactive!![currentPage])
	}
	
	/**
	 * Assigned only from devices entries, first in onCreate, before any click handler can read it.
	 */
	private lateinit var device: String
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * turned into false.
	 */
	private fun isPackageExisted(targetPackage: String): Boolean {
		val pm = packageManager
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA
			)
		} catch (e: PackageManager.NameNotFoundException) {
			return false
		}
		
		return true
	}
	
	/**
	 * Same length and order as layouts. onPageSelected indexes this array with the pager position,
	 * so a slide without a matching key here would throw ArrayIndexOutOfBoundsException.
	 */
	private val devices = arrayOf(
			"gts",
			"gtr",
			"verge-lite",
			"verge",
			"stratos",
			"t-rex",
			"bip",
			"mi-band-4",
			"mi-band-5"
	)
	
	
	private lateinit var layouts: IntArray
	
	/**
	 * Each page's inflated View is itself the key object returned by instantiateItem, which is why
	 * isViewFromObject compares by identity and destroyItem casts back to View.
	 */
	inner class MyViewPagerAdapter : PagerAdapter(), DatePickerDialog.OnDateSetListener {
		
		private var layoutInflater: LayoutInflater? = null
		private var nextIcon: Drawable? = null
		
		private var year: Int = 0
		private var month: Int = 0
		private var day: Int = 0
		
		override fun destroyItem(
				container: ViewGroup,
				position: Int,
				`object`: Any
		) {
			container.removeView(`object` as View)
		}
		
		override fun getCount(): Int {
			return layouts!!.size
		}
		
		override fun instantiateItem(
				container: ViewGroup,
				position: Int
		): Any {
			layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			// attachToRoot is false because the page is added to the container explicitly below,
			// as PagerAdapter expects instantiateItem to do.
			val view = layoutInflater!!.inflate(layouts!![position],
					container, false)
			Log.i("sdddd", "instantiateItem: $position")
			// Only positions 8, 6, 4, 0 and 1 get radio listeners; other slides are just inflated.
			// Listeners are attached again every time a page is re-created.
			when (position) {
				// Each time this slide is built, "band5" is reset to "0" and both buttons are
				// cleared, so the stored value matches the unchecked group.
				8 -> {
					view.findViewById<RadioButton>(R.id.radioButto3).isChecked = false
					view.findViewById<RadioButton>(R.id.radioButtoe).isChecked = false
					setPref(this@WelcomeSlideActivity, "band5", "0")
					view.findViewById<RadioGroup>(R.id.rdgtr).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
						when (checkedId) {
							R.id.radioButto3 -> {
								Log.i("band5", "radioBtBip: ")
								setPref(this@WelcomeSlideActivity, "band5", "0")
							}
							R.id.radioButtoe -> {
								Log.i("band5", "radioBtBipS: ")
								setPref(this@WelcomeSlideActivity, "band5", "1")
							}
						}
					}
				}
				6 -> {
					// Two buttons are cleared here, and nothing is written to "bip" until the user
					// taps one of the three handled ids.
					view.findViewById<RadioButton>(R.id.radioBtBip).isChecked = false
					view.findViewById<RadioButton>(R.id.radioBtBipS).isChecked = false
					view.findViewById<RadioGroup>(R.id.radiobips).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
						when (checkedId) {
							R.id.radioBtBip -> {
								Log.i("radioButton", "radioBtBip: ")
								setPref(this@WelcomeSlideActivity, "bip", "Bip")
							}
							R.id.radioBtBipS -> {
								Log.i("radioButton", "radioBtBipS: ")
								setPref(this@WelcomeSlideActivity, "bip", "Bip_S")
							}
							R.id.radioBtBipU -> {
								Log.i("radioButton", "radioBtBipS: ")
								setPref(this@WelcomeSlideActivity, "bip", "Bip_U")
							}
							else -> {
							}
						}
					}
				}
				4 -> {
					// This slide resets nothing; "stratos" keeps the "0" from the connect handler
					// or its last value until a button is tapped.
					view.findViewById<RadioGroup>(R.id.radiostrat).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
						when (checkedId) {
							R.id.radioBtpace -> {
								Log.i("radioButton", "radioButton: ")
								setPref(this@WelcomeSlideActivity, "stratos", "Pace")
							}
							R.id.radioBtStrat -> {
								Log.i("radioButton", "radioButton2: ")
								setPref(this@WelcomeSlideActivity, "stratos", "Stratos")
							}
							R.id.radioBtStrat3 -> {
								// "3" is the value the hotspot installers read as Stratos 3.
								Log.i("radioButton", "radioButton2: ")
								setPref(this@WelcomeSlideActivity, "stratos", "3")
							}
						}
					}
				}
				0 -> {
					//Slide GTS
					view.findViewById<RadioGroup>(R.id.radiogts).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
						when (checkedId) {
							R.id.radioBtGts3 -> {
								android.util.Log.i(" ", "radioButton2: ")
								setPref(this@WelcomeSlideActivity, "gts", "GTS_2_mini")
							}
							
							R.id.radioBtGts2 -> {
								android.util.Log.i("radioButton", "radioButton2: ")
								setPref(this@WelcomeSlideActivity, "gts", "GTS_2")
							}
							R.id.radioBtgts -> {
								//gts
								android.util.Log.i("radioButton", "radioButton: ")
								setPref(this@WelcomeSlideActivity, "gts", "GTS")
								// This lookup goes through the activity rather than this page's
								// view, so it searches every attached page for radioButton9.
								findViewById<RadioButton>(R.id.radioButton9).isChecked = true
							}
						}
					}
				}
				1 -> {
					//Slide GTR
					view.findViewById<RadioGroup>(R.id.rdgtr).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
						when (checkedId) {
							R.id.radioButton10 -> {
								android.util.Log.i("radioButton", "radioButton2: ")
								setPref(this@WelcomeSlideActivity, "gtr", "42mm")
							}
							R.id.radioButton18 -> {
								android.util.Log.i("radioButton", "radioButton2: ")
								setPref(this@WelcomeSlideActivity, "gtr", "GTR_2")
							}
							R.id.radioButton9 -> {
								android.util.Log.i("radioButton", "radioButton: ")
								setPref(this@WelcomeSlideActivity, "gtr", "47mm")
								findViewById<RadioButton>(R.id.radioButton9).isChecked = true
							}
						}
					}
				}
			}
			
			container.addView(view)
			return view
		}
		
		override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
			// The three values are logged run together with no separator, and the month arrives
			// zero-based as DatePicker reports it.
			Log.i("onDateSetee", "onDateSet: $year$month$dayOfMonth")
		}
		
		override fun getItemPosition(`object`: Any): Int {
			// POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
			// so pages are destroyed and instantiated again.
			return POSITION_NONE
		}
		
		override fun isViewFromObject(view: View, `object`: Any): Boolean {
			return view === `object`
		}
		
	}
	
	companion object {
		/**
		 * Built once, when the companion is first initialized, from the external storage root plus
		 * "/ThumbsWF/".
		 */
		private val pthImages = Environment.getExternalStorageDirectory().toString() + "/ThumbsWF/"
	}
}
