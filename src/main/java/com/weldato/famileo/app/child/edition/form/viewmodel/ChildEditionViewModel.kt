/*
 * Sends child create and update requests to the API and reports each outcome through status. A
 * create whose error response carries a non-empty list of children is treated as a possible
 * duplicate. In that case the form data is kept, children gets a list of items built from those
 * matches, and status becomes Duplication. The items call back through ChildEditionCallback.
 * Picking an existing child sends the kept data as an update of that child, and the add item
 * re-posts the data with force set to 1. Requests run on the io scheduler, deliver on the main
 * thread and are tied to this view model's AutoDispose scope.
 */
package com.weldato.famileo.app.child.edition.form.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.family.children.edition.containers.childitems.AddChildItem
import com.weldato.famileo.app.family.children.edition.containers.childitems.ChildTitleItem
import com.weldato.famileo.app.family.children.edition.containers.childitems.OtherChildItem
import com.weldato.famileo.service.ErrorResponse
import com.weldato.famileo.utils.multipartBody as toMultipartPart
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.uber.autodispose.autoDispose as autoDisposable
import app.core.storage.cache.StructureRepository
import app.model.Child
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date

class ChildEditionViewModel(private val childId: Long?,
                            private val userDao: StructureRepository)
    : PostViewModel(), ChildEditionCallback {

    enum class ChildEditionStatus {
        Success,
        Failure,
        Duplication
    }

    /**
     * Read-only view of statusData; it holds null after clearStatus.
     */
    val status: LiveData<ChildEditionStatus>
        get() = statusData
    val children = MutableLiveData<MutableList<IFlexible<*>>>()
    var birthDate: Date? = null
    var imageFile: File? = null
    /**
     * Looked up once at construction when an id was given; stays null for a new child.
     */
    val child: Child? = childId?.let {
        userDao.findByIdent(it)
    }

    private val statusData = MutableLiveData<ChildEditionStatus>()
    /**
     * Set only by showChildren so both callbacks can resend the same form data; nothing here
     * resets it.
     */
    private var pendingChild: NewChild? = null

    /**
     * The default sends force as null; onChildRetry is the path that passes 1.
     */
    fun addChild(newChild: NewChild, force: Int? = null) {

        val call = apiService.addChild(
                newChild.firstName.toPlainTextRequestBody(),
                newChild.lastName.toPlainTextRequestBody(),
                newChild.birthday.toPlainTextRequestBody(),
                newChild.isMale,
                newChild.image?.toMultipartPart("file_image"),
                force
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)

        call.subscribe(
                {
                    statusData.value = ChildEditionStatus.Success
                },
                {
                    // Errors with a non-empty errors list become the duplicate choice; any other
                    // error, including an empty list, maps to Failure.
                    val errorResponse = ErrorResponse(it)
                    if (errorResponse.errors.isNotEmpty()) {
                        showChildren(errorResponse.errors, newChild)
                    } else {
                        statusData.value = ChildEditionStatus.Failure
                    }
                }
        )
    }

    /**
     * Builds the same body parts as addChild but sends no force value, and maps every error to
     * Failure.
     */
    private fun updateChild(id: Long, c: NewChild) {

        val call = apiService.updateChild(id,
                c.firstName.toPlainTextRequestBody(),
                c.lastName.toPlainTextRequestBody(),
                c.birthday.toPlainTextRequestBody(),
                c.isMale,
                c.image?.toMultipartPart("file_image")
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)

        call.subscribe(
                {
                    statusData.value = ChildEditionStatus.Success
                },
                {
                    statusData.value = ChildEditionStatus.Failure
                }
        )
    }

    /**
     * children is set before status, so an observer reacting to Duplication already finds the
     * list. For example, two matches give four items: the title, two OtherChildItem and the
     * AddChildItem.
     */
    private fun showChildren(list: List<Child>, newChild: NewChild) {
        pendingChild = newChild

        children.value = arrayListOf<IFlexible<*>>().apply {
            add(ChildTitleItem())
            list.forEach { add(OtherChildItem(it, this@ChildEditionViewModel)) }
            add(AddChildItem(this@ChildEditionViewModel))
        }
        statusData.value = ChildEditionStatus.Duplication
    }

    /**
     * Does nothing when the view model was created without a childId; new children go through
     * addChild instead.
     */
    fun saveChild(newChild: NewChild) {
        if (childId != null) {
            updateChild(childId, newChild)
        }
    }

    /**
     * LiveData replays its last value to new observers, so resetting to null keeps an old result
     * from being handled twice.
     */
    fun clearStatus() {
        statusData.value = null
    }

    /**
     * Uses the picked child's id rather than childId; it is a no-op until showChildren has stored
     * form data.
     */
    override fun onChildUpdate(child: Child) {
        pendingChild?.let {
            updateChild(child.id, it)
        }
    }

    /**
     * Resends the kept form data with force 1.
     */
    override fun onChildRetry() {
        pendingChild?.let {
            addChild(it, 1)
        }
    }
}
