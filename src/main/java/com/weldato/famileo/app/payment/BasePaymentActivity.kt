/*
 * Hosts the payment WebView and turns what the page reports into user feedback and the end of the
 * activity. onCreate builds the form url from the API base url, the current pad's country, the
 * locale query and whether the current account has payment info. It then creates the PaymentMode
 * view model and only after that loads the page, because the page's JavaScript callbacks and the
 * state observer both use viewModelPayment. JavaScript calls on the object named "Android" pass 3D
 * Secure results to the view model and card data to the subclass hook onPaymentInfoReceived. The
 * observer reacts to each state once and clears it; success finishes the activity.
 */
package com.weldato.famileo.app.payment

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.payment.PaymentMode.Status
import com.weldato.famileo.service.ApiClient
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.famileo.utils.addLocaleQuery
import com.weldato.famileo.utils.getCountryOrDefault
import com.weldato.korian.R
import com.google.gson.Gson
import app.navigation.downloadAndViewPdf
import app.navigation.lockOrientationToCurrent
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import app.navigation.simplify
import app.payment.PaymentInfo
import app.payment.ThreeDSecureResponse
import kotlinx.android.synthetic.main.activity_payment.*

/**
 * Base activity responsible for handling WebView navigation. From here we can intercept
 * 3D Secure urls to force them to use our own WebView.
 *
 * In the WebView html's page, javascript commands are sent to notify us of payment
 * request results. These can be of success, failure, or 3D Secure url redirection. When success,
 * we finish the activity and notify the user.
 */
abstract class BasePaymentActivity : BaseMenuActivity() {

    // Assigned in setupViewModel. The state observer and the 3D Secure callback both read it, so
    // it must be set before the page can call back.
    protected lateinit var viewModelPayment: PaymentMode
    // Built in onCreate. updateTextViews tests whether the current page url contains it to tell
    // the payment form from other pages. onThreeDsFailed reloads it with extra parameters.
    private lateinit var initialUrl: String
    private val jsInterfaceName = "Android"
    // Kept so that onPermissionsGranted can start the same download again once the permission is
    // granted.
    private var conditionsUrl = ""
    // Key of the nested bundle that holds the WebView state across recreation.
    private val webViewStateKey = "webViewState"
    private var paymentAmount = 0

    // Set by subclasses. It is read for the success toast, is passed to onPaymentInfoReceived at
    // callback time, and a value of 0 is what lets updateTextViews show the explanation text.
    protected var amount: Int
        get() = paymentAmount
        set(value) {
            paymentAmount = value
        }

    // Passed to the PaymentMode factory, where it decides which success status a successful
    // payment produces.
    open val mode: PaymentMode.Type = PaymentMode.Type.Kitty

    private fun setupWebViewClient() {
        view3DSecure.webViewClient = PaymentWebViewClient(view3DSecure, this)
    }

    private fun setupWebView(previousState: Bundle?, paymentId: Long?) {
        with(view3DSecure) {
            //Configure the WebView to run JS functions
            settings.javaScriptEnabled = true

            // Return the previously saved state or load the initial web url
            if (previousState == null || restoreState(previousState) == null)
                // restoreState returns null when nothing could be restored. In that case the form
                // is loaded fresh with the API default headers rather than left blank.
                loadUrl(initialUrl, ApiClient.defaultHeaders())
            //Register the JS interface
            addPaymentJavascriptInterface(paymentId)
            //Set the web view client in order to intercept url redirections
            setupWebViewClient()
        }
    }

    // Picks the message from the status. Only the kitty case includes the formatted amount, and
    // any status other than the first two gets the reactivation text.
    private fun onPaymentSuccess(status: Status) {
        //Show success message using toast
        val successMessage = when (status) {
            Status.SuccessKitty -> getString(R.string.payment_kitty_success, PriceFormatter.formatCurrency(paymentAmount))
            Status.SuccessUpdate -> getString(R.string.subscription_payment_change_card_success)
            else -> getString(R.string.payment_success_reactivation)
        }
        showToast(this, successMessage)
        //Close the activity
        onBeforeFinish()
        // onBeforeFinish runs first so that subclasses act while the activity is still alive.
        finish()
    }

    // Hides the explanation, lets the subclass react, then reloads the form with cgu=0 and
    // secure_text=0 appended so the user can try again.
    private fun onThreeDsFailed() {
        textViewExplanation.visibility = View.GONE
        showToast(this, getString(R.string.payment_error_fail_3ds))
        onPaymentFailed()
        view3DSecure.loadUrl("$initialUrl&cgu=0&secure_text=0")
    }

    // Methods marked @JavascriptInterface can be called from page scripts as Android.<name>(...).
    // WebView runs them on its own background thread, not the UI thread.
    private fun addPaymentJavascriptInterface(paymentId: Long?) {
        view3DSecure.addJavascriptInterface(object : Any() {

            @JavascriptInterface
            fun payment3dsResponse(json: String) {
                onThreeDsResponse(
                        try {
                            // A parse failure becomes null, which PaymentMode maps to
                            // Status.Failure instead of the app crashing.
                            Gson().fromJson(json, ThreeDSecureResponse::class.java)
                        } catch (error: Exception) {
                            //Just null result instead of throwing crash
                            null
                        }
                )
            }

            @JavascriptInterface
            fun setPaymentResponse(stringPaymentInfo: String) {
                try {
                    val paymentInfo = Gson().fromJson(stringPaymentInfo, PaymentInfo::class.java)
                    // paymentId is null when there is no current pad. In that case, or when Gson
                    // yields null, the card data is dropped without any message.
                    if (paymentId != null && paymentInfo != null) {
                        onPaymentInfoReceived(paymentId, paymentInfo, amount)
                    }
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }

            @JavascriptInterface
            fun showError(message: String) {
                //Just show error message received from JS interface
                showToast(this@BasePaymentActivity, message)
            }

            @JavascriptInterface
            fun showConditions(stringUri: String) {
                //Saves url link to download the CGV-CGU pdf
                conditionsUrl = stringUri
                // Downloads immediately; the stored url lets the download be retried after a
                // permission grant.
                downloadConditions()
            }
        }, jsInterfaceName)
    }

    // The file name comes from a localized template filled with the short app name and is then
    // passed through simplify.
    private fun downloadConditions() {
        downloadAndViewPdf(
                conditionsUrl,
                getString(R.string.filename_cgv_cgu_android, getString(R.string.app_name_short))
                        .simplify()
        )
    }

    /**
     * Changes texts visibility according to the current page url.
     */
    internal fun updateTextViews(currentPageUrl: String?) {
        // Shown only while the page url contains initialUrl. A null url gives false, so the text
        // is hidden.
        textViewAmount.visibility =
                if (currentPageUrl?.contains(initialUrl) == true) View.VISIBLE
                else View.GONE

        // Shown only on a page other than the form when no amount is set. With a null url, null ==
        // false is false, so it stays hidden.
        textViewExplanation.visibility =
                if (currentPageUrl?.contains(initialUrl) == false && paymentAmount == 0) View.VISIBLE
                else View.GONE
    }

    override fun onPermissionsGranted(granted: Boolean) {
        if (granted) downloadConditions()
        else showToast(this, getString(R.string.write_permissions_android))
    }

    /**
     * Configures local cookies to be used when doing a second request from
     * our app to WebView.
     */
    private fun setSetupCookiesAndLoad(url: String?) {
        // A null url does nothing, including no load.
        url?.let {
            val session = SessionPrefs()
            val cookieManager = CookieManager.getInstance()
            // The session goes only to the app's own server, not to a bank's 3-D Secure host
            if (Uri.parse(url).host.equals(Uri.parse(ApiClient.baseUrl()).host, ignoreCase = true))
                // Each stored session cookie is set for this url before it is loaded, so the
                // request carries the app session.
                session.cookies.forEach { cookieManager.setCookie(url, it.toString()) }
            view3DSecure.loadUrl(it)
        }
    }

    // Posting to the UI thread is required because the JavaScript interface runs on a background
    // thread and the view model sets LiveData values directly.
    private fun onThreeDsResponse(response: ThreeDSecureResponse?) {
        runOnUiThread {
            viewModelPayment.onThreeDsResponse(response)
        }
    }

    private fun observePaymentState() {
        viewModelPayment.state.observe(this, Observer { state ->
            state?.let {
                // The loader stays up on success, because the activity is finishing, and on
                // ThreeDSecure, because a new page is loading and onPageFinished dismisses it.
                if (!listOf(Status.SuccessKitty, Status.SuccessUpdate, Status.SuccessReactivation, Status.ThreeDSecure).contains(it.status)) {
                    dismissLoader()
                }
                when (it.status) {
                    Status.SuccessKitty -> onPaymentSuccess(Status.SuccessKitty)
                    Status.SuccessUpdate -> onPaymentSuccess(Status.SuccessUpdate)
                    Status.SuccessReactivation -> onPaymentSuccess(Status.SuccessReactivation)
                    Status.Card -> {
                        showToast(this, getString(R.string.payment_error_credit_card_problem))
                    }
                    Status.Parameters -> {
                        showToast(this, getString(R.string.payment_error_missing_parameters))
                    }
                    Status.Subscription -> {
                        showToast(this, getString(R.string.payment_error_no_subscription))
                    }
                    Status.Amount -> {
                        showToast(this, getString(R.string.payment_error_invalid_amount))
                    }
                    Status.Failure -> {
                        showGenericErrorMessage()
                    }
                    // url3ds is set only for this status; PaymentMode creates it only when a
                    // redirect url exists.
                    Status.ThreeDSecure -> setSetupCookiesAndLoad(it.url3ds)
                    Status.ThreeDSecureFailure -> onThreeDsFailed()
                }
                // Clearing makes the next delivery null, which the let above skips. A re-attached
                // observer therefore never replays an old result.
                viewModelPayment.clearState()
            }
        })
    }

    // The factory ignores the requested class and always builds PaymentMode(mode).
    // ViewModelProvider returns the existing instance after recreation, so mode is read only on
    // the first creation.
    open fun setupViewModel() {
        with(
                ViewModelProvider(this, object : ViewModelProvider.Factory {
                    override fun <T : ViewModel?> create(aClass: Class<T>): T {
                        return PaymentMode(mode) as T
                    }
                })[PaymentMode::class.java]
        ) {
            viewModelPayment = this
        }
        // Observing starts after viewModelPayment is assigned, because the observer calls back
        // into it.
        observePaymentState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_payment)

        //Get the pad in order to retrieve the country url parameter to use in the web view
        val store = App.cache
        val account = store.structureRepository.findCurrent()
        val pad = store.padRepository.findCurrent()
        initialUrl = ApiClient.baseUrl() + "payment/${getCountryOrDefault(pad, this)}/webview/WEBVIEW_KEY_PLACEHOLDER/WEBVIEW_ID_PLACEHOLDER"
        initialUrl = addLocaleQuery(initialUrl)
        // Appends 1 only when the current account exists and has payment info; otherwise it
        // appends 0.
        initialUrl += "&canusepaymentinfo=" + (if (account?.hasPaymentInfo == true) "1" else "0")
        setupViewModel()
        // The saved WebView bundle, if any, is restored instead of reloading the form.
        setupWebView(savedInstanceState?.getBundle(webViewStateKey), pad?.padId)
        lockOrientationToCurrent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The WebView writes its state into a fresh bundle that is stored under webViewStateKey
        // for setupWebView to restore.
        Bundle().let {
            view3DSecure.saveState(it)
            outState.putBundle(webViewStateKey, it)
        }
    }

    // Called on the JavaScript background thread with the pad id, the parsed card data and the
    // current amount.
    open fun onPaymentInfoReceived(paymentId: Long, paymentInfo: PaymentInfo, amount: Int) {}

    // Called from onThreeDsFailed before the form is reloaded.
    open fun onPaymentFailed() {}

    open fun showAmount() {}

    // Called on success just before finish().
    open fun onBeforeFinish() {}
}
