/*
 * Gives one Context string key/value storage in a private SharedPreferences file named "MyPrefs",
 * installed-package lookups, the app's version text and UI locale switching. Each of
 * getPreference, setPreference and clearPrefs opens that file by name on every call, so values
 * written through one PrefHelper are read back by any other. A missing key reads as "0", and
 * callers treat "0" as "not set". The locale methods change the Resources configuration of the
 * wrapped Context, and setLocale also starts MenuActivity, so the Context it gets must be able to
 * start activities.
 */
package com.selriro.st;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class PrefHelper {

	private Context activity;

	public PrefHelper(Context a) {
		activity = a;
	}

	public String getPreference(String key) {
		final String PREFERENCES_NAME = "MyPrefs";
		SharedPreferences mSettings = activity.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Absent keys give "0". StartActivity compares uid and device against "0", and
		// SearchFragment parses order with it, so "0" is the first order label.
		String result = mSettings.getString(key, "0");
		return result;
	}

	public void setPreference(String key, String value) {
		final String PREFERENCES_NAME = "MyPrefs";
		SharedPreferences mSettings = activity.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(key, value);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// getPreference right after this already sees the new value.
		editor.apply();

	}

	public void clearPrefs() {
		final String PREFERENCES_NAME = "MyPrefs";
		SharedPreferences mSettings = activity.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		// Removes every key, including uid, so the next startup reads uid as "0" again.
		editor.clear();
		editor.apply();
	}
	
	public boolean isPackageExisted(String targetPackage){
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = activity.getPackageManager();
		// Flag 0 asks for the plain list. The loop below needs an exact, case-sensitive match of
		// the whole package name.
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
		    if(packageInfo.packageName.equals(targetPackage))
		       return true;
		}
		return false;
		}


	/**
	 * Checks one fixed package name through isPackageExisted.
	 */
	public boolean isExistMiFit(){
		String packageName = "com.xiaomi.hm.health";
		return isPackageExisted(packageName);
	}

	public String getVer(){
		String ver = "";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// With versionName "2.3" and versionCode 41 this gives "2.3.41". If the lookup throws,
			// the empty string set above is returned.
			ver = pInfo.versionName + "." + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}

	public void setLocale(String lang){

		Log.i("setLocale87", "setLocale: " + lang);
		Locale locale = new Locale(lang);
		Log.i("setLocale87", "setLocale: " + locale);
		Resources resources = activity.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		android.content.res.Configuration configuration = resources.getConfiguration();

		// Newer platforms go through setLocale, and older ones assign the public locale field.
		// Both are then applied by updateConfiguration.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			configuration.setLocale(locale);
		}else {
			configuration.locale=locale;}
		resources.updateConfiguration(configuration,displayMetrics);

		// Starts MenuActivity so that its screens are inflated in the new language. The current
		// screen is not recreated here.
		Intent refresh = new Intent(activity, MenuActivity.class);
		activity.startActivity(refresh);
	}


	public void setLocaleSilent(){
		String lang = getPreference("code");
		// Skips when no code was saved, since "0" is the default, and leaves the current locale in
		// place. Unlike setLocale, it starts no activity.
		if (!lang.equals("0")) {
			Log.i("setLoca237", "setLocale: " + lang);
			Locale locale = new Locale(lang);
			Log.i("setLocale87", "setLocale: " + locale);
			Resources resources = activity.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			android.content.res.Configuration configuration = resources.getConfiguration();
			configuration.locale = locale;
			resources.updateConfiguration(configuration, displayMetrics);
		}
	}
	
	public void changeLang(int i) {
	}
}
