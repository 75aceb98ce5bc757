package com.selriro.st

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.location.LocationManagerCompat
import java.io.File

// Location, settings and file helpers of MainActivity's channels. Location permission requests
// answer in onRequestPermissionsResult under request code 2.

private fun granted(ctx: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED

fun checkLocationPermission(ctx: Context): Boolean = granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)

/** From Android 12 the user may grant approximate location only. */
fun checkLocationPermissionS(ctx: Context): Boolean =
    checkLocationPermission(ctx) || granted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)

fun requestLocationPermission(activity: Activity) =
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)

/** From Android 12 fine location must be asked for together with coarse location. */
fun requestLocationPermissionS(activity: Activity) = ActivityCompat.requestPermissions(activity,
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 2)

fun isLocationEnabled(ctx: Context): Boolean =
    LocationManagerCompat.isLocationEnabled(ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

/** The location service's status: 1 on, 0 off. */
fun locationServiceStatus(ctx: Context): Int = if (isLocationEnabled(ctx)) 1 else 0

fun openAppSettings(activity: Activity) = activity.startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))

/** Opens the file in another app through the app's FileProvider. */
fun openFile(activity: Activity, file: File) = activity.startActivity(Intent(Intent.ACTION_VIEW)
    .setDataAndType(FileProvider.getUriForFile(activity, "com.selriro.st.provider", file), "*/*")
    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
