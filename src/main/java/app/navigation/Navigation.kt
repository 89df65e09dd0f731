/*
 * Screen navigation lives here as extension functions on AppCompatActivity: each builds an Intent,
 * adds its extras under IntentExtra keys and hands it to launchIntent, which picks startActivity
 * or startActivityForResult. Helpers given a request code expect the result in the caller's
 * onActivityResult, matched by that number (1 camera, 2 image picker, 3 crop, 100 posts, 101
 * children and profile edits, 123 gazette date, 333 pads, 787 SMS, 878 email, 3344 contacts). Some
 * screens have the wall started beneath them in landscape. The rest are small activity helpers for
 * toasts, dialogs, keyboard, orientation and photo files, the last delegated to PhotoStorage.
 */
package app.navigation

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Spanned
import android.view.Surface
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AccessibilityActivity
import com.weldato.famileo.app.crop.CropActivity
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.family.children.edition.containers.EditChildActivity
import com.weldato.famileo.app.family.children.home.containers.ChildrenActivity
import com.weldato.famileo.app.family.editProfile.EditProfileActivity
import com.weldato.famileo.app.family.list.FamilyActivity
import com.weldato.famileo.app.family.list.TransferActivity
import com.weldato.famileo.app.family.profile.containers.ProfileActivity
import com.weldato.famileo.app.formula.FormulaActivity
import com.weldato.famileo.app.gallery.GalleryInfo
import com.weldato.famileo.app.gallery.detail.PhotoDetailActivity
import com.weldato.famileo.app.gallery.home.containers.HomeGalleryActivity
import com.weldato.famileo.app.gallery.list.GalleryListActivity
import com.weldato.famileo.app.gazetteDate.GazetteDateActivity
import com.weldato.famileo.app.gazettes.container.GazettesActivity
import com.weldato.famileo.app.imageZoom.ImageZoomActivity
import com.weldato.famileo.app.invitation.containers.InvitationActivity
import com.weldato.famileo.app.invitation.containers.UserContactsActivity
import com.weldato.famileo.app.joinFamily.ConfirmJoinFamilyActivity
import com.weldato.famileo.app.joinFamily.JoinFamilyActivity
import com.weldato.famileo.app.joinFamily.invite.JoinInfo
import com.weldato.famileo.app.menu.SelectedMenu
import com.weldato.famileo.app.kitty.KittyActivity
import com.weldato.famileo.app.kittyHistory.KittyHistoryActivity
import com.weldato.famileo.app.login.LoginActivity
import com.weldato.famileo.app.pad.PadActivity
import com.weldato.famileo.app.padUpdate.PadUpdateActivity
import com.weldato.famileo.app.params.contactUs.ContactUsActivity
import com.weldato.famileo.app.params.faq.containers.FaqActivity
import com.weldato.famileo.app.params.home.SupportAndParamsActivity
import com.weldato.famileo.app.payment.PaymentKittyActivity
import com.weldato.famileo.app.payment.PaymentReactivationActivity
import com.weldato.famileo.app.payment.PaymentUpdateActivity
import com.weldato.famileo.app.post.PostActivity
import com.weldato.famileo.app.post.SelectPadsActivity
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.postDetail.PostDetailActivity
import com.weldato.famileo.app.shop.containers.ShopActivity
import com.weldato.famileo.app.shop.containers.ShopWebViewActivity
import com.weldato.famileo.app.shop.containers.WelcomeShopActivity
import com.weldato.famileo.app.signUp.containers.SignUpStep1Activity
import com.weldato.famileo.app.sponsorship.HelpSponsorshipActivity
import com.weldato.famileo.app.sponsorship.SponsorshipActivity
import com.weldato.famileo.app.subscriptionManagement.SubscriptionManagementActivity
import com.weldato.famileo.app.termination.TerminationActivity
import com.weldato.famileo.app.tutorial.TutorialActivity
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.app.webview.WebViewActivity
import com.weldato.famileo.app.webview.WebViewInfo
import com.weldato.famileo.service.FormulaResponse
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.PostVisibility
import com.weldato.korian.R
import java.io.File
import java.util.Date
import com.weldato.famileo.utils.PhotoStorage

/**
 * With wallInLandscape = true, a landscape device gets the wall started first and this screen on
 * top of it; in portrait only this screen opens.
 */
internal fun AppCompatActivity.goToGazettes() = launchIntent(Intent(this, GazettesActivity::class.java), wallInLandscape = true)

internal fun AppCompatActivity.goToHelpSponsorship() = launchIntent(Intent(this, HelpSponsorshipActivity::class.java))

internal fun AppCompatActivity.goToHomeGallery() = launchIntent(Intent(this, HomeGalleryActivity::class.java), wallInLandscape = true)

/**
 * The picked image comes back under request code 2, and cropping in goToCrop uses request code 3.
 */
internal fun AppCompatActivity.goToImagePicker() = launchIntent(Intent(Intent.ACTION_GET_CONTENT).apply { IntentExtras.setTypeImage(this) }, requestCode = 2)

/**
 * A null image is still stored under the Image key, so the extra is present with a null value.
 */
internal fun AppCompatActivity.goToImageZoom(image: String?) = launchIntent(Intent(this, ImageZoomActivity::class.java).apply { putExtra(IntentExtra.Image.data, image) })

/**
 * FromSponsorship is always written, so the receiver sees false rather than an absent extra when
 * the default is used.
 */
internal fun AppCompatActivity.goToInvitation(fromSponsorship: Boolean = false) = launchIntent(Intent(this, InvitationActivity::class.java).apply {
    putExtra(IntentExtra.FromSponsorship.data, fromSponsorship)
})

internal fun AppCompatActivity.goToJoinFamily(withMenu: Boolean = false, fromLogin: Boolean = false) = launchIntent(Intent(this, JoinFamilyActivity::class.java).apply {
    // With the menu, this screen becomes the only one in a fresh task. A wall opened underneath
    // would be cleared at once, which is why wallInLandscape is the negation of withMenu.
    if (withMenu) flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    // WithMenu is always written, true or false, so the join screen gets an explicit value either
    // way.
    putExtra(IntentExtra.WithMenu.data, withMenu)
    IntentExtras.putFromLoginExtra(this, fromLogin)
}, wallInLandscape = !withMenu)

internal fun AppCompatActivity.goToKitty() = launchIntent(Intent(this, KittyActivity::class.java), wallInLandscape = true)

internal fun AppCompatActivity.goToKittyHistory() = launchIntent(Intent(this, KittyHistoryActivity::class.java))

/**
 * Login becomes the only screen of a new task, so every earlier screen is gone and back leaves the
 * app.
 */
internal fun AppCompatActivity.goToLogin() = launchIntent(Intent(this, LoginActivity::class.java).apply { flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) })

/**
 * Request code 100 is shared with goToPostDetail.
 */
internal fun AppCompatActivity.goToNewMessage(postData: PostData = PostData()) = launchIntent(Intent(this, PostActivity::class.java).apply { putExtra(IntentExtra.PostData.data, postData) }, requestCode = 100)

internal fun AppCompatActivity.goToPad() = launchIntent(Intent(this, PadActivity::class.java), wallInLandscape = true)

internal fun AppCompatActivity.goToPadUpdate() = launchIntent(Intent(this, PadUpdateActivity::class.java))

/**
 * The amount travels as an Int extra, so the payment screen has to read it as an Int under the
 * same key.
 */
internal fun AppCompatActivity.goToPaymentKitty(amount: Int) = launchIntent(Intent(this, PaymentKittyActivity::class.java).apply { putExtra(IntentExtra.PaymentAmount.data, amount) })

internal fun AppCompatActivity.goToPaymentReactivation() = launchIntent(Intent(this, PaymentReactivationActivity::class.java))

internal fun AppCompatActivity.goToPaymentUpdate() = launchIntent(Intent(this, PaymentUpdateActivity::class.java))

internal fun AppCompatActivity.goToPdf(uri: Uri?) {
    // The let block always evaluates to Unit, since both launchIntent and toast return Unit, so
    // the elvis branch runs only for a null URI.
    uri?.let {
        try {
            launchIntent(Intent(Intent.ACTION_VIEW).apply {
                // Typing the data as application/pdf limits resolution to apps that open PDFs.
                setDataAndType(uri, "application/pdf")
                // NO_HISTORY keeps the external viewer out of the back stack. The read grant lets
                // it open a content URI belonging to this app.
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            })
        } catch (e: Exception) {
            // A missing PDF viewer gets a specific message, and any other failure gets the generic
            // one.
            val message = if (e is ActivityNotFoundException)
                R.string.error_no_pdf_reader_detected_android
            else
                R.string.generic_error_message
            toast(getString(message))
        }
    } ?: showGenericErrorMessage()
}

internal fun AppCompatActivity.goToPhotoDetail(galleryInfo: GalleryInfo, photoIndex: Int) = launchIntent(Intent(this, PhotoDetailActivity::class.java).apply {
    putExtra(IntentExtra.GalleryInfo.data, galleryInfo)
    putExtra(IntentExtra.PhotoIndex.data, photoIndex)
})

/**
 * The post data is added through IntentExtras rather than put directly under the PostData key as
 * goToNewMessage and goToSelectPads do.
 */
internal fun AppCompatActivity.goToPostDetail(postData: PostData) = launchIntent(Intent(this, PostDetailActivity::class.java).apply { IntentExtras.putPostDataExtra(this, postData) }, requestCode = 100)

/**
 * The caller chooses wallInLandscape, so in landscape a profile can open either over a new wall or
 * directly over the caller.
 */
internal fun AppCompatActivity.goToProfile(userId: Long, wallInLandscape: Boolean) = launchIntent(Intent(this, ProfileActivity::class.java).apply {
    putExtra(IntentExtra.UserId.data, userId)
}, wallInLandscape = wallInLandscape)

/**
 * Request code 333 lets the caller tell the pad selection result apart from the post results under
 * 100.
 */
internal fun AppCompatActivity.goToSelectPads(postData: PostData) = launchIntent(Intent(this, SelectPadsActivity::class.java).apply {
    putExtra(IntentExtra.PostData.data, postData)
}, requestCode = 333)

internal fun AppCompatActivity.goToShop() {
    // The shop preference decides which shop screen opens first.
    val shop = if (AppPreferences().shopEnabled)
        // Either shop screen is opened with the wall beneath it in landscape.
        WelcomeShopActivity::class.java
    else
        ShopActivity::class.java
    launchIntent(Intent(this, shop), wallInLandscape = true)
}

internal fun AppCompatActivity.goToShopWebView(webViewInfo: WebViewInfo) = launchIntent(Intent(this, ShopWebViewActivity::class.java).apply { putExtra(IntentExtra.WebviewInfo.data, webViewInfo) })

/**
 * Builds and shows the dialog at once and returns nothing, so the caller cannot dismiss it later;
 * both buttons also close it after their callback, as AlertDialog buttons do.
 */
internal fun AppCompatActivity.alertYesNo(title: String? = null, message: String, yesCallback: () -> Unit, noCallback: (() -> Unit)? = null) {
    val builder = AlertDialog.Builder(this)
    // The title is optional. Without a no-callback, the no button only closes the dialog.
    title?.let { builder.setTitle(title) }
    builder.setMessage(message)
            .setPositiveButton(getString(R.string.generic_yes), DialogInterface.OnClickListener { dialog, id -> yesCallback() })
            .setNegativeButton(getString(R.string.generic_no), DialogInterface.OnClickListener { dialog, id -> noCallback?.invoke() })
    val dialog = builder.create()
    dialog.show()
}

internal fun AppCompatActivity.goToSignUp() = launchIntent(Intent(this, SignUpStep1Activity::class.java))

/**
 * Only ActivityNotFoundException is caught here, so no SMS app gives the generic error. Because
 * request code 787 is passed, launchIntent adds its CLEAR_TOP and SINGLE_TOP flags to this intent
 * too.
 */
internal fun AppCompatActivity.goToSms(recipients: Array<String>?, body: String?) {
    try {
        // ACTION_SENDTO with an sms: URI resolves only to apps handling that scheme.
        launchIntent(Intent(Intent.ACTION_SENDTO).apply {
            // Recipients are joined with commas, so ["a", "b"] gives "sms:a,b". A null array gives
            // "sms:" with no recipient.
            data = Uri.parse("sms:${recipients?.joinToString(",") ?: ""}")
            // A null body adds no sms_body extra at all.
            body?.let { this.putExtra("sms_body", body) }
        }, requestCode = 787)
    } catch (e: ActivityNotFoundException) {
        toast(resources.getString(R.string.generic_error_message))
    }
}

internal fun AppCompatActivity.closeKeyboard() {
    // When no view has focus, there is no window token, so nothing is hidden.
    currentFocus?.let {
        // as? gives null instead of throwing when the service is of another type, and then nothing
        // is hidden.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

internal fun AppCompatActivity.goToSponsorship() = launchIntent(Intent(this, SponsorshipActivity::class.java), wallInLandscape = true)

/**
 * The date defaults to now and is passed on to PhotoStorage, which makes the file.
 */
internal fun AppCompatActivity.createImageFile(date: Date = Date()) = PhotoStorage.createWorkingPhotoFile(this, date)

internal fun AppCompatActivity.goToSubscriptionManagement() = launchIntent(Intent(this, SubscriptionManagementActivity::class.java), wallInLandscape = true)

internal fun AppCompatActivity.goToSupportAndParams() = launchIntent(Intent(this, SupportAndParamsActivity::class.java), wallInLandscape = true)

/**
 * Hands PhotoStorage's working directory to its recursive delete.
 */
internal fun AppCompatActivity.deleteSharingDirectory() = PhotoStorage.deleteRecursively(PhotoStorage.getWorkingDirectory(this))

internal fun AppCompatActivity.goToTermination() = launchIntent(Intent(this, TerminationActivity::class.java))

/**
 * Hands the external pictures directory from PhotoStorage to the same recursive delete.
 */
internal fun AppCompatActivity.deleteWorkingDirectory() = PhotoStorage.deleteRecursively(PhotoStorage.getExternalPicturesDirectory(this))

internal fun AppCompatActivity.goToTransfer() = launchIntent(Intent(this, TransferActivity::class.java))

/**
 * Because noTitle requests a window feature, this has to run before setContentView as well.
 */
internal fun AppCompatActivity.enableFullScreenMode() {
    this.noTitle()
    // The fullscreen flag is passed as both value and mask, so only that bit of the window flags
    // changes.
    this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/**
 * The default is true, so goToTutorial() with no argument clears the task.
 */
internal fun AppCompatActivity.goToTutorial(connectionAfterTutorial: Boolean = true) = launchIntent(Intent(this, TutorialActivity::class.java).apply {
    putExtra(IntentExtra.ConnectionAfterTutorial.data, connectionAfterTutorial)
    // Only when a connection follows the tutorial does it become the root of a new task. Otherwise
    // it opens on top of the current screen.
    if (connectionAfterTutorial)
        flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
})

internal fun AppCompatActivity.goToAccessibility() = launchIntent(Intent(this, AccessibilityActivity::class.java), wallInLandscape = true)

internal fun AppCompatActivity.goToCamera(file: File) {
    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // When no camera app can handle the capture intent, nothing happens and the user gets no
    // message.
    if (cameraIntent.resolveActivity(packageManager) != null) {
        val photoURI = PhotoStorage.getFileUri(this, file)
        // The check includes API 21 itself; newer versions get only the EXTRA_OUTPUT extra below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // On older versions the camera app gets access to the output URI through the clip data
            cameraIntent.clipData = ClipData.newRawUri("", photoURI)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The camera writes the photo into this URI, and the result arrives under request code 1.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        launchIntent(cameraIntent, requestCode = 1)
    }
}

/**
 * Request code 3344 marks the contacts screen's result for the calling screen.
 */
internal fun AppCompatActivity.goToUserContacts() = launchIntent(Intent(this, UserContactsActivity::class.java), requestCode = 3344)

/**
 * Uses request code 101, which ProfileActivity answers with a reload when the result is RESULT_OK.
 */
internal fun AppCompatActivity.goToChildren(userId: Long) = launchIntent(Intent(this, ChildrenActivity::class.java).apply {
    putExtra(IntentExtra.UserId.data, userId)
}, requestCode = 101)

internal fun AppCompatActivity.goToWall(fromLogin: Boolean = false) {
    // The menu selection is reset before the wall becomes the new task root, so no menu entry
    // stays highlighted from the cleared screens.
    SelectedMenu.setSelected(null)
    launchIntent(Intent(this, WallActivity::class.java).apply {
        // The wall replaces the whole back stack, so back from the wall leaves the app.
        flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        IntentExtras.putFromLoginExtra(this, fromLogin)
    })
}

internal fun AppCompatActivity.goToConfirmJoinFamily(joinInfo: JoinInfo) = launchIntent(Intent(this, ConfirmJoinFamilyActivity::class.java).apply {
    putExtra(IntentExtra.JoinInfo.data, joinInfo)
})

internal fun AppCompatActivity.goToContactUs() = launchIntent(Intent(this, ContactUsActivity::class.java))

internal fun AppCompatActivity.goToWebView(webViewInfo: WebViewInfo) = launchIntent(Intent(this, WebViewActivity::class.java).apply { putExtra(IntentExtra.WebviewInfo.data, webViewInfo) })

/**
 * The crop format is an Int, CropFormat.Post's value by default, and the cropped result returns
 * under request code 3.
 */
internal fun AppCompatActivity.goToCrop(path: String, cropFormat: Int = CropFormat.Post.value) = launchIntent(Intent(this, CropActivity::class.java).apply {
    putExtra(IntentExtra.FilePath.data, path)
    putExtra(IntentExtra.CropFormat.data, cropFormat)
}, requestCode = 3)

internal fun AppCompatActivity.lockOrientation() {
    // Only phones are forced to portrait. Tablets keep whatever orientation they already allow.
    if (!App.tablet)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

internal fun AppCompatActivity.lockOrientationToCurrent() {
    // This only has an effect on tablets. The orientation is pinned to the current rotation so
    // that it stops following the sensor.
    if (App.tablet) {
        val manager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        // A missing window manager or display leaves the orientation unchanged.
        manager?.defaultDisplay?.let {
            // Example: a tablet turned by 90 degrees is pinned to landscape, and ROTATION_270
            // falls through to else, giving reverse landscape.
            requestedOrientation = when (it.rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
        }
    }
}

/**
 * Request code 101 is shared with goToChildren and goToEditProfile, so a result handler cannot
 * tell these three apart by code alone.
 */
internal fun AppCompatActivity.goToEditChild(childId: Long? = null) = launchIntent(Intent(this, EditChildActivity::class.java).apply {
    // Without a child id no ChildId extra is added at all, so the receiver sees the extra as
    // absent rather than as a default value.
    childId?.let { putExtra(IntentExtra.ChildId.data, it) }
}, requestCode = 101)

/**
 * Android only accepts window feature requests before the content view is set, so callers must use
 * this early in onCreate.
 */
internal fun AppCompatActivity.noTitle() {
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
}

/**
 * The chooser carries no request code, so launchIntent starts it with plain startActivity and no
 * result returns.
 */
internal fun AppCompatActivity.shareImage(uri: Uri) = launchIntent(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
    IntentExtras.setTypeImage(this)
    putExtra(Intent.EXTRA_STREAM, uri)
    // The URI is set both as the stream and as clip data so that the read and write grant flags
    // apply to it for the receiving app.
    clipData = ClipData.newRawUri("", uri)
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
}, getString(R.string.gallery_shared_picture_android)))

internal fun AppCompatActivity.goToEditProfile() = launchIntent(Intent(this, EditProfileActivity::class.java), requestCode = 101)

/**
 * Used by goToPdf for a null URI and by showGenericErrorMessageAndFinish.
 */
internal fun AppCompatActivity.showGenericErrorMessage() = toast(getString(R.string.generic_error_message))

/**
 * Passing withRequestCode = false sends a null request code, so the chooser starts without
 * CLEAR_TOP and SINGLE_TOP and no result comes back; otherwise the result arrives under 878.
 */
internal fun AppCompatActivity.goToEmail(recipients: Array<String>? = null, subject: String? = null, text: Spanned? = null, withRequestCode: Boolean = true) {
    try {
        // An empty mailto: URI limits ACTION_SENDTO to email apps. The actual addresses travel in
        // EXTRA_EMAIL.
        launchIntent(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            // Each part is added only when given, so a call with no arguments opens an empty
            // draft.
            recipients?.let { putExtra(Intent.EXTRA_EMAIL, it) }
            subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            text?.let { putExtra(Intent.EXTRA_TEXT, it) }
        }, resources.getString(R.string.send_mail_android)),
                requestCode = if (withRequestCode) 878 else null)
    } catch (e: ActivityNotFoundException) {
        // Only a missing mail handler is caught; other exceptions from the start reach the caller.
        toast(resources.getString(R.string.error_no_mail_client_android))
    }
}

internal fun AppCompatActivity.showGenericErrorMessageAndFinish() {
    // The toast is shown before finishing because a toast stays on screen after its activity
    // closes.
    showGenericErrorMessage()
    finish()
}

/**
 * Every navigation helper here ends up in this function. Exceptions thrown by startActivity, such
 * as ActivityNotFoundException, are not caught here and reach the caller, which is why goToPdf,
 * goToSms and goToEmail wrap their calls.
 */
private fun AppCompatActivity.launchIntent(intent: Intent, finishAfter: Boolean = false, requestCode: Int? = null, wallInLandscape: Boolean = false) {
    // In landscape the wall is opened first, under the requested screen
    if (wallInLandscape)
        // The wall is only stacked underneath when the device is actually in landscape. In
        // portrait this flag has no effect.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            // Example: goToKitty on a landscape phone makes two starts, this wall and then the
            // kitty screen; goToChildren in portrait makes a single startActivityForResult with
            // code 101.
            startActivity(Intent(this, WallActivity::class.java).apply {
                // With no flags, the wall is pushed onto the current task without clearing it, so
                // the requested screen then opens on top of it.
                flags = 0
            })

    // A request code means the caller expects a result. A null request code falls through to a
    // plain startActivity, and no result is delivered.
    requestCode?.let {
        // If the target is already in the stack, the activities above it are cleared and the
        // existing instance is reused rather than a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivityForResult(intent, requestCode)
    } ?: run {
        startActivity(intent)
    }
    // Finishing happens after the start call, so the new screen is already requested when this
    // activity closes.
    if (finishAfter)
        finish()
}

internal fun AppCompatActivity.goToFAQ() = launchIntent(Intent(this, FaqActivity::class.java))

internal fun AppCompatActivity.goToFamily() = launchIntent(Intent(this, FamilyActivity::class.java), wallInLandscape = true)

/**
 * Every toast from these helpers uses the long duration.
 */
internal fun AppCompatActivity.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

/**
 * The extension toast already has the JVM signature toast(AppCompatActivity, String), so this
 * overload is renamed toastFor for the JVM to avoid a clash; Java callers use that name.
 */
@JvmName("toastFor")
internal fun toast(activity: AppCompatActivity, message: String) = activity.toast(message)

internal fun AppCompatActivity.goToFile(url: String?) {
    // A null URL does nothing. A failure to open the URL is only printed and gives the user no
    // message.
    url?.let {
        try {
            launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

internal fun AppCompatActivity.writeBitmapIntoFile(bitmap: Bitmap, mode: PostVisibility, date: Date = Date()): Uri? {
    // The same date goes to getPhotoFile and saveBitmap, so both steps use one timestamp even if
    // the call spans a clock tick.
    val file = PhotoStorage.getPhotoFile(this, mode, date)
    // Returns null when no photo file could be obtained, and in that case no bitmap is saved.
    return file?.let {
        // The result of saveBitmap becomes the returned Uri.
        PhotoStorage.saveBitmap(this, bitmap, file, mode, date)
    }
}

internal fun AppCompatActivity.goToFormula() = launchIntent(Intent(this, FormulaActivity::class.java))

/**
 * Uses the same GalleryInfo key as goToPhotoDetail, so both screens read the gallery under one
 * name.
 */
internal fun AppCompatActivity.goToGalleryList(info: GalleryInfo) = launchIntent(Intent(this, GalleryListActivity::class.java).apply { putExtra(IntentExtra.GalleryInfo.data, info) })

/**
 * Request code 123 identifies the gazette date result.
 */
internal fun AppCompatActivity.goToGazetteDate(formula: FormulaResponse) = launchIntent(Intent(this, GazetteDateActivity::class.java).apply {
    putExtra(IntentExtra.Formula.data, formula)
}, requestCode = 123)
