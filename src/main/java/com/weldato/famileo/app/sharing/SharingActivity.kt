/*
 * Receives an image shared from another app and routes it into post creation. onCreate accepts
 * only image sends, stores the stream Uri in postData and only then creates SharingViewModel. The
 * view model's state picks the next screen. Screens launched from here report back through
 * onActivityResult, which updates the same postData and opens the new-message screen on success.
 */
package com.weldato.famileo.app.sharing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.BaseMediaActivity
import app.navigation.enableFullScreenMode
import app.navigation.goToJoinFamily
import app.navigation.goToLogin
import app.navigation.goToNewMessage
import app.navigation.goToSelectPads
import app.navigation.goToCrop as goToSharingFile
import app.navigation.lockOrientation
import app.navigation.toast as showToast
import com.weldato.famileo.app.post.data.PostData
import app.navigation.IntentExtra
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_sharing.*
import java.io.File

class SharingActivity : BaseMediaActivity() {
    private lateinit var viewModel: SharingViewModel

    /**
     * Shared draft, started in sharing mode. onCreate sets its image, the state observer sets its
     * pad ids, and onActivityResult may add a file or replace the whole object.
     */
    private var postData = PostData(modeSharing = true)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A cancelled or failed result goes straight to finish() without opening the
            // new-message screen. With RESULT_OK, a request code other than 3 or 333 still opens
            // it with postData unchanged.
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    // returns the uri of the photo
                    3 -> {
                        val uri = data?.extras?.get(IntentExtra.PhotoUri.key) as Uri?
                        uri?.path?.let { postData.file = File(it) }
                    }
                    // returns the updated post data
                    333 -> {
                        val newPostData = data?.getSerializableExtra(IntentExtra.PostData.key) as PostData?
                        newPostData?.let { postData = it }
                    }
                }
                goToNewMessage(postData)
            }
        }
        // Runs for every result, so this activity never stays on the back stack once a launched
        // screen returns.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableFullScreenMode()
        lockOrientation()
        setContentView(R.layout.activity_sharing)

        val intent = intent
        val action = intent.action

        if (Intent.ACTION_SEND == action && intent.type != null) {
            // Anything other than an image send, or an image without a Uri stream extra, creates
            // no view model, so nothing is observed and nothing navigates.
            if (intent.type!!.startsWith("image/")) {
                val imageUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                imageUri?.let {
                    val uri = it.toString()
                    postData.image = uri
                    // Creating the view model starts its credential check and account fetch in its
                    // init block, so this happens only once a usable Uri exists.
                    viewModel = ViewModelProvider(this).get(SharingViewModel::class.java)
                    observeViewModel(uri)
                }
            }
        }
    }

    private fun observeViewModel(uri: String) {
        viewModel.getState().observe(this, androidx.lifecycle.Observer {
            it?.let {
                when (it) {
                    SharingViewModel.SharingState.SinglePad -> {
                        postData.padIds = mutableListOf(AppPreferences().currentPadId)
                        goToSharingFile(uri)
                    }
                    SharingViewModel.SharingState.SeveralPads -> {
                        goToSelectPads(postData)
                    }
                    SharingViewModel.SharingState.NoPad -> {
                        progressBar.visibility = View.GONE
                        showToast(getString(R.string.extension_no_pad,getString(R.string.app_name)))
                        goToJoinFamily(true)
                        finish()
                    }
                    else -> {
                        progressBar.visibility = View.GONE
                        showToast(getString(R.string.extension_autentication_alert_message))
                        goToLogin()
                        finish()
                    }
                }
                // Resetting to null stops LiveData from redelivering the last state when the
                // observer becomes active again, which would repeat the navigation. The null
                // emission this causes is skipped by the it?.let above.
                viewModel.clearState()
            }
        })
    }
}
