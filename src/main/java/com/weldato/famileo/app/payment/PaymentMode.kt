/*
 * Turns payment API calls and 3D Secure results into a single ValidationState stream for the
 * activity. sendKittyPayment and sendPaymentUpdate call their own endpoint until a 3D Secure
 * response has set paymentId; after that, both retry that payment instead. Success maps to a
 * success status chosen by mode. Errors are wrapped in PaymentRedirectError and mapped by HTTP
 * status and error code. Requests run on the io scheduler, deliver on the main thread and are
 * disposed with the view model. The observer must call clearState after handling each state.
 */
package com.weldato.famileo.app.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.service.PaymentRedirectError
import app.payment.PaymentInfo
import app.payment.ThreeDSecureResponse
import com.uber.autodispose.autoDispose as autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaymentMode(private val mode: Type) : PostViewModel() {

    /**
     * Null means there is no pending state to handle.
     */
    private val stateData = MutableLiveData<ValidationState?>()

    val state: LiveData<ValidationState?>
        get() = stateData

    /**
     * Set only by onThreeDsResponse and never reset here. Once it is set, every later send becomes
     * a retry of that payment.
     */
    var paymentId: Int? = null
        private set

    private val paymentInfoKey = "paymentInfo"

    /**
     * Must run on the main thread because it sets the value directly. The id is stored even when
     * ok is false, so a new attempt retries the same payment.
     */
    fun onThreeDsResponse(response: ThreeDSecureResponse?) {
        if (response != null) {
            paymentId = response.id
            //3D secure payment procedure was correct
            if (response.ok) {
                postSuccessState()
            }
            //3D secure payment procedure was incorrect
            else {
                stateData.value = ValidationState(Status.ThreeDSecureFailure)
            }
        } else {
            //Invalid JSON response wherefrom resulting response is null
            stateData.value = ValidationState(Status.Failure)
        }
    }

    fun clearState() {
        stateData.value = null
    }

    private fun handleError(error: Throwable) {
        // Any failure, including a network error, goes through PaymentRedirectError before the
        // status is chosen.
        stateData.value = toValidationState(PaymentRedirectError(error))
    }

    /**
     * Examples: 402 with a url gives ThreeDSecure carrying that url, 402 without a url gives Card,
     * 404 with code 1102 gives Subscription, 404 with 9999 gives Failure, and 500 gives Failure.
     */
    private fun toValidationState(error: PaymentRedirectError): ValidationState = when (error.statusCode) {
        // 402 carries the 3D Secure url when one is required
        402 -> error.paymentRedirectUrl?.let { ValidationState(Status.ThreeDSecure, it) } ?: ValidationState(Status.Card)
        404 -> when (error.errorCode) {
            1101 -> ValidationState(Status.Parameters)
            1102 -> ValidationState(Status.Subscription)
            1103 -> ValidationState(Status.Amount)
            else -> ValidationState(Status.Failure)
        }
        else -> ValidationState(Status.Failure)
    }

    /**
     * The card data is sent as a one-entry map under the key "paymentInfo".
     */
    private fun paymentInfoMap(paymentInfo: PaymentInfo): HashMap<String, PaymentInfo> = HashMap<String, PaymentInfo>().apply {
        put(paymentInfoKey, paymentInfo)
    }

    /**
     * Tries to send the given payment with the payment id
     */
    private fun sendPaymentWithId(paymentId: Int, paymentInfo: PaymentInfo) {
        // Used for both modes once paymentId exists, so the request goes to the existing payment
        // and not to the mode's endpoint.
        apiService.retryPayment(paymentId, paymentInfoMap(paymentInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe({
                    postSuccessState()
                }, { error ->
                    handleError(error)
                })
    }

    /**
     * The else branch means Reactivation, and any type other than Kitty and Update, produces
     * SuccessReactivation.
     */
    private fun postSuccessState() {
        stateData.value = ValidationState(
                when (mode) {
                    Type.Kitty -> Status.SuccessKitty
                    Type.Update -> Status.SuccessUpdate
                    else -> Status.SuccessReactivation
                }
        )
    }

    /**
     * amount and galetteId are used only when no paymentId is stored yet.
     */
    fun sendKittyPayment(amount: Long, galetteId: Int, paymentInfo: PaymentInfo) {
        paymentId?.let {
            sendPaymentWithId(it, paymentInfo)
        } ?: run {
            apiService.creditMoneybox(amount, galetteId, paymentInfoMap(paymentInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDisposable(this)
                    .subscribe({
                        postSuccessState()
                    }, { error ->
                        handleError(error)
                    })
        }
    }

    /**
     * padId is used only when no paymentId is stored yet.
     */
    fun sendPaymentUpdate(padId: Long, paymentInfo: PaymentInfo) {
        paymentId?.let {
            sendPaymentWithId(it, paymentInfo)
        } ?: run {
            apiService.changeBankDetails(padId, paymentInfoMap(paymentInfo))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDisposable(this)
                    .subscribe({
                        postSuccessState()
                    }, { error ->
                        handleError(error)
                    })
        }
    }

    /**
     * url3ds is non-null only for Status.ThreeDSecure.
     */
    data class ValidationState(val status: Status, val url3ds: String? = null)

    enum class Type {
        Kitty,
        Update,
        Reactivation
    }

    enum class Status {
        SuccessKitty,
        SuccessUpdate,
        SuccessReactivation,
        Card,
        Parameters,
        Subscription,
        Amount,
        Failure,
        ThreeDSecure,
        ThreeDSecureFailure
    }
}
