/*
 * Backs a profile-editing screen. On creation it loads the current user's account into profile and
 * copies a few of its fields into the mutable draft properties, which the screen may change before
 * it calls updateProfile. updateProfile validates the form locally and only then submits a
 * multipart update, whose outcome is posted to saveResult. A password change also refreshes the
 * stored WSSE credentials. checkManagerStatus runs on its own and reports through managerResult,
 * and all network calls run on the io scheduler, deliver on the main thread and are scoped to this
 * view model with AutoDispose.
 */
package com.weldato.famileo.app.family.editProfile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.storage.cache.RealmStore
import app.model.Account
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.ApiError
import com.weldato.famileo.service.UserInfo
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.WsseUsernameToken
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.multipartBody as toMultipartPart
import com.weldato.famileo.utils.requestBody as toPlainTextRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date

class EditProfileViewModel(private val database: RealmStore) : PostViewModel() {

    /**
     * Set once by the initial fetch: the loaded account, or null when the fetch fails.
     */
    val profile = MutableLiveData<Account>()

    private val saveResult = MutableLiveData<SaveResult>()
    private val managerResult = MutableLiveData<ManagerResult>()

    private val timestamp = AppPreferences().currentUserId

    /**
     * Draft values filled by the initial fetch and read by submitProfile; the screen may overwrite
     * them in between.
     */
    var username: String? = null
    var birthDate: Date? = null
    var optInFlag: Int? = null
    var phoneNumber: String? = null
    var avatarFile: File? = null

    fun observeSaveResult(): LiveData<SaveResult> = saveResult

    fun observeManagerResult(): LiveData<ManagerResult> = managerResult

    enum class ManagerResult {
        Success, Manager, Failure
    }

    enum class SaveResult {
        Fields, NewPassword, Success, Email, Password, Failure
    }

    init {
        apiService.fetchUser(userId = timestamp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({ response ->
                    username = response.image
                    birthDate = IsoDateFormatter.createIsoDateTime().parse(response.birthdayDate)
                    // A true value becomes 1 and false becomes 0, while a missing value stays
                    // null.
                    optInFlag = response.isMale?.let { if (it) 1 else 0 }
                    phoneNumber = response.country
                    profile.setValue(response)
                },
                {
                    // Posting null lets observers tell a failed load from one that has not
                    // finished.
                    profile.setValue(null)
                })
    }

    fun checkManagerStatus() {
        apiService.deleteAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                    managerResult.setValue(ManagerResult.Success)
                },
                {
                    // Only error code 667 is reported as Manager; every other error becomes
                    // Failure.
                    managerResult.setValue(if (ApiError(it).errorCode == 667)
                            ManagerResult.Manager
                        else
                            ManagerResult.Failure)
                })
    }

    /**
     * Stores WSSE credentials for the given login, using the salt the server returns for that
     * user.
     */
    private class ProfileRequestConsumer(
        private val username: String,
        private val password: String
    ) :
        Consumer<UserInfo> {
        override fun accept(userInfo: UserInfo) {
            WsseUsernameToken(username, password, userInfo.salt).saveCredentials()
        }
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Ignore
        }
    }

    /**
     * Errors are swallowed, so a failed lookup never calls saveCredentials and the screen gets no
     * signal about it.
     */
    private fun loadProfileFor(email: String, password: String) {
        apiService.getUserInfo(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(ProfileRequestConsumer(email, password), IgnoreErrorConsumer)
    }

    private fun submitProfile(
        firstName: String,
        lastName: String,
        email: String,
        password: String,
        newPassword: String
    ) {
        // A null avatar sends no file part, and a null phone number is sent as an empty string.
        // The birthday is formatted with the same ISO formatter that parsed it in init.
        apiService.updateUser(
            firstname = firstName.toPlainTextRequestBody(),
            name = lastName.toPlainTextRequestBody(),
            birthday = IsoDateFormatter.createIsoDateTime().format(birthDate).orEmpty().toPlainTextRequestBody(),
            file = avatarFile?.toMultipartPart(),
            isMale = optInFlag,
            email = email.toPlainTextRequestBody(),
            oldPassword = password.toPlainTextRequestBody(),
            password = newPassword.toPlainTextRequestBody(),
            country = phoneNumber.orEmpty().toPlainTextRequestBody()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                // Caches the returned user only when the response carries one.
                it?.user?.let { database.saveObject(it) }

                // An empty new password means no change, so credentials are refreshed only after a
                // real change. The refresh is asynchronous, so Success below is posted before it
                // completes.
                if (newPassword.isNotEmpty()) loadProfileFor(email, newPassword)

                saveResult.setValue(SaveResult.Success)
            },
                {
                    // Only these two server codes get field-specific results; anything else is a
                    // generic Failure.
                    saveResult.setValue(when (ApiError(it).errorCode) {
                            1401 -> SaveResult.Email
                            1405 -> SaveResult.Password
                            else -> SaveResult.Failure
                        })
                })
    }

    fun updateProfile(
        firstName: String,
        lastName: String,
        email: String,
        password: String,
        newPassword: String,
        newPasswordConfirmation: String
    ) {
        // The checks run in order and stop at the first match. With an empty first name and
        // mismatched passwords, the result is Fields, not NewPassword. An empty new password skips
        // the confirmation check, whatever the confirmation holds.
        when {
            listOf(firstName, lastName, email).any { it.isEmpty() } -> {
                saveResult.setValue(SaveResult.Fields)
            }
            newPassword.isNotEmpty() && newPasswordConfirmation != newPassword -> {
                saveResult.setValue(SaveResult.NewPassword)
            }
            else -> {
                submitProfile(firstName, lastName, email, password, newPassword)
            }
        }
    }
}
