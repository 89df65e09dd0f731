/*
 * Chooses where a captured photo is written and turns the written file into a Uri according to its
 * PostVisibility. Public photos go into a named folder under the shared Pictures directory and are
 * added to the media store; Sharing photos go into the app's external Pictures directory and are
 * exposed through a FileProvider; Working photos are temporary files with unique names in that
 * same directory, returned as file Uris. getPhotoFile and saveBitmap take the mode separately, so
 * both calls need the same mode for the Uri to match the location. Most failures come back as null
 * rather than exceptions.
 */
package com.weldato.famileo.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.weldato.korian.R
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * Public and Sharing only build a path without creating a file, whereas Working creates an empty
 * file on disk.
 */
fun getPhotoFile(context: Context, mode: PostVisibility, date: Date): File? =
        when (mode) {
            PostVisibility.Public -> getPublicPhotoFile(context, date)
            PostVisibility.Sharing -> getSharingPhotoFile(context, date)
            PostVisibility.Working -> createWorkingPhotoFile(context, date)
        }

private fun getPublicPhotoFile(context: Context, date: Date): File? {
    return buildPhotoFile(context, getPublicPicturesDirectory(context), date)
}

private fun getSharingPhotoFile(context: Context, date: Date): File? {
    return buildPhotoFile(context, getWorkingDirectory(context), date)
}

private fun buildPhotoFile(context: Context, directory: File?, date: Date): File? {
    // Names take the form <directory_name>_<millis>.jpg, e.g. a date of 1234 ms gives
    // <directory_name>_1234.jpg, so two photos taken in the same millisecond share a path.
    return directory?.let { File(directory, "${getFileName(context, date)}${getJpegExtension()}") }
}

fun createWorkingPhotoFile(context: Context, date: Date): File? {
    val directory = getExternalPicturesDirectory(context) ?: return null
    return try {
        // createTempFile adds a generated part between prefix and suffix, so working files never
        // collide even for equal dates.
        File.createTempFile(getFileName(context, date), getJpegExtension(), directory)
    } catch (e: Exception) {
        null
    }
}

/**
 * Deletes only the direct children and then the directory itself; once a delete fails, && skips
 * every later delete and false is returned, and a child that is a non-empty directory fails. A
 * null file or a plain file returns true without deleting anything.
 */
fun deleteRecursively(file: File?): Boolean {
    return try {
        file?.let {
            if (it.isDirectory) {
                var success = true
                it.list()?.forEach { child -> success = success && File(it, child).delete() }
                success = success && it.delete()
                success
            } else {
                true
            }
        } ?: true
    } catch (e: Exception) {
        false
    }
}

/**
 * Sharing photos and working photos share this directory.
 */
fun getWorkingDirectory(context: Context): File? =
        getExternalPicturesDirectory(context)

private fun getPublicPicturesDirectory(context: Context): File? {
    val picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    // The same directory_name string also prefixes every photo file name.
    val directoryName = context.getString(R.string.directory_name)
    return getOrCreateDirectory(picturesDirectory, directoryName)
}

fun getExternalPicturesDirectory(context: Context): File? =
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

fun getFileUri(context: Context, file: File?): Uri? =
        try {
            // The authority has to match a FileProvider declared for the app; a null file makes !!
            // throw, and that, like a file outside the provider's configured paths, ends as null.
            FileProvider.getUriForFile(context, "com.weldato.korian.file_provider", file!!)
        } catch (e: Exception) {
            null
        }

private fun getOrCreateDirectory(root: File?, directoryName: String): File? {
    val directory = File(root ?: return null, directoryName)
    // An existing directory is reused; otherwise mkdirs creates it with any missing parents, and a
    // false result or exception gives null.
    return if (try { directory.exists() || directory.mkdirs() } catch (e: Exception) { false }) {
        directory
    } else {
        null
    }
}

private fun getJpegExtension(): String = ".jpg"

private fun getFileName(context: Context, date: Date): String =
        "${context.getString(R.string.directory_name)}_${date.time}"

fun saveBitmap(context: Context,
               bitmap: Bitmap,
               file: File,
               mode: PostVisibility,
               date: Date): Uri? {
    return try {
        FileOutputStream(file).apply {
            // Quality 100 asks the JPEG encoder for the least lossy output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
            close()
        }

        when (mode) {
            PostVisibility.Public -> {
                // The media store is updated only when the file Uri has a path, and the plain file
                // Uri is returned, not a content Uri.
                Uri.fromFile(file)?.apply { path?.also { addToMediaStore(context, it, date) } }
            }
            // Other apps read a shared photo through this content Uri; null if the FileProvider
            // rejects the file.
            PostVisibility.Sharing -> getFileUri(context, file)
            PostVisibility.Working -> Uri.fromFile(file)
        }
    } catch (e: Exception) {
        null
    }
}

private fun addToMediaStore(context: Context, path: String, date: Date) {
    val values = ContentValues()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.MediaColumns.DATE_TAKEN, date.time)
    }
    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
    values.put(MediaStore.MediaColumns.DATA, path)
    // From Android 10 the media store refuses a file path in _data (it throws, and the save then
    // reports an error although the file is written): the media scanner indexes the file instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf("image/jpeg"), null)
        return
    }

    // Before Android 10 the row is inserted directly, with the file path in DATA and the
    // image/jpeg MIME type.
    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
}

/**
 * The same helpers in the call form `PhotoStorage.f(…)` that the navigation helpers use.
 */
object PhotoStorage {
    fun getPhotoFile(context: Context, mode: PostVisibility, date: Date) = com.weldato.famileo.utils.getPhotoFile(context, mode, date)

    fun createWorkingPhotoFile(context: Context, date: Date) = com.weldato.famileo.utils.createWorkingPhotoFile(context, date)

    fun deleteRecursively(file: File?) = com.weldato.famileo.utils.deleteRecursively(file)

    fun getWorkingDirectory(context: Context) = com.weldato.famileo.utils.getWorkingDirectory(context)

    fun getExternalPicturesDirectory(context: Context) = com.weldato.famileo.utils.getExternalPicturesDirectory(context)

    fun getFileUri(context: Context, file: File?) = com.weldato.famileo.utils.getFileUri(context, file)

    fun saveBitmap(context: Context, bitmap: Bitmap, file: File, mode: PostVisibility, date: Date) =
        com.weldato.famileo.utils.saveBitmap(context, bitmap, file, mode, date)
}
