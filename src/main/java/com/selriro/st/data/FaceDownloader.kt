package com.selriro.st.data

import java.net.URL

object FaceDownloader {
    fun download(url: String): LoadResult<ByteArray> = try {
        LoadResult.Success(URL(url).readBytes())
    } catch (e: Exception) {
        LoadResult.Error(e)
    }
}
