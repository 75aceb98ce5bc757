/*
 * Shows the settings screen from R.xml.settings, backed by the "MyPrefs" shared preferences file,
 * and keeps preference titles and summaries in step with stored values. When the view is created
 * it registers for preference changes, fills titles from stored values, device info, the version
 * and permission state, and wires click handlers for back, language and permission requests. Later
 * changes arrive in onSharedPreferenceChanged, which refreshes the affected titles. It shares
 * MainViewModel with the activity: the screen is flagged as open from onCreate until onDetach, and
 * deviceChanged is signalled when "dev_ble" changes.
 */
package com.selriro.st.afrag

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.selriro.st.amodel.FavoritesViewModel
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.getVer
import com.selriro.st.ktln.isAmazfitHave
import com.selriro.st.ktln.isExistMiFit
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.setLocaleReg
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.username

class SettingsFragment : PreferenceFragmentCompat() , SharedPreferences.OnSharedPreferenceChangeListener {
    // Both view models are shared with the activity and built by a SavedStateViewModelFactory
    private val mainViewModel: MainViewModel by createViewModelLazy(MainViewModel::class,
        SettingsViewModelStoreProvider(1, this), factoryProducer = SettingsViewModelFactoryProvider(0, this))
    private val favoritesViewModel: FavoritesViewModel by createViewModelLazy(FavoritesViewModel::class,
        SettingsViewModelStoreProvider(0, this), factoryProducer = SettingsViewModelFactoryProvider(1, this))

    /**
     * Setting the file name before inflating makes every inflated preference read and persist its
     * value in "MyPrefs" instead of the default preferences file.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = "MyPrefs"
       preferenceScreen = preferenceManager.inflateFromResource(requireContext(),
           R.xml.settings, preferenceScreen)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
  // The flag stays true for the whole time the fragment is attached, because onDetach clears it.
  // This first access also resolves the lazy mainViewModel, so onDetach reuses the cached
  // instance.
  mainViewModel.setSettingsOpened(true)
    }
    override fun onDetach() {

        mainViewModel.setSettingsOpened(false)
        super.onDetach()
    }
  /**
   * Called for each change in "MyPrefs" once the listener is registered in onViewCreated; the key
   * picks which preference title is refreshed.
   */
  override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
      // requireContext and requireActivity below throw while the fragment is detached, so changes
      // arriving then are ignored.
      if (!isAdded) {
        return
        }
      Log.i("shared34esName", "preference: "+sharedPreferences?.getString(key,"0")+" key "+key)

      if (key != null) {
          when(key){
              "lang_id"->{
              Log.i("onS3eChanged", "lang_id: ")
              // The new language value is copied to the "code" preference before setLocaleReg runs
              // on the activity. If sharedPreferences is null nothing is copied, but setLocaleReg
              // still runs.
              sharedPreferences?.getString(key, "0")?.let { setPref(requireContext(), "code", it) }
                  val act=requireActivity()
                  act.setLocaleReg()
          }
              "device"->
              {
                  val devname = findPreference<Preference>("device")
                  devname?.title=  requireContext().nameDeviceTitle()
              }
              "dev_ble"->
              {
                  // A new address also refreshes the device title and sets deviceChanged, so
                  // observers of the activity-scoped view model are notified.
                  val devname = findPreference<Preference>("device")
                  devname?.title=  requireContext().nameDeviceTitle()
                  mainViewModel.deviceChanged.value = true
              }
              "useapp"->
              {
                  val devname = findPreference<Preference>("useapp")
                  // The title shows the stored app value itself, read back through getPref.
                  devname?.title=  getPref(requireContext(), "useapp")
              }
          }
      }
  }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("onVieeCreated", ":Start ")
        val sharedpref=preferenceManager.sharedPreferencesName
        // The `!!` throws if the manager has no preferences. onCreatePreferences runs during
        // onCreate, so the "MyPrefs" store is already in place here.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        Log.i("sharedencesName","initView: "+sharedpref )

        val devble: EditTextPreference? = findPreference("dev_ble")
        val permlocate: Preference? = findPreference("location_perm")
        val permstorage: Preference? = findPreference("storage_perm")
      val userid: Preference? = findPreference("uid")
val langid: Preference? = findPreference("lang_id")
val devname: Preference? = findPreference("device")
      val versionPref: Preference? = findPreference("exit")

val backPref: Preference? = findPreference("bck")
        // edtxtble and devble both look up "dev_ble", so they refer to the same preference.
        val edtxtble: EditTextPreference? = findPreference("dev_ble")


     if(devname!=null){devname.title=  requireContext().nameDeviceTitle()}
      if(userid!=null){userid.summary=  requireContext().username()}

        if(userid!=null){userid.title=  com.selriro.st.ktln.userid(requireContext())}
if(langid!=null){langid.summary=  getString(R.string.choose_lang)}
if(langid!=null){langid.title=  getString(R.string.cur_lang)}

        if(edtxtble!=null)
        {
            // "0" is the unset value and is shown as "--:--:--"; any stored address is shown as
            // is (as the summary: setting the text would store it as the address).
            edtxtble.summary = if(getPref(requireContext(), "dev_ble")=="0" )"--:--:--"
            else {
                getPref(requireContext(), "dev_ble")

            }

        }

      // The app choice is offered only when isExistMiFit and isAmazfitHave are both true. A stored
      // value other than "0" then replaces the title, while "0" keeps the title from
      // R.xml.settings.
      if(requireContext().isExistMiFit()&&isAmazfitHave(requireContext()))
      {
          if(getPref(requireContext(), "useapp")!="0") {

              val useapp: Preference? = findPreference("useapp")
              if (useapp != null) {
                  useapp.title = getPref(requireContext(), "useapp")
              }
          }
      }
      else
          {
              // Without the companion apps there is no app to choose
              val useapp: Preference? = findPreference("useapp")
              if (useapp != null) {
                  useapp.isVisible = false
              }
          }

        if(versionPref!=null)
        {
            versionPref.title= "Ver: "+getVer(requireContext())
        }


        val permissionX = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionR = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
        // The storage row reads "Not allowed" only when write and read are both denied. For
        // example, read granted with write denied still shows "Allow".
        if (permissionX != PackageManager.PERMISSION_GRANTED&&permissionR != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if(permstorage!=null) {permstorage.title="Not allowed"
            }
        }
        else
            {
                if(permstorage!=null) {permstorage.title="Allow"
                }
            }
        // Location depends on the fine-location permission alone.
        val permissionL = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        if (permissionL != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if(permlocate!=null) {permlocate.title="Not allowed"
            }
        }
        else
        {
            if(permlocate!=null) {permlocate.title="Allow only while using the app"
            }
        }
        if (devble != null)
        {
            // The edit dialog's empty field shows the six colon-separated pairs as a hint.
            devble.setOnBindEditTextListener { editText ->
                editText.hint = "00:00:00:00:00:00"
            }

        }
  if (langid != null)
        {
            // Returning true consumes the click, so the fragment's tree-click handling and any
            // intent on the preference are skipped.
            langid.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                true
            }
        }
if (backPref != null)
        {
            // The back row acts like the system back action of the host activity.
            backPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {   requireActivity().onBackPressed()
                true }
        }
if (permlocate != null)
        {
            permlocate.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Both permission requests use code 0. The titles above are computed only in
                // onViewCreated, so a new grant shows only after the view is created again.
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
                true }
        }
if (permstorage != null)
        {
            permstorage.onPreferenceClickListener = Preference.OnPreferenceClickListener {        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 0)
                true }
        }
    }
}
