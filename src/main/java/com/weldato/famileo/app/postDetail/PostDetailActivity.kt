/*
 * Shows one post taken from the launching intent: the author, the date, an optional image, an
 * optional attachment and the text. The post's author also gets a menu to edit or delete it. The
 * post lives in PostDetailViewModel's LiveData, and PostDataObserver redraws every view each time
 * that value changes, both at start and after an edit result arrives in onActivityResult. Touches
 * on the image go to a gesture detector and a scale detector. A single tap, or the start of a
 * pinch, opens the image zoom screen through sharePost. The shared scaling flag stops a tap during
 * a pinch from opening it a second time.
 */
package com.weldato.famileo.app.postDetail

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.formatDateLabel
import com.weldato.famileo.utils.loadPost as loadPostImageWithDefaults
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import com.weldato.korian.R
import app.navigation.ViewIds
import app.navigation.ViewUtils
import app.navigation.alertYesNo
import app.navigation.getPostData
import app.navigation.goToFile
import app.navigation.goToImageZoom
import app.navigation.goToNewMessage
import app.navigation.putPostDataExtra
import app.navigation.showGenericErrorMessageAndFinish

class PostDetailActivity : BaseMenuActivity() {

    private lateinit var viewModel: PostDetailViewModel
    private lateinit var gestureDetector: GestureDetector
    private lateinit var scaleGestureDetector: ScaleGestureDetector

    /**
     * Set to true between onScaleBegin and onScaleEnd, and read by onSingleTapUp.
     */
    private var scaling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContent(R.layout.activity_post_detail)
        setActionBarTitle(getString(R.string.post_title))
        showRightActionButton(R.drawable.menu_more)
        // When the intent carries no post, the error path runs and no view model is created or
        // observed.
        initViewModel()

        // Both detectors are lateinit and must exist before TouchForwarder gets events. Touches
        // only arrive after onCreate has set them.
        gestureDetector = GestureDetector(this, GestureListener())
        scaleGestureDetector = ScaleGestureDetector(this, ScaleListener())

        dismissLoader()
    }

    fun initViewModel() {
        intent.getPostData()?.let { postData ->
            viewModel = ViewModelProvider(this, ViewModelFactory(postData)).get(PostDetailViewModel::class.java)
            // Fires once the activity is started, with the value set in the view model's init
            // block, and again after every setPostData.
            viewModel.getPostLiveData().observe(this, PostDataObserver())
            observePostDeletion(viewModel)
        } ?: showGenericErrorMessageAndFinish()
    }

    private fun showDeleteConfirmation(postData: PostData) {
        // The post is deleted only after the user confirms.
        alertYesNo(
            message = getString(R.string.new_message_delete_confirmation),
            yesCallback = {
                viewModel.deletePost(postData)
            }
        )
    }

    private fun showPostMenu(postData: PostData) {
        PopupMenu(this, findViewById<ImageButton>(ViewIds.menuButton)).apply {
            menuInflater.inflate(R.menu.menu_post, menu)
            setOnMenuItemClickListener {
                // Every item, including unknown ids, returns true and marks the click as consumed.
                when (it.itemId) {
                    R.id.update -> {
                        goToNewMessage(postData)
                        true
                    }
                    R.id.delete -> {
                        showDeleteConfirmation(postData)
                        true
                    }
                    else -> true
                }
            }
            show()
        }
    }

    /**
     * Passes the deleted post back to the caller in the result intent under result code 1234.
     */
    override fun onPostDeleted(postData: PostData) {
        val intent = Intent()
        intent.putPostDataExtra(postData)
        setResult(1234, intent)
        finish()
    }

    /**
     * The action bar button reuses menuButton's click listener, which is attached only when the
     * current user wrote the post.
     */
    override fun onRightButtonClick() {
        findViewById<ImageButton>(ViewIds.menuButton).performClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only request code 100 with RESULT_OK and an intent holding a post updates the screen.
        // The same intent becomes this activity's result, so the caller also gets the edited post.
        if (requestCode == 100 && resultCode == RESULT_OK && intent != null) {
            intent.getPostData()?.let {
                viewModel.setPostData(it)
                setResult(RESULT_OK, intent)
            }
        }
    }

    inner class PostDataObserver : Observer<PostData> {

        override fun onChanged(postData: PostData) {
            // Hidden first so that the owner-only menu stays hidden unless the current user id
            // matches postData.userId.
            findViewById<ImageButton>(ViewIds.menuButton).run {
                visibility = View.GONE
                if (AppPreferences().currentUserId == postData.userId) {
                    setOnClickListener(MenuClickListener(postData))
                    visibility = View.VISIBLE
                }
            }
            // Keeps the action bar button in step with the menu button, so non-owners see neither.
            findViewById<ImageButton>(R.id.actionBarRightButton).visibility = findViewById<ImageButton>(ViewIds.menuButton).visibility

            findViewById<ImageView>(ViewIds.authorImage).loadProfile(postData.userImage, this@PostDetailActivity)
            findViewById<TextView>(ViewIds.authorName).run {
                setLargeSize()
                text = postData.userName
            }
            findViewById<TextView>(ViewIds.dateText).run {
                setSmallSize()
                text = formatDateLabel(this@PostDetailActivity, postData.date, postData.public)
            }
            findViewById<ImageView>(ViewIds.postImage).run {
                loadPostImageWithDefaults(postData.image)
                setOnTouchListener(TouchForwarder(postData))
                // A null or empty image hides the image view entirely.
                visibility = if (postData.image.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            // Hidden by default and shown only when the post has an attached file.
            val button = findViewById<Button>(ViewIds.attachmentButton).apply { visibility = View.GONE }
            postData.attachedFile?.let {
                ViewUtils.setDocumentButtonDrawable(button, this@PostDetailActivity, it)
                button.setOnClickListener(LinkClickListener(it, button, postData))
                button.visibility = View.VISIBLE
            }

            findViewById<TextView>(ViewIds.messageText).run {
                setMediumSize()
                text = postData.text
            }
        }

        inner class MenuClickListener(private val postData: PostData) : View.OnClickListener {

            override fun onClick(v: View?) {
                showPostMenu(postData)
            }
        }

        inner class TouchForwarder(postData: PostData) : View.OnTouchListener {

            /**
             * Every event goes to both detectors. Returning true keeps the rest of the gesture
             * coming to this view.
             */
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                gestureDetector.onTouchEvent(event)
                scaleGestureDetector.onTouchEvent(event)
                return true
            }
        }

        inner class LinkClickListener(private val link: String, button: Button, postData: PostData) : View.OnClickListener {

            override fun onClick(v: View?) {
                goToFile(link)
            }
        }
    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Returning false tells the detector not to consume the change, so the scale factor keeps
         * accumulating from the gesture's start.
         */
        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            return false
        }

        /**
         * Opening zoom as soon as a pinch starts. Returning true lets the gesture continue so
         * onScaleEnd later clears the flag.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            sharePost()
            scaling = true
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            scaling = false
        }
    }

    inner class GestureListener : GestureDetector.OnGestureListener {

        override fun onShowPress(e: MotionEvent?) {
            // nothing
        }

        /**
         * A tap while a pinch is in progress is ignored, because onScaleBegin has already opened
         * the zoom.
         */
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            if (!scaling) {
                sharePost()
            }
            return true
        }

        /**
         * Reports the down event as handled.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent?) {
            // nothing
        }
    }

    private fun sharePost() {
        // Reads the post currently held in LiveData and does nothing when there is no post or no
        // image.
        viewModel.getPostLiveData().value?.image?.let { goToImageZoom(it) }
    }

    class ViewModelFactory(private val postData: PostData) : ViewModelProvider.Factory {

        /**
         * Ignores the requested class and always builds a PostDetailViewModel, so it is valid only
         * for that type.
         */
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PostDetailViewModel(postData) as T
        }
    }
}
