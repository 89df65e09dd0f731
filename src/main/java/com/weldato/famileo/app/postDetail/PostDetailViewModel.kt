/*
 * Holds the post shown on the detail screen in LiveData, seeded from the constructor. Exposes it
 * read-only while letting the activity replace it after an edit.
 */
package com.weldato.famileo.app.postDetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.post.data.PostData

class PostDetailViewModel(private val postData: PostData) : PostViewModel() {

    private val postLiveData = MutableLiveData<PostData>()

    init {
        setPostData(postData)
    }

    fun getPostLiveData(): LiveData<PostData> {
        return postLiveData
    }

    fun setPostData(postData: PostData) {
        postLiveData.value = postData
    }
}
