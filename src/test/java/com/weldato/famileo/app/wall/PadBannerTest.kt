/*
 * Follows a pad banner change from the wall. Tapping the pad image opens a choice dialog, and its
 * second item starts a content picker. The picker's result starts CropActivity in the banner
 * format. The cropped photo is then uploaded, so the Backend pad gains pad_large_image_3x and the
 * app's pad cache ends with the same value. Robolectric's receiveResult hands each result back in
 * the order the wall asked for it.
 */
package com.weldato.famileo.app.wall

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.crop.CropActivity
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.backend.Backend
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PadBannerTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun aPickedPhotoIsCroppedAsABannerAndUploadedForThePad() {
        val family = SignedIn()
        val padId = family.pad["pad_id"].asLong
        // Storage and camera permissions are granted up front, so the pick flow does not stop at a
        // permission request.
        shadowOf(App.instance as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val wall = Robolectric.buildActivity(WallActivity::class.java).setup().get()
        val list = wall.findViewById<RecyclerView>(R.id.wallRecyclerView)
        app.await { list.adapter?.itemCount ?: 0 > 0 }
        // The wall's own start-up refresh of the pads lands first, so it cannot overwrite the new banner.
        app.settle()
        // The list is measured and laid out by hand, so its rows exist as child views and the pad
        // image can be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 800, 4000)

        list.findViewById<android.view.View>(R.id.padImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 of the dialog must be the entry that starts ACTION_GET_CONTENT, as this intent's
        // check shows.
        val picker = shadowOf(wall).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // An 800 by 360 PNG written to a temporary file gives the picker a real image to return.
        val photo = File.createTempFile("banner", ".png").also { ImageIO.write(BufferedImage(800, 360, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(wall).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val crop = shadowOf(wall).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, crop.component?.className)
        assertEquals(CropFormat.Banner.value, crop.getIntExtra(IntentExtra.CropFormat.key, 0))
        shadowOf(wall).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(IntentExtra.PhotoUri.key, Uri.fromFile(photo)))
        app.await { Backend.pads[padId]!!.has("pad_large_image_3x") }

        val banner = Backend.pads[padId]!!["pad_large_image_3x"].asString
        // The cached pad must end with the same banner value that Backend stored, so the upload's
        // result also reaches local storage.
        app.await { App.cache.padRepository.findByIdent(padId)?.padLargeImage == banner }
    }
}
