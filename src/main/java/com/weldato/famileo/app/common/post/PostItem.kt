/*
 * Renders one wall post as a FlexibleAdapter item. bindViewHolder fills in the author, date,
 * optional photo, text and unread background, and it wires every click handler. The avatar opens
 * the author's profile, but only when the post is from family, the author is enabled and the host
 * is a WallActivity. The edit button appears only on the current user's own posts and opens a
 * popup whose choices go to the listener, as does the document button. A card tap is forwarded to
 * the adapter's item click listener. Items compare equal by post id alone.
 */
package com.weldato.famileo.app.common.post

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.app.wall.containers.WallActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.loadPost
import com.weldato.famileo.utils.loadProfile
import com.weldato.famileo.utils.formatDateLabel
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.smallSize as setSmallSize
import com.weldato.korian.R
import com.google.android.material.card.MaterialCardView
import app.model.WallPost
import app.navigation.goToProfile
import app.navigation.setDocumentButtonDrawable
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_post.view.*
import com.weldato.famileo.utils.ImageLoader

class PostItem(val postData: PostData, val listener: PostActionListener?, val post: WallPost) :
        AbstractFlexibleItem<PostItem.PostViewHolder>() {

    override fun getLayoutRes(): Int {
        return R.layout.item_post
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): PostViewHolder {
        return PostViewHolder(view, adapter)
    }

    override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: PostViewHolder, position: Int, payloads: List<Any>?
    ) {
        val context = holder.itemView.context

        ImageLoader.loadProfile(holder.authorImage, postData.userImage, context)
        // If the context is not a WallActivity, the cast yields null and the tap does nothing.
        holder.authorImage.setOnClickListener {
            if (postData.fromFamily && postData.authorEnabled) {
                (context as? WallActivity)?.run {
                    goToProfile(postData.userId, false)
                }
            }
        }

        // Text sizes are applied again on every bind, so recycled holders pick up the current size
        // setting.
        holder.authorName.setMediumSize()
        holder.authorName.text = postData.userName

        holder.dateText.setSmallSize()
        // The post's public flag is passed along, so the label can differ for public posts.
        holder.dateText.text = formatDateLabel(context, postData.date, postData.public)

        // Both branches set visibility because holders are recycled; without the else, a post with
        // no image would keep the previous post's photo view shown.
        if (postData.image.isNullOrEmpty()) {
            holder.photoImageView.visibility = View.GONE
        } else {
            ImageLoader.loadPost(holder.photoImageView, postData.image, context)

            holder.photoImageView.visibility = View.VISIBLE
        }

        holder.messageTextView.setMediumSize()
        holder.messageTextView.text = postData.text

        bindEditButton(holder, context)
        bindDocumentButton(holder, context)

        // Reports the holder's current adapter position, not the one captured at bind time.
        holder.cardView.setOnClickListener {
            adapter.mItemClickListener.onItemClick(it, holder.flexibleAdapterPosition)
        }
        // Unread posts get the rounded drawable; read ones get a plain colour resource as
        // background.
        holder.constraintLayout.setBackgroundResource(if (postData.isUnread) R.drawable.background_grey_light_round_primary else R.color.greyLight)

    }

    /**
     * The attached file string is what the listener receives as the url to open.
     */
    private fun bindDocumentButton(
            holder: PostViewHolder, context: Context
    ) {
        val documentButton = holder.documentButton
        val attachedFile = postData.attachedFile
        if (attachedFile != null) {
            documentButton.setDocumentButtonDrawable(context, attachedFile)
            documentButton.setMediumSize()
            documentButton.setOnClickListener { listener?.onDocumentOpen(attachedFile) }
            documentButton.visibility = View.VISIBLE
        } else {
            documentButton.visibility = View.GONE
        }
    }

    private fun bindEditButton(
            holder: PostViewHolder, context: Context
    ) {
        // A new AppPreferences is created on each bind to read the current id. INVISIBLE keeps the
        // button's space, so the layout does not shift between own and other posts.
        if (AppPreferences().currentUserId == postData.userId) {
            holder.editButton.visibility = View.VISIBLE
            holder.editButton.setOnClickListener { view -> showPostMenu(context, view, postData) }
        } else {
            holder.editButton.visibility = View.INVISIBLE
        }
    }

    /**
     * The menu is inflated again on every tap, and it is given the same postData that this item
     * holds.
     */
    private fun showPostMenu(context: Context, view: View, postData: PostData) {
        val popupMenu = PopupMenu(context, view)

        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.menu_post, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.delete -> listener?.onPostDelete(postData)
                R.id.update -> listener?.onPostUpdate(postData)
            }
            // Every selection counts as handled, including when listener is null and nothing is
            // called.
            true
        }

        popupMenu.show()
    }


    /**
     * Only the id is compared, so an item with edited content still equals the old one; hashCode
     * uses the same id to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other is PostItem && other.postData.id == postData.id
    }

    override fun hashCode(): Int {
        return postData.id.hashCode()
    }

    /**
     * Looks up each child view once when the holder is created, so binds do not search the view
     * tree again.
     */
    class PostViewHolder(
            view: View, adapter: FlexibleAdapter<out IFlexible<*>>
    ) : FlexibleViewHolder(view, adapter) {
        val cardView: MaterialCardView = view.cardView
        val authorImage: ImageView = view.authorImage
        val authorName: TextView = view.authorName
        val dateText: TextView = view.dateText
        val photoImageView: ImageView = view.photoImageView
        val messageTextView: TextView = view.messageTextView
        val editButton: ImageButton = view.editButton
        val documentButton: Button = view.documentButton
        val constraintLayout: ConstraintLayout = view.constraintLayout
    }
}
