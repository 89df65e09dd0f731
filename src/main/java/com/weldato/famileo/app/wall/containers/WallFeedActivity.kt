/*
 * Base activity for screens that show a post feed: one FlexibleAdapter is shared by every
 * RecyclerView a subclass sets up, and all data work goes to the view model that findViewModel
 * picks. Taps, edits, deletions and document opens become navigation calls or model calls.
 * Subclasses call setupRecyclerView and observeFeed once their view model exists; onCreate
 * installs the click listener first. A five-second CountDownTimer refreshes the visible range; it
 * starts on resume and, in WallActivity, when scrolling stops, and it is cancelled on pause or
 * renewed scrolling. A result with request code 100 hands the returned post's id, date and refresh
 * flag to the model.
 */
package com.weldato.famileo.app.wall.containers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.alertYesNo
import app.navigation.getPostData
import app.navigation.getPostIsNew
import app.navigation.goToFile
import app.navigation.goToNewMessage
import app.navigation.goToPostDetail
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.common.post.PostActionListener
import com.weldato.famileo.app.common.post.PostItem
import com.weldato.famileo.app.family.profile.containers.ProfileActivity
import com.weldato.famileo.app.feed.ItemListViewModel
import com.weldato.famileo.app.post.data.PostData
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

@Suppress("LeakingThis")
open class WallFeedActivity : BaseMenuActivity(), PostActionListener {

  /**
   * The adapter of the recyclerViews displaying posts
   */
  protected val adapter = FlexibleAdapter<IFlexible<*>>(ArrayList())

  /**
   * Timer that refreshes post in displays
   */
  private lateinit var refreshTimer: CountDownTimer

  /**
   * Find the right viewModel of the activity
   *
   * @return
   */
  private fun findViewModel(): ItemListViewModel? {
    // Smart casts reach each subclass's own viewModel; any other subclass gets null, so every
    // model call in this class silently does nothing there.
    return if (this is WallActivity) viewModel
    else if (this is ProfileActivity) viewModel
    else null
  }

  /**
   * Scroll to the right position
   *
   * @param view
   * @param position
   */
  private fun scrollToAdjusted(view: RecyclerView, position: Int) {
    val count = adapter.itemCount
    view.smoothScrollToPosition(
      if (position in 1 until count) {
        position - 1
      } else {
        position
      }
    )
  }

  /**
   * Setup adapter listeners to switch the right viewModel
   */
  private fun setupAdapterListeners() {
    adapter.setDisplayHeadersAtStartUp(true)
    adapter.setStickyHeaders(true)

    // Looks the item up in the view model's current list, not the adapter, so both must share
    // positions; only a PostItem consumes the click, even when its postData is null.
    adapter.mItemClickListener = FlexibleAdapter.OnItemClickListener { _, position ->
      val item = findViewModel()?.items?.value?.items?.get(position)
      if (item is PostItem) {
        item.postData?.let {
          // Refreshes just the tapped post before opening its detail screen.
          findViewModel()?.refreshRange(position, position)
          goToPostDetail(it)
        }

        true
      } else {
        false
      }
    }
  }

  /**
   * Callback from EditMessageActivity
   */
  override fun onPostUpdate(postData: PostData) {
    goToNewMessage(postData)
  }

  /**
   * Callback from PostAdapter
   */
  override fun onDocumentOpen(document: String) {
    this.goToFile(document)
  }

  /**
   * Callback from PostAdapter
   */
  override fun onPostDelete(postData: PostData) {
    // The post is deleted only if the user confirms; answering no does nothing.
    alertYesNo(
      message = getString(R.string.new_message_delete_confirmation),
      yesCallback = { findViewModel()?.deletePost(postData) }
    )
  }

  /**
   * Refresh the displayed range of posts after five seconds while that view is active
   */
  protected fun startRefreshTimer() {
    // Remove other timers
    cancelRefreshTimer()

    // Range of items to refresh
    val first = adapter.flexibleLayoutManager.findFirstVisibleItemPosition()
    // The range is captured now, so the timer refreshes these positions even if the list scrolls
    // before it fires.
    val last = adapter.flexibleLayoutManager.findLastVisibleItemPosition()

    // Then setup the timer
    refreshTimer = object : CountDownTimer(5000, 5000) {
      override fun onTick(millisUntilFinished: Long) {

      }

      override fun onFinish() {
        findViewModel()?.refreshRange(first, last)
      }
    }
    refreshTimer.start()
  }

  protected fun cancelRefreshTimer() {
    // The catch covers the first call, made before refreshTimer has ever been assigned, when
    // reading the lateinit field throws.
    try {
      refreshTimer.cancel()
    } catch (e: Exception) {
    }
  }

  /**
   * Observe feed activity
   *
   * @param recyclerView
   */
  protected fun observeFeed(recyclerView: RecyclerView) {
    findViewModel()?.apply {
      // Inside apply, this is the view model, which is handed to observePostDeletion.
      observePostDeletion(this)

      // Observe scrolling
      selectedIndex.observe(this@WallFeedActivity, Observer { index ->
        index?.let {
          scrollToAdjusted(recyclerView, it)
        }
      })
    }
  }

  /**
   * When a new message has been taken into account
   */
  open fun onPostAdded() {
    // Override
  }

  /**
   * Activity lifecycle
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupAdapterListeners()
  }

  /**
   * Activity lifecycle
   */
  override fun onResume() {
    super.onResume()
    // Each resume replaces any running timer with a new five-second one.
    startRefreshTimer()
  }

  /**
   * Activity lifecycle
   */
  override fun onPause() {
    super.onPause()
    // No refresh fires while the activity is paused.
    cancelRefreshTimer()
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      findViewModel()?.apply {
        // The model's pending flag, target id and date are set before onPostAdded runs, so
        // overrides can read them.
        intent?.getPostData()?.let { postData ->
          pending = postData.refreshPostsNeeded
          targetId = postData.id
          updatedAt = postData.date
          onPostAdded()
        }
      }

      // Reload after a delay when a new post was created
      if (intent?.getPostIsNew() == true) {
        // Runs on the main thread 3500 ms later, and only when the returned post is new.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
          override fun run() {
            checkSubscriptionExpiry()
          }
        }, 3500L)
      }
    }
  }

  /**
   * Setup RecyclerView holding a feed
   *
   * @param recyclerView
   */
  protected fun setupRecyclerView(recyclerView: RecyclerView) {
    // Every call adds another scroll listener, so each RecyclerView should be set up once.
    recyclerView.layoutManager = LinearLayoutManager(this)
    recyclerView.adapter = adapter

    // Add endless scrolling
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // False means the list cannot move further down, so reaching the bottom asks the model to
        // refresh on any scroll state change there.
        if (!recyclerView.canScrollVertically(1)) {
          findViewModel()?.refresh()
        }

        // Activate the refresh timer if scroll stops
        if (this@WallFeedActivity is WallActivity) {
          // Only WallActivity ties the timer to scrolling: idle starts it, dragging or settling
          // cancels it.
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            startRefreshTimer()
          } else {
            cancelRefreshTimer()
          }
        }
      }
    })
  }
}
