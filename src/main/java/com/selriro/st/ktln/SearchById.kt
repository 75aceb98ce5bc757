package com.selriro.st.ktln

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.utilities.FaceItem
import okhttp3.OkHttpClient
import okhttp3.Request

/** The faces of this device whose id is [id] (the catalogue's search), null when the request fails. */
fun String.getFacesSBID(id: String, compat: String): FaceItem? = try {
    val url = "https://catalog.example/api/get?device=$this&search=${java.net.URLEncoder.encode(id, "UTF-8")}$compat"
    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
        Gson().fromJson(it.body?.string(), FaceItem::class.java)
    }
} catch (e: Exception) {
    null
}

/** Shows the faces found by id in the catalogue grid in place of the feed. */
fun Context.findFriend(face: FaceItem) {
    val model = ViewModelProvider(this as ComponentActivity)[MainViewModel::class.java]
    ContextCompat.getMainExecutor(this).execute {
        model.items.clear()
        face.items?.let { model.items.addAll(it) }
        model.total = model.items.size
        model.offset = model.items.size
        model.face.value = face
        model.loadedItems.value = model.items
    }
}

/** The search-by-id panel's lookup: the faces with that id for the chosen device, shown in the grid. */
fun searchNumber(fragment: Fragment, id: String) {
    val ctx = fragment.requireContext()
    device(ctx).getFacesSBID(id, compatable(ctx))?.let { ctx.findFriend(it) }
}
