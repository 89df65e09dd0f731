/*
 * Drives the post form end to end under Robolectric. It picks a date and time through the platform
 * pickers, then chooses a photo through the second entry of the photo dialog. The picker and crop
 * requests are answered with a generated PNG, and the test then submits text and checks what
 * reached the fake wall. The shown date is read before the photo round trip and compared after it,
 * so the form must keep its chosen date across the pause and resume around the external
 * activities. Each dialog step idles the main looper so the next dialog or view update has run
 * before it is read.
 */
package com.weldato.famileo.app.post

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.crop.CropActivity
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.backend.Wall
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PostPhotoTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun aPickedAndCroppedPhotoIsPostedWithTheTextAndThePickedDate() {
        val family = SignedIn()
        // Granted before the form is built, so the photo flow below is expected to start the
        // picker directly.
        shadowOf(App.instance as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val intent = Intent(App.instance, PostActivity::class.java).putExtra(IntentExtra.PostData.key, PostData())
        val screen = Robolectric.buildActivity(PostActivity::class.java, intent).setup()
        val form = screen.get()
        // One day back from now; its year, month and day feed the date picker and the final check.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        form.findViewById<View>(R.id.date_picker).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Confirming the date leads to the time picker, which is only read as the latest dialog
        // once the looper has run.
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(14, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        // Kept to compare with the field after the photo round trip, which passes through pause
        // and resume.
        val shown = form.findViewById<TextView>(R.id.date_picker).text.toString()

        form.findViewById<View>(R.id.photoButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Paused as while the picker is in front; resume comes only after both results are
        // delivered.
        screen.pause()
        val picker = shadowOf(form).nextStartedActivityForResult.intent
        // A real 300 by 400 RGB PNG in a temp file; its URI answers both the picker and the crop.
        val photo = File.createTempFile("picked", ".png").also { ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(form).nextStartedActivityForResult.intent
        // The picker result must lead straight to the crop screen, with the post crop format as an
        // int extra.
        assertEquals(CropActivity::class.java.name, crop.component?.className)
        assertEquals(CropFormat.Post.value, crop.getIntExtra(IntentExtra.CropFormat.key, 0))
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(IntentExtra.PhotoUri.key, Uri.fromFile(photo)))
        screen.resume()
        // Lets pending work finish before the photo area and the date text are checked.
        app.settle()
        assertTrue(form.findViewById<View>(R.id.photoLayout).isShown)
        assertEquals(shown, form.findViewById<TextView>(R.id.date_picker).text.toString())

        form.findViewById<EditText>(R.id.message).setText("Our new garden")
        form.findViewById<Button>(R.id.rightTextButton).performClick()
        app.await { form.isFinishing }
        // single() fails unless exactly one post landed on the signed-in pad.
        val post = Wall.posts[family.pad["pad_id"].asLong].orEmpty().single()
        assertEquals("Our new garden", post.json["text"].asString)
        assertTrue(post.json.has("image_2x"))
        val minute = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // The first 11 characters of yyyy-MM-dd HH:mm are the date plus the space, so yesterday's
        // day is joined with the 14:30 set in the time picker; comparing at minute precision
        // ignores seconds.
        assertEquals(minute.format(yesterday.time).take(11) + "14:30", minute.format(post.date))
    }
}
