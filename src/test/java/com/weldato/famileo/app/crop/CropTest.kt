/*
 * Runs the crop screen on a generated 600x400 image and checks the file it returns. crop() passes
 * the file path and format in the intent, waits for the validate button to appear, optionally
 * picks a frame, validates, and waits for the screen to finish with RESULT_OK. It then opens the
 * file from the result's photo URI, and ratio() compares its width over height with each format's
 * frame.
 */
package com.weldato.famileo.app.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CropTest {

    @get:Rule
    val app = AppRule()

    /** A picked photo of 600x400 pixels. */
    private val picked: Uri by lazy {
        // Created once per test instance by lazy: a blank RGB PNG in a temp file, landscape at a
        // ratio of 1.5.
        Uri.fromFile(File.createTempFile("picked", ".png").also { ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", it) })
    }

    /** Crops [picked] in [format], choosing the crop type button [choice] if any; gives the returned file. */
    private fun crop(format: CropFormat, choice: Int? = null): File {
        val intent = Intent(App.instance, CropActivity::class.java)
            .putExtra(IntentExtra.FilePath.key, picked.toString()).putExtra(IntentExtra.CropFormat.key, format.value)
        val screen = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // The validate button becoming visible is the signal that the screen is ready, so the test
        // polls for it before clicking anything.
        app.await { screen.findViewById<android.view.View>(R.id.rightTextButton).visibility == android.view.View.VISIBLE }
        choice?.let { screen.findViewById<android.view.View>(it).performClick() }
        // Lets the frame change from the clicked button settle before validating.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        screen.onRightButtonClick()
        app.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val uri = shadowOf(screen).resultIntent.getParcelableExtra<Uri>(IntentExtra.PhotoUri.key)!!
        return File(uri.path!!)
    }

    private fun ratio(file: File) = ImageIO.read(file).let { it.width.toFloat() / it.height }

    @Test
    fun theCroppedPhotoIsAFileInTheWorkingDirectory() {
        val file = crop(CropFormat.Post)

        assertTrue(file.length() > 0)
        // The result is written to the app's external pictures directory, not next to the picked
        // temp file.
        assertEquals(App.instance.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), file.parentFile)
    }

    @Test
    fun eachFormatCropsToItsFrame() {
        // Each expected ratio is the frame's width over height, with 0.02 tolerance for pixel
        // rounding. Banner 1732/780 is about 2.22, Profile is square, and None keeps the photo's
        // 600/400 = 1.5.
        assertEquals(1732f / 780, ratio(crop(CropFormat.Banner)), 0.02f)
        assertEquals(1f, ratio(crop(CropFormat.Profile)), 0.02f)
        assertEquals(1.5f, ratio(crop(CropFormat.None)), 0.02f)
        // A post offers portrait and landscape frames; a landscape photo starts in the landscape one.
        assertEquals(1732f / 915, ratio(crop(CropFormat.Post)), 0.02f)
        // The portrait frame 896/1289 is about 0.70, and the original button keeps 1.5, as None
        // does.
        assertEquals(896f / 1289, ratio(crop(CropFormat.Post, R.id.portraitButton)), 0.02f)
        assertEquals(1.5f, ratio(crop(CropFormat.Post, R.id.originalButton)), 0.02f)
    }
}
