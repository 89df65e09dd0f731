/*
 * Extension properties that classify wall posts by type and read state, and a mapper that turns a
 * WallPost into PostData for display.
 */
package app.utils

import app.model.WallPost
import com.weldato.famileo.app.post.data.PostData
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.date.IsoDateFormatter

/**
 * Structure and pad posts count as family-facing along with family posts.
 */
val WallPost.forFamily get() = this.fromFamily || this.type in listOf("structure_post", "pad_post")

val WallPost.fromFamily get() = this.type == "family_post"

/**
 * A null read flag does not count as unread, and posts by the current user are never unread.
 */
val WallPost.isUnread get() = this.isRead == false && authorId != AppPreferences().currentUserId

/**
 * Null text becomes an empty string, a null privacy flag counts as public, and the post's file
 * goes into attachedFile while file stays null.
 */
fun WallPost.toPostData() = PostData(
    id = wallPostId, date = IsoDateFormatter.createIsoDateTime().parse(date), text = text.orEmpty(), image = image, file = null,
    public = this.isPrivate != true, userId = authorId, userImage = authorImage,
    userName = authorName, attachedFile = file, gazetteId = gazetteId,
    fromFamily = this.fromFamily, authorEnabled = authorEnabled, isUnread = this.isUnread,
    forFamily = this.forFamily
)
