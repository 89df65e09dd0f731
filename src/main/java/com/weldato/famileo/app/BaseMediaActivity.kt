/*
 * A base activity for screens that take photos, request permissions and track downloads. Photos
 * come from a dialog that starts either the camera or the image picker. Each result returns in
 * onActivityResult, which sends camera and picker images to cropping and hands a returned photo
 * file to onFileCaptured for subclasses. Permission checks go through one PermissionHelper, and
 * request results with its code reach onPermissionsGranted. The download receiver is registered in
 * onResume and removed in onPause.
 */
package com.weldato.famileo.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.IntentExtra
import app.navigation.createImageFile
import app.navigation.goToCamera
import app.navigation.goToCrop
import app.navigation.goToImagePicker
import app.navigation.registerDownloadReceiver
import app.navigation.unregisterDownloadReceiver
import app.permission.PermissionHelper
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.app.signUp.containers.SignUpStepBaseActivity
import com.weldato.korian.R
import java.io.File

abstract class BaseMediaActivity : AppCompatActivity() {

    /**
     * Subclasses override this to pick the format passed to goToCrop for both camera and picker
     * images.
     */
    protected open val cropMode: Int = CropFormat.None.value

    private val permissionRequestCode = 123

    private lateinit var viewModel: PostViewModel

    private lateinit var permissionManager: PermissionHelper

    lateinit var downloadManager: DownloadManager
    lateinit var downloadReceiver: BroadcastReceiver
    var downloadId: Long = 0
    var isDownloadFinished = false

    private fun checkStorageAndCamera(): Boolean {
        return checkPermissions(
            listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        )
    }

    /**
     * Each call replaces the permission list held by the shared helper before checking it, so the
     * helper always holds the list from the most recent check.
     */
    private fun checkPermissions(permissionArray: List<String>): Boolean {
        permissionManager.setPermissions(permissionArray)
        return permissionManager.hasPermissions()
    }

    protected fun hasContactsPermission(): Boolean {
        return checkPermissions(listOf(Manifest.permission.READ_CONTACTS))
    }

    /**
     * Asks for the storage and camera permissions; the answer arrives in [onPermissionsGranted].
     */
    protected fun requestMediaPermissions() {
        checkStorageAndCamera()
    }

    fun hasStoragePermission(): Boolean {
        return checkPermissions(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    protected fun showPhotoPickerIfPermitted() {
        if (checkStorageAndCamera()) {
            showPhotoSourceDialog()
        }
    }

    /**
     * Posts to the UI thread so it can be called from background callbacks; the branch is chosen
     * by the activity's runtime type, and other types are left unchanged.
     */
    fun refreshCurrentScreen() =
        runOnUiThread {
            when (this) {
                is BaseMenuActivity -> dismissLoader()
                is SignUpStepBaseActivity -> showContent()
                is LoginActivity -> hideLoader()
                else -> {
                }
            }
        }

    /**
     * Mirrors refreshCurrentScreen: each known screen type shows its loader, and other activity
     * types do nothing.
     */
    fun resetCurrentScreen() =
        runOnUiThread {
            when (this) {
                is BaseMenuActivity -> showLoader()
                is SignUpStepBaseActivity -> showLoader()
                is LoginActivity -> showLoader()
                else -> {
                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Picture taken into the file kept in the view model
                1 -> {
                    // The path was saved by the camera branch of showPhotoSourceDialog before the
                    // camera started; if it is missing, the result is dropped.
                    val selectedId = viewModel.selectedId ?: return
                    val imgUri = Uri.fromFile(File(selectedId)).toString()
                    goToCrop(imgUri, cropMode)
                }
                // Image picked by the user
                2 -> {
                    val uri = data?.data?.toString() ?: return
                    goToCrop(uri, cropMode)
                }
                // Photo uri returned in the extras
                3 -> {
                    // A non-Uri extra or a Uri without a path ends this branch without calling
                    // onFileCaptured.
                    val photoUri = (data?.extras?.get(IntentExtra.PhotoUri.key))
                        ?.let {
                            (it as? Uri)?.path
                        }?.let { File(it) } ?: return
                    onFileCaptured(photoUri)
                }
            }
        }
    }

    open fun onFileCaptured(file: File) {
        // Overridden by subclasses that handle the captured photo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three fields are set only here, so the permission checks and the media dialog must
        // not be used before onCreate.
        permissionManager = PermissionHelper(this, permissionRequestCode)
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(PostViewModel::class.java)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so the receiver is active only while this
        // screen is in the foreground.
        unregisterDownloadReceiver()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with other request codes are passed to the superclass only.
        if (requestCode == permissionRequestCode) {
            onPermissionsGranted(permissionManager.isAllGranted(grantResults))
        }
    }

    override fun onResume() {
        super.onResume()
        registerDownloadReceiver()
    }

    open fun onPermissionsGranted(isAllGranted: Boolean) {
        // Overridden by subclasses that react to the permission result
    }

    protected fun showPhotoSourceDialog() {
        val camera = getString(R.string.photo_camera)
        val gallery = getString(R.string.photo_gallery)
        val cancel = getString(R.string.generic_cancel)
        val modes = arrayOf<CharSequence>(
            camera,
            gallery,
            cancel
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.photo_title))
        // The branch is chosen by comparing the tapped item's text. For example, tapping index 1
        // gives modes[1], which is the gallery string, so the image picker opens.
        builder.setItems(modes) { dialogInterface, item ->
            when (modes[item]) {
                camera -> {
                    // If no file can be created, nothing is launched. Otherwise the path is stored
                    // first so that request code 1 in onActivityResult can find the picture.
                    createImageFile()?.let {
                        viewModel.selectedId = it.absolutePath
                        goToCamera(it)
                    }
                }
                gallery -> {
                    goToImagePicker()
                }
                cancel -> {
                    dialogInterface.dismiss()
                }
                else -> {
                }
            }
        }
        builder.show()
    }

    class ViewModelFactory : ViewModelProvider.Factory {

        /**
         * The requested class is ignored and a PostViewModel is always returned, so this factory
         * only fits requests for PostViewModel.
         */
        override fun <T : ViewModel> create(aClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PostViewModel() as T
        }
    }
}
