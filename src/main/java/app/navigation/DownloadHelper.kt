/*
 * Downloads a PDF through the system DownloadManager and opens it once the download completes.
 * downloadAndViewPdf enqueues a request and stores its id in the activity's downloadId. When a
 * completion broadcast arrives, the receiver set up by registerDownloadReceiver looks up that id
 * and passes the file's URI to goToPdf. The isDownloadFinished flag actually means the receiver is
 * registered, so register and unregister each act once per pair. The receiver must be registered
 * before the download ends, or the PDF is not opened.
 */
package app.navigation

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import com.weldato.famileo.app.BaseMediaActivity
import com.weldato.famileo.utils.SessionPrefs
import java.lang.reflect.Method

// Lets file:// URIs be handed to other apps without a FileUriExposedException.
private fun initStrictMode() {
    // Older versions skip the reflective call, and any failure to find or invoke it is only
    // logged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
            val m: Method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
            m.invoke(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}



fun BaseMediaActivity.downloadAndViewPdf(
    pdfUriString: String,
    localFileName: String,
    cookieHeader: String? = null
) {
    // Without storage permission nothing happens: no request is made and no error is shown.
    if (hasStoragePermission()) {
        resetCurrentScreen()
        // If URI parsing or request setup throws, the result is null, which leads to the error
        // path below instead of a crash.
        val request = try {
            DownloadManager.Request(Uri.parse(pdfUriString)).apply {
                // An explicit cookieHeader wins; otherwise the stored session cookies are joined
                // with semicolons, so cookies a and b give "a;b".
                addRequestHeader("Cookie", cookieHeader ?: SessionPrefs().cookies.joinToString(";"))
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFileName)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            }
        } catch (e: Exception) {
            null
        }

        if (request != null) {
            // The id is kept so the completion receiver can find this download; a later enqueue
            // replaces it.
            downloadId = downloadManager.enqueue(request)
        } else {
            onDownloadAndViewPdfError()
        }
    }
}
fun BaseMediaActivity.onDownloadAndViewPdfError() {
    refreshCurrentScreen()
    showGenericErrorMessage()
}

fun BaseMediaActivity.registerDownloadReceiver() {
    if (!isDownloadFinished) {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                if (intent?.action != null && intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                    refreshCurrentScreen()
                    initStrictMode()
                    val query: DownloadManager.Query = DownloadManager.Query()
                    query.setFilterById(downloadId)
                    // The query filters on the stored id only, so a completion broadcast for any
                    // download triggers a lookup of the stored one.
                    val cursor: Cursor = downloadManager.query(query)
                    if (cursor.moveToFirst()) {
                        val columnIndex: Int = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        if (context != null && cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            // From Android Q the manager returns a content URI; older versions
                            // parse the local file URI column, which is why file URIs are
                            // unblocked above.
                            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                downloadManager.getUriForDownloadedFile(downloadId)
                            } else {
                                Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
                            }

                            goToPdf(uri)
                        }
                    }
                    // Closed whether or not a row was found.
                    cursor.close()
                }
            }
        }

        this.registerReceiver(
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        isDownloadFinished = true
    }

}

fun BaseMediaActivity.unregisterDownloadReceiver() {
    if (isDownloadFinished) {
        try {
            // Errors from unregistering are swallowed, and the flag is cleared either way.
            this.unregisterReceiver(downloadReceiver)
        } catch (e:Exception){

        }
        isDownloadFinished = false
    }
}
