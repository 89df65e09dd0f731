/*
 * Loads the current pad, then the locale list, then the relationship options, and publishes them
 * together as a StatePad through state. It then validates the form and sends it as a multipart
 * create or update request, reporting the outcome through result. The two loads run strictly in
 * sequence: the relationships request starts only after the locales request succeeds. A failure in
 * either load posts an empty StatePad instead. The editable vars are seeded from the pad when
 * loading finishes, may be changed by the UI, and are read back when the request is built.
 */
package com.weldato.famileo.app.padUpdate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.RealmStore
import app.model.Member
import app.model.Option
import app.utils.isSubscriptionManager
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.LocaleResponse
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.multipartBody as toMultipartPart
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date

class PadUpdateViewModel(database: RealmStore) : PostViewModel() {
    /**
     * Read once at construction. When it is null, saveProfile sends nothing and posts no result.
     */
    private val pad: Member?
    val isNew: Boolean

    var padName: String? = null
    var profileImage: File? = null
    var birthDate: Date? = null
    var nickname: String? = null
    var updateDate: Date? = null
    var country: String? = null
    var language: String? = null

    private val stateLive = MutableLiveData<StatePad>()
    val state: LiveData<StatePad>
        get() = stateLive

    private val resultLive = MutableLiveData<FormStatus>()
    val result: LiveData<FormStatus>
        get() = resultLive

    /**
     * The first six values each name the field that failed in submit. Success and Failure report
     * the outcome of the save request.
     */
    enum class FormStatus {
        FirstName,
        LastName,
        Name,
        Address,
        ZipCode,
        City,

        Success,
        Failure
    }

    init {
        pad = database.padRepository.findCurrent()
        val member = database.structureRepository.findCurrent()
        // False when no structure member is stored. The value picks between createPadManager and
        // updatePad in saveProfile.
        isNew = member?.isSubscriptionManager(pad) ?: false
        apiService.getLocales()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(

                Consumer { fetchRelations(it) },

                Consumer { stateLive.value = StatePad() }
            )
    }

    private fun fetchRelations(locales: List<LocaleResponse>) {
        apiService.getRelationships()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(

                Consumer {
                    // A missing relationships list becomes empty, so StatePad never holds a null
                    // list.
                    val relationships = it.relationships.orEmpty()
                    pad?.let {
                        padName = it.padImage
                        birthDate = IsoDateFormatter.createIsoDateTime().parse(it.birthdayDate)
                        nickname = it.country
                        updateDate = IsoDateFormatter.createIsoDateTime().parse(it.nameDayDate)
                        country = it.locale?.code
                        language = it.relationship
                    }
                    // The state is posted even when pad is null, carrying the loaded lists with a
                    // null pad.
                    stateLive.value = StatePad(pad, locales, relationships)
                },

                Consumer { stateLive.value = StatePad() }
            )
    }

    private fun saveProfile(firstName: String, lastName: String, name: String, address: String, addressComplement: String, zipCode: String, city: String) {
        // Without a current pad the save stops here, and neither Success nor Failure is posted.
        val pad = pad ?: return

        // The image part is built only when profileImage is set; otherwise null is passed to
        // either request.
        val image = profileImage?.toMultipartPart("profile_image")
        // The create request sends every form field, while the update request sends only the
        // image, updateDate and language. Null dates and strings are sent as empty text parts.
        val source = if (isNew) {
            apiService.createPadManager(
                pad.padId,
                image,
                firstName.toPlainTextRequestBody(),
                lastName.toPlainTextRequestBody(),
                (IsoDateFormatter.createIsoDateTime().format(birthDate) ?: "").toPlainTextRequestBody(),
                name.toPlainTextRequestBody(),
                address.toPlainTextRequestBody(),
                addressComplement.toPlainTextRequestBody(),
                zipCode.toPlainTextRequestBody(),
                city.toPlainTextRequestBody(),
                (nickname ?: "").toPlainTextRequestBody(),
                (IsoDateFormatter.createIsoDateTime().format(updateDate) ?: "").toPlainTextRequestBody(),
                (country ?: "").toPlainTextRequestBody(),
                (language ?: "").toPlainTextRequestBody()
            )
        } else {
            apiService.updatePad(pad.padId, image,
                (IsoDateFormatter.createIsoDateTime().format(updateDate) ?: "").toPlainTextRequestBody(),
                (language ?: "").toPlainTextRequestBody()
            )
        }
        source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(

                Consumer {
                    // The returned pad is cached only when present, but Success is posted either
                    // way.
                    it.pad?.let { saved -> App.cache.saveObject(saved) }
                    resultLive.value = FormStatus.Success
                },

                Consumer { resultLive.value = FormStatus.Failure }
            )


    }

    /**
     * Checks run top to bottom and only the first failure is posted. For example, firstName "A",
     * lastName "", name "Jo" posts LastName: one character passes the first check, the empty
     * lastName fails the second, and name is never checked. addressComplement is never validated.
     */
    fun submit(firstName: String, lastName: String, name: String, address: String, addressComplement: String, zipCode: String, city: String) {
        when {
            firstName.length < 1 -> resultLive.value = FormStatus.FirstName
            lastName.length < 1 -> resultLive.value = FormStatus.LastName
            name.length < 2 -> resultLive.value = FormStatus.Name
            address.length < 2 -> resultLive.value = FormStatus.Address
            zipCode.length < 2 -> resultLive.value = FormStatus.ZipCode
            city.length < 2 -> resultLive.value = FormStatus.City

            else -> saveProfile(firstName, lastName, name, address, addressComplement, zipCode, city)
        }
    }

    /**
     * The defaults make StatePad() the empty state posted on load failure.
     */
    data class StatePad(
        val pad: Member? = null,
        val locales: List<LocaleResponse> = listOf(),
        val relationships: List<Option> = listOf()
    )
}
