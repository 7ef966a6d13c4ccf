package com.torraro.shopping.feature.chat

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

object ChatUtils {
    /** Hands the image to the DownloadManager, saved under Pictures with its own file name. */
    @JvmStatic
    fun downloadImage(context: Context, url: String): Long {
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.lastPathSegment ?: "image")
        return (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
