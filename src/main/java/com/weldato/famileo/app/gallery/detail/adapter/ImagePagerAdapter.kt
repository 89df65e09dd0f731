/*
 * Supplies one PhotoFragment per image to a view pager, building each from the image's image
 * field, and keeps track of the fragment the pager currently shows.
 */
package com.weldato.famileo.app.gallery.detail.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.model.UserProfile as Image
import com.weldato.famileo.app.gallery.detail.PhotoFragment

class ImagePagerAdapter(fragmentManager: FragmentManager, var images: List<Image>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var currentFragment: PhotoFragment? = null
        private set

    /**
     * The pager calls this with its primary page. Because of the as? cast, an object that is not a
     * PhotoFragment leaves currentFragment null.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (currentFragment != `object`) {
            currentFragment = `object` as? PhotoFragment
        }
        super.setPrimaryItem(container, position, `object`)
    }

    override fun getItem(position: Int): Fragment {
        return PhotoFragment.newInstance(images[position].image)
    }

    override fun getCount(): Int {
        return images.size
    }
}
