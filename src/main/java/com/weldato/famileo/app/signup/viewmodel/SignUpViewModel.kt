/*
 * Sends the sign-up form as text parts plus an optional image, then passes the email, password and
 * returned salt to the inherited loginUser. After that, status reports the outcome as it does for
 * a login. avatarFile, birthDate and displayName are settable fields for form values and are not
 * read by signUp.
 */
package com.weldato.famileo.app.signup.viewmodel

import androidx.lifecycle.LiveData
import com.weldato.famileo.app.login.viewmodel.LoginViewModel
import com.weldato.famileo.utils.multipartBody
import com.weldato.famileo.utils.requestBody
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date

/**
 * Creates the account (user/add) from the collected SignUpData, then logs in with the returned salt,
 * so the status is reported as for a login.
 */
internal class SignUpViewModel : LoginViewModel() {
    var avatarFile: File? = null
    var birthDate: Date? = null
    var displayName: String? = null

    val translations: LiveData<LinkedHashMap<Any, String>?>
        get() = getTranslationsData()

    fun signUp(data: SignUpData) {
        // Null birthday, country and relationship are sent as empty strings, so those parts are
        // always present. A missing image gives a null part, which Retrofit leaves out of the
        // request.
        apiService.createUser(
            data.email.requestBody(),
            data.password.requestBody(),
            data.firstName.requestBody(),
            data.lastName.requestBody(),
            data.birthday.orEmpty().requestBody(),
            data.country.orEmpty().requestBody(),
            data.language.requestBody(),
            data.fileImage?.multipartBody(),
            data.familyCode.requestBody(),
            data.relationship.orEmpty().requestBody()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe({ response ->
                loginUser(data.email, data.password, response.salt)
            }, {
                // Only a failed account creation sets Failure here; after a successful creation,
                // status is left to loginUser.
                status.value = LoginStatus.Failure
            })
    }
}
