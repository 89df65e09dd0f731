/*
 * Hosts an image cropper: each onResume registers the activity as the CropLayout's listener, reads
 * the CropFormat from the intent and loads the image at the intent's file path. Once it loads, the
 * format picks the frame, either a fixed size or, for Post, a choice among crop buttons. The
 * validate button saves the crop and the layout reports back through onSaved or onError, while
 * onStop releases the layout.
 */
package com.weldato.famileo.app.crop

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.toast as showToast
import app.navigation.IntentExtra
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.components.HelpDialog
import com.weldato.famileo.components.crop.AspectRatio
import com.weldato.famileo.components.crop.CropButton
import com.weldato.famileo.components.crop.CropLayout
import com.weldato.famileo.components.crop.CropResultListener
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R

class CropActivity : BaseMenuActivity(), CropResultListener {

    /**
     * Kept by ViewModelProvider across configuration changes, so a crop type chosen before a
     * rotation is reused in updateCropForOrientation.
     */
    private lateinit var viewModel: CropViewModel
    private lateinit var buttons: List<CropButton>

    private var processing = false

    private fun loadImageFromIntent() {
        // Without a file path extra nothing is loaded, so neither load callback runs.
        intent.getStringExtra(IntentExtra.FilePath.key)?.let { filePath ->
            this.findViewById<CropLayout>(R.id.cropLayout).loadImage(
                uri = Uri.parse(filePath),
                onLoadListener = object : CropLayout.LoadListener {
                    // A failed load closes the screen without setting a result.
                    override fun onLoadFailed() {
                        dismissLoader()
                        showToast(getString(R.string.error_loading_image_android))
                        finish()
                    }

                    override fun onLoaded(isPortrait: Boolean) {
                        showErrorWithAction()
                        updateCropForOrientation(isPortrait)
                    }
                }
            )
        }
    }

    private fun setupCropButtons() {
        this.findViewById<CropButton>(R.id.portraitButton).cropType = CropType.Portrait
        this.findViewById<CropButton>(R.id.landscapeButton).cropType = CropType.Landscape
        this.findViewById<CropButton>(R.id.originalButton).cropType = CropType.Original

        buttons = listOf(
            this.findViewById<CropButton>(R.id.portraitButton),
            this.findViewById<CropButton>(R.id.landscapeButton),
            this.findViewById<CropButton>(R.id.originalButton)
        )

        // The clicked view is cast back to CropButton to read the crop type assigned above;
        // firstLoad is false for user clicks.
        buttons.forEach { button ->
            button.setOnClickListener {
                (it as? CropButton)?.let { btn -> selectCropType(btn.cropType, false) }
            }
        }

        setupConfirmButton()
    }

    private fun setupCropLayout() {
        this.findViewById<CropLayout>(R.id.cropLayout).addListener(this)
        // Stays hidden until the image loads and updateCropForOrientation decides whether the
        // buttons apply.
        this.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.GONE
        setupCropButtons()

        // A missing extra defaults to 1, which fromValue maps to None, so no crop frame size is
        // set.
        viewModel.format = CropFormat.fromValue(intent.getIntExtra(IntentExtra.CropFormat.key, 1))

        loadImageFromIntent()
    }

    private fun setupConfirmButton() {
        // Despite the method name, this wires the help button, not a confirm action.
        this.findViewById<AppCompatButton>(R.id.helpButton).setOnClickListener {
            showHelpDialog()
        }
    }

    // Only the post format lets the user choose between the crop types.
    private fun updateCropForOrientation(isPortrait: Boolean) {
        if (viewModel.format != CropFormat.Post) {
            this.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.GONE
            // None has no size, so setCropSize is skipped; Banner gives 1732 by 780 and Profile
            // 400 by 400.
            viewModel.format.getCropSize()?.let { size ->
                setCropSize(size)
            }
        } else {
            this.findViewById<ConstraintLayout>(R.id.bottomLayout).visibility = View.VISIBLE
            val cropType = when {
                // A type already stored in the view model wins over the image orientation, so a
                // rotation keeps the user's choice.
                viewModel.cropType != CropType.Unknown -> viewModel.cropType
                isPortrait -> CropType.Portrait
                else -> CropType.Landscape
            }
            selectCropType(cropType, true)
        }
    }

    private fun showHelpDialog() {
        HelpDialog(
            context = this,
            title = getString(R.string.crop_help),
            content = getString(R.string.crop_help_msg),
            onShowListener = DialogInterface.OnShowListener { AppPreferences().cropEnabled = false }
        ).show()
    }

    private fun selectCropType(cropType: CropType, firstLoad: Boolean) {
        buttons.forEach { button ->
            button.applySelection(button.cropType == cropType)
        }
        if (cropType == CropType.Original && AppPreferences().cropEnabled) { showHelpDialog() }
        this.findViewById<CropLayout>(R.id.cropLayout).setAspectRatio(cropType.getRatio(), firstLoad)
        viewModel.cropType = cropType
    }

    private fun setCropSize(size: Pair<Int, Int>?) {
        // Turns a width and height pair into an AspectRatio, e.g. 400 by 400 gives a 1:1 frame; a
        // null size passes null.
        this.findViewById<CropLayout>(R.id.cropLayout).setAspectRatio(size?.let { AspectRatio(it.first.toFloat(), it.second.toFloat()) }, true)
    }

    override fun onRightButtonClick() {
        // The outcome comes back through onSaved or onError, from the listener registered in
        // setupCropLayout.
        showEmptyStateSimple()
        this.findViewById<CropLayout>(R.id.cropLayout).saveCroppedImage()
    }
    override val showMenu get() = processing
    override fun onError(e: Exception) {
        showErrorWithAction()
        showToast(getString(R.string.picture_error_picture_proccessing_android))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_crop)
        hideMenuRecycler()

        setActionBarTitle(getString(R.string.crop_title))

        showRightTextButton(getString(R.string.generic_validate))

        this.findViewById<RelativeLayout>(R.id.rootLayout)
            .setBackgroundColor(ContextCompat.getColor(this, android.R.color.black))

        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        showEmptyStateSimple()
        // Runs on every resume, so the listener is added and the image reloaded each time, with
        // onStop releasing the layout in between.
        setupCropLayout()
    }

    override fun onStop() {
        super.onStop()
        this.findViewById<CropLayout>(R.id.cropLayout).release()
    }

    fun initViewModel() {
        viewModel = ViewModelProvider(this, ViewModelFactory())
            .get(CropViewModel::class.java)
    }

    override fun onSaved(uri: Uri) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(IntentExtra.PhotoUri.key, uri)
        })
        finish()
    }

    class ViewModelFactory : ViewModelProvider.Factory {
        /**
         * Ignores aClass and always builds a CropViewModel, so it must only be asked for that
         * class or the cast fails on use.
         */
        override fun <T : ViewModel> create(aClass: Class<T>): T {
            val viewModel = CropViewModel()
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
    }
}
