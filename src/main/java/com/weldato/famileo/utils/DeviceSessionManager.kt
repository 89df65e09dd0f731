/*
 * Registers the device's push token with the server and, at logout, unregisters it before ending
 * the session. Each request runs on the IO scheduler, delivers on the main thread and is disposed
 * with the owning view model's lifecycle through AutoDispose. Registration stores the returned ARN
 * in SessionPrefs, while the logout chain ends by calling markSuccess on the menu view model
 * whether its requests succeed or fail.
 */
package com.weldato.famileo.utils

import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.menu.MenuViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun PostViewModel.handleTokenAndRegisterDevice(token: String?) {
    val session = SessionPrefs()
    val currentToken = session.pushToken
    // A token that differs from the stored one is saved; a null or unchanged token falls back to
    // the stored value, so registration is repeated even when nothing changed. E.g. stored "a" and
    // token "b" saves and registers "b", token null registers "a", and with nothing stored and
    // null passed nothing is registered.
    val finalToken = token?.takeIf { it != currentToken }?.also { session.pushToken = it } ?: currentToken

    finalToken?.let {
        registerDevice(it)
    }
}

fun PostViewModel.registerDevice(token: String) {
    val params = hashMapOf<String, String>()
    params["token"] = token
    params["platform"] = getPlatform()

    PostViewModel.apiService.registerDevice(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(
                    {
                        // A failed registration is ignored and leaves any earlier ARN in the
                        // store.
                        SessionPrefs().arn = it.arn
                    },
                    {
                    }
            )
}

private fun unregisterDevice(menuViewModel: MenuViewModel, arn: String?, token: String?) {
    val headers = hashMapOf<String, String?>()
    headers["arn"] = arn
    headers["token"] = token
    headers["platform"] = getPlatform()

    PostViewModel.apiService.unregisterDevice(headers)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(menuViewModel))
            .subscribe(
                {
                    // Logout follows both success and error, so a failed unregistration never
                    // holds up the logout request.
                    logoutRemote(menuViewModel)
                },
                {
                    logoutRemote(menuViewModel)
                }
            )
}

/** If an ARN or a push token is known, the device is unregistered on the server first, and the
 * logout request is sent afterwards whether the unregistration succeeded or not.
 * If neither the ARN nor the push token is set, only the logout request is sent.
 */
fun MenuViewModel.unregisterDeviceAndLogout(arn: String?, token: String?) {
    if (arn == null && token == null) {
        logoutRemote(this)
    } else {
        unregisterDevice(this, arn, token)
    }
}

private fun logoutRemote(menuViewModel: MenuViewModel) {
    PostViewModel.apiService.logout()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(menuViewModel))
        .subscribe(
            {
                // Both outcomes report success, so the screen carries on with logout even when the
                // server call failed.
                menuViewModel.markSuccess()
            },
            {
                menuViewModel.markSuccess()
            }
        )
}

private fun getPlatform() = "android"

object DeviceSessionManager {
    /**
     * Delegates to the extension function for callers that use the object call form.
     */
    fun handleTokenAndRegisterDevice(viewModel: PostViewModel, token: String?) = viewModel.handleTokenAndRegisterDevice(token)
}
