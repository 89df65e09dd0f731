/*
 * Follows an image shared from outside through SharingActivity, which starts the crop screen, then
 * on the crop result starts the post form and finishes. The test answers the crop with the same
 * generated PNG and builds the form from the started intent. It then submits text and checks that
 * the pad received one post with text and image, and that the validation toast was shown.
 */
package com.weldato.famileo.app.sharing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.crop.CropActivity
import com.weldato.famileo.app.post.PostActivity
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SharingTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun anImageSharedFromAnotherAppIsCroppedAndPostedOnTheWall() {
        val family = SignedIn()
        // A 400 by 300 RGB PNG in a temp file, sent as EXTRA_STREAM of an ACTION_SEND intent.
        val photo = File.createTempFile("shared", ".png").also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", it) }
        val shared = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
        val sharing = Robolectric.buildActivity(SharingActivity::class.java, shared).setup().get()
        // Peeks without consuming, so the intent is still there to be read below.
        app.await { shadowOf(sharing).peekNextStartedActivityForResult() != null }

        val crop = shadowOf(sharing).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, crop.component?.className)
        shadowOf(sharing).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(IntentExtra.PhotoUri.key, Uri.fromFile(photo)))
        // The form is built from the intent SharingActivity started after the crop result, which
        // is what makes the photo area visible.
        val form = Robolectric.buildActivity(PostActivity::class.java, shadowOf(sharing).nextStartedActivityForResult.intent).setup().get()
        assertTrue(sharing.isFinishing)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.photoLayout).visibility)

        form.findViewById<EditText>(R.id.message).setText("Seen at the fair")
        form.findViewById<Button>(R.id.rightTextButton).performClick()
        app.await { form.isFinishing }
        // single() demands exactly one post on the pad.
        val post = Wall.posts[family.pad["pad_id"].asLong].orEmpty().single().json
        assertEquals("Seen at the fair", post["text"].asString)
        assertTrue(post.has("image_2x"))
        assertEquals(App.instance.getString(R.string.extension_validation), app.lastToast())
    }
}
