package com.d.jigsaw.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * From Android 10 on, a picture is added to the shared pictures collection without any permission.
 */
private val storageNeedsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

fun hasStoragePermissions(context: Context): Boolean = !storageNeedsPermission ||
    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

fun requestStoragePermission(activity: Activity, requestCode: Int) =
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)

fun isStoragePermissionsGranted(requestCode: Int, grantResults: IntArray): Boolean =
    grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
