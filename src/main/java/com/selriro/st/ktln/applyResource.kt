/*
 * Updates one part of the install screen from an update result. Author and description fill their
 * text views, and version fills the timer text. A preview loads an image into the logo view. It
 * tries cached sample-face.png first, then cached preview.png, then the item's normal thumbnail.
 * The cached files sit in a folder under cacheDir that pathSaveFile builds from cache.
 */
package com.selriro.st.ktln

import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView

import com.selriro.st.R

import com.selriro.st.mvp.UpdateResult as Resource

import java.io.File

fun InstallFace.applyResource(res: Resource, resSize: Int) {
    if (res is Resource.Preview) {
        // If cache is null, let yields null, and the concatenation then checks the path
        // "null/sample-face.png".
        if (File(
                cacheDir,
                cache?.let { pathSaveFile(this, it) } + "/sample-face.png"
            ).exists()
        ) {
            val imgFile = File(
                cacheDir,
                cache?.let { pathSaveFile(this, it) } + "/sample-face.png"
            ).path
            findViewById<ImageView>(R.id.imFaceLogo)
                .setImageDrawable(null)
            findViewById<ImageView>(R.id.imFaceLogo)
                .setImageBitmap(BitmapFactory.decodeFile(imgFile))
        } else if (File(cacheDir, cache?.let { pathSaveFile(this, it) } + "/preview.png").exists()) {
            val imgFile = File(
                cacheDir,
                cache?.let { pathSaveFile(this, it) } + "/preview.png"
            ).path
            findViewById<ImageView>(R.id.imFaceLogo)
                .setImageDrawable(null)
            findViewById<ImageView>(R.id.imFaceLogo)
                .setImageBitmap(BitmapFactory.decodeFile(imgFile))
        } else if (item?.thumbNormal != null) {
            setImage(
                item!!.thumbNormal,
                findViewById<ImageView>(R.id.imFaceLogo)
            )
        }
    } else if (res is Resource.Author) {
        findViewById<TextView>(R.id.tvFaceDescr2).text = res.text
    } else if (res is Resource.Description) {
        findViewById<TextView>(R.id.tvFaceDescr).text = res.text
    } else if (res is Resource.Version) {
        // Example: text "2.1" and resSize 350 give "ver.2.1 size: 350 kb.".
        textTimer.text = StringBuilder("ver.")
            .append(res.text)
            .append(" size: ")
            .append(resSize)
            .append(" kb.").toString()
    }
}
