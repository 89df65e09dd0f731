/*
 * Receives the document-open, edit and delete actions raised from a post card.
 */
package com.weldato.famileo.app.common.post

import com.weldato.famileo.app.post.data.PostData

interface PostActionListener {

    fun onDocumentOpen(url: String)

    fun onPostUpdate(postData: PostData)
    fun onPostDelete(postData: PostData)

}
