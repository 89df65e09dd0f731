/*
 * Tests the photo pager's menu actions and its swiping. screen is built lazily on first use in
 * each test: it seeds two photo posts, opens the pager at index 0 and waits until that page's
 * image holds a bitmap, so every action runs on a loaded photo. choose opens the right-button
 * popup and clicks the row whose menu item has the given id.
 */
package com.weldato.famileo.app.gallery

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.MenuItem
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.navigation.IntentExtra
import com.weldato.famileo.app.App
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.gallery.detail.PhotoDetailActivity
import com.weldato.famileo.app.gallery.detail.adapter.ImagePagerAdapter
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
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PhotoDetailTest {

    @get:Rule
    val app = AppRule()

    /** The pager on the first of two photos of the family's wall, once that photo is shown. */
    private val screen: PhotoDetailActivity by lazy {
        val family = SignedIn()
        repeat(2) { Wall.addPhotoPost(family.pad["pad_id"].asLong, family.user, "Photo $it", Date(System.currentTimeMillis() - it * 60_000L)) }
        // The count of 2 matches the two posts just seeded.
        val info = GalleryInfo("All", 2, null, GalleryType.All)
        val intent = Intent(App.instance, PhotoDetailActivity::class.java)
            .putExtra(IntentExtra.GalleryInfo.key, info).putExtra(IntentExtra.PhotoIndex.key, 0)
        Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get().also { screen ->
            val pager = screen.findViewById<ViewPager>(R.id.viewPager)
            // A null anywhere in this chain, such as no current fragment yet, keeps the wait
            // going.
            app.await { (pager.adapter as ImagePagerAdapter).currentFragment?.view?.findViewById<ImageView>(R.id.imageView)?.drawable is BitmapDrawable }
        }
    }

    private fun title() = screen.findViewById<TextView>(R.id.actionBarTitle).text.toString()

    private fun choose(item: Int) {
        screen.onRightButtonClick()
        val list = shadowOf(App.instance as Application).latestPopupWindow.contentView as ListView
        // The row is found by item id rather than by position; first throws if no row carries that
        // id.
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == item }, 0)
    }

    @Test
    fun sharingOffersTheWrittenPhotoToOtherApps() {
        // The permission is granted beforehand, so sharing needs no request.
        shadowOf(App.instance as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose(R.id.share)
        // Peeks instead of taking, so the chooser intent is still queued for the next read.
        app.await { shadowOf(screen).peekNextStartedActivity() != null }

        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.weldato.korian.file_provider", uri.authority)
        // The shared file is named by the URI's last segment and must be non-empty in the app's
        // pictures folder.
        assertTrue(File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).length() > 0)
    }

    @Test
    fun savingAsksForStorageFirstThenSavesThePhotoInThePicturesFolder() {
        choose(R.id.save)
        // Without the permission, saving must first request write storage and nothing else.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())

        shadowOf(App.instance as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Result 0 is PackageManager.PERMISSION_GRANTED; Robolectric shows no dialog, so the grant
        // is passed back by hand.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        app.await { app.lastToast() != null }

        assertEquals(screen.getString(R.string.gallery_picture_saved_android), app.lastToast())
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), screen.getString(R.string.directory_name))
        // Exactly one non-empty .jpg must sit in the app-named folder under public Pictures; a
        // missing folder gives null and fails.
        assertEquals(1, folder.listFiles()?.count { it.name.endsWith(".jpg") && it.length() > 0 })
    }

    @Test
    fun swipingShowsTheNextPhoto() {
        assertEquals("1 of 2", title())
        // Drags left by 80% of the pager's width, which must bring the next page.
        screen.findViewById<ViewPager>(R.id.viewPager).apply { beginFakeDrag(); fakeDragBy(-width * 0.8f); endFakeDrag() }
        app.await { title() == "2 of 2" }

        assertEquals(1, screen.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
