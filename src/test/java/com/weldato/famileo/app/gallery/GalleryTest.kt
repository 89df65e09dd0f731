/*
 * Walks the gallery from the album list to a photo's detail screen. Robolectric records started
 * activities instead of launching them, so each step builds the next activity from the intent the
 * previous one started.
 */
package com.weldato.famileo.app.gallery

import android.widget.GridView
import android.widget.TextView
import com.weldato.famileo.app.AppRule
import com.weldato.famileo.app.SignedIn
import com.weldato.famileo.app.gallery.detail.PhotoDetailActivity
import com.weldato.famileo.app.gallery.home.containers.HomeGalleryActivity
import com.weldato.famileo.app.gallery.list.GalleryListActivity
import com.weldato.famileo.backend.Wall
import com.weldato.korian.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun albumsLeadToTheirPhotosAndAPhotoOpensInThePager() {
        val family = SignedIn()
        val padId = family.pad["pad_id"].asLong
        // Each photo post is one minute older than the one before, so the three have distinct
        // dates.
        repeat(3) { Wall.addPhotoPost(padId, family.user, "Photo $it", Date(System.currentTimeMillis() - it * 60_000L)) }
        // A text-only post, which must add no cell: the grid is awaited at 3.
        Wall.addPost(padId, family.user, "No photo")
        val albums = Robolectric.buildActivity(HomeGalleryActivity::class.java).setup().get()
        val all = albums.findViewById<android.view.View>(R.id.galleryView1)
        app.await { all.findViewById<TextView>(R.id.titleViewModel).text.isNotEmpty() }
        assertEquals(albums.getString(R.string.gallery_all), all.findViewById<TextView>(R.id.titleViewModel).text.toString())

        all.performClick()
        val photos = Robolectric.buildActivity(GalleryListActivity::class.java, shadowOf(albums).nextStartedActivity).setup().get()
        val grid = photos.findViewById<GridView>(R.id.photosGridView)
        app.await { grid.adapter?.count == 3 }
        // Clicks position 1, the second photo; the test only checks that this opens the detail
        // screen.
        grid.performItemClick(null, 1, 1)

        val detail = shadowOf(photos).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, detail.component?.className)
        // setup runs the detail screen through its lifecycle, so the test fails if opening it
        // throws.
        Robolectric.buildActivity(PhotoDetailActivity::class.java, detail).setup()
    }
}
