package com.weldato.famileo.app.kitty

import androidx.lifecycle.MutableLiveData
import app.model.Member
import app.model.Subscription
import app.utils.datePayment
import com.weldato.famileo.app.App
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.utils.date.IsoDateFormatter
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import java.util.Date

/**
 * Holds the kitty info and the amount form as two separate states; amounts use the same unit as
 * the monthly price.
 */
class KittyViewModel : PostViewModel() {

    /**
     * Defines the mode used by the interface to give an amount.
     */
    enum class Mode {
        /**
         * Mode to defined an amount based on a number of months.
         */
        NB_MONTHS,

        /**
         * Mode to defined an amount directly.
         */
        AMOUNT,
    }

    /**
     * @param mode the mode used by the interface to define an amount.
     * @param amountCurrent amount chosen by the user.
     * @param nbMonthsCurrent the number of months correspond to the amount chosen by the user.
     * @param buttonMinusEnabled [Boolean] to display/hide the minus button.
     * @param buttonPlusEnabled [Boolean] to display/hide the plus button.
     * @param amountMaxExceeded [Boolean] to display/hide the message for amount maximum.
     */
    data class StateForm(
        val mode: Mode = Mode.NB_MONTHS,
        val amountCurrent: Int = 0,
        val nbMonthsCurrent: Float = 1f,
        val buttonMinusEnabled: Boolean = false,
        val buttonPlusEnabled: Boolean = false,
        val amountMaxExceeded: Boolean = false,
    )

    /**
     * @param padName the pad name.
     * @param subscriptionFormulaName the pad subscription formula name.
     * @param price pad subscription price  corresponding to one month.
     * @param managerName pad manager name.
     * @param amountTotal the actual amount (from Kitty).
     * @param amountMax amount maximum.
     */
    data class StateInfo(
        val padName: String? = null,
        val subscriptionFormulaName: String? = null,
        val price: Int = 0,
        val managerName: String? = null,
        val subscriptionNextPayment: Date = Date(),
        val subscriptionEndDate: Date? = null,
        val amountTotal: Int = 0,
        val amountMax: Int = 0,
        val loading: Boolean = true,
        val error: Boolean = false,
    )

    private val mutableStateForm = MutableLiveData<StateForm>()
    private val mutableStateInfo = MutableLiveData<StateInfo>()
    /**
     * Any change in the observed member results reloads everything, which also resets the form to
     * its initial mode.
     */
    private val realmListener = OrderedRealmCollectionChangeListener<RealmResults<Member>> { _, _ -> load() }

    /**
     * Both are set only in bindKitty; calling updateForm before a successful bindKitty throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateFormInitNbMonths: StateForm
    private lateinit var stateFormInitAmount: StateForm

    fun getStateForm() = mutableStateForm
    fun getStateInfo() = mutableStateInfo

    fun load() {
        // Both states are reset first so observers see loading; clearError copies this reset info,
        // so the error state keeps default values.
        mutableStateInfo.setValue(StateInfo())
        mutableStateForm.setValue(StateForm())

        val user = App.cache.padRepository.findCurrent()
        val userSub = user?.subscription
        // A missing or zero price takes the error path, which also keeps every later division by
        // price nonzero.
        val price = user?.subscription?.formulaPrice?.toInt() ?: 0

        if (user != null && userSub != null && price > 0) {
            bindKitty(userSub, price, user)
        } else {
            clearError()
        }
    }

    private fun clearError() {
        val previous = mutableStateInfo.value
        mutableStateInfo.setValue(previous?.copy(loading = false, error = true))
    }

    /**
     * Binds the [mutableStateInfo] and [mutableStateForm] states with the corresponding moneyBox and its amount
     */
    private fun bindKitty(sub: Subscription, price: Int, user: Member) {
        val actualAmount = sub.moneyBox?.amount ?: 0
        // Computes the amount max a user can put into the kitty
        val amountMax = Math.max(0, price * 12 - actualAmount)
        // The kitty holds at most twelve months of price. With price 10 and kitty 30, max is 90
        // and the start amount is 10; with kitty 115, max is 5 and the start amount is 5; with
        // kitty above 120, max is clamped to 0.
        val amountCurrent = Math.min(price, amountMax)
        // Defines the state for kitty info (pad name, manager, actual amount, amount maximum...)
        mutableStateInfo.setValue(StateInfo(
            padName = user.padName,
            subscriptionFormulaName = sub.formulaName,
            price = price,
            managerName = user.managerName,
            subscriptionNextPayment = user.datePayment,
            subscriptionEndDate = IsoDateFormatter.createIsoDateTime().parse(sub.canceledAt),
            amountTotal = actualAmount,
            amountMax = amountMax,
            loading = false,
            error = false
        ))

        // Init the two modes (nb months, amount) with initial values
        stateFormInitNbMonths = StateForm(
            buttonPlusEnabled = amountMax >= price * 2,
            amountCurrent = price
        )

        // Amount mode starts at the capped amount, so the month count may be fractional: 5 / 10
        // gives 0.5.
        stateFormInitAmount = StateForm(
            mode = Mode.AMOUNT,
            nbMonthsCurrent = amountCurrent / price.toFloat(),
            amountCurrent = amountCurrent
        )

        // If amountMax is less than the price of the pad, defines mode amount, otherwise mode nb months
        updateForm(if (amountMax < price) Mode.AMOUNT else Mode.NB_MONTHS)
    }

    /**
     * Updates the amount and computes the equivalent in months
     * @param amount the amount chosen by the user
     */
    fun updateAmount(amount: Int) {
        // Does nothing until info is bound. The amount is capped at amountMax, but
        // amountMaxExceeded reports the raw request: with max 90 and price 10, a request of 100
        // gives 90, 9 months, plus disabled and exceeded true.
        val append = mutableStateInfo.value ?: return
        val enabledAmount = Math.min(amount, append.amountMax)
        // Keeps the current mode and only recomputes the values.
        val mode = mutableStateForm.value?.mode ?: Mode.NB_MONTHS

        mutableStateForm.setValue(
            StateForm(
                mode = mode,
                amountCurrent = enabledAmount,
                nbMonthsCurrent = enabledAmount / append.price.toFloat(),
                buttonMinusEnabled = enabledAmount > append.price,
                buttonPlusEnabled = (append.amountMax - enabledAmount) >= append.price,
                amountMaxExceeded = amount > append.amountMax
            ))
    }

    fun updateForm(mode: Mode) {
        mutableStateForm.setValue(if (mode == Mode.NB_MONTHS) stateFormInitNbMonths else stateFormInitAmount)
    }

    /**
     * i counts months, so each step adds or removes i times the price before updateAmount applies
     * the cap.
     */
    fun stepAmount(i: Int) {
        val append = mutableStateInfo.value ?: return
        val form = mutableStateForm.value ?: return
        val deltaAmount = i * append.price
        updateAmount(form.amountCurrent + deltaAmount)
    }

    /**
     * The same listener instance must be passed to removeListener to detach it.
     */
    fun addListener() {
        pads.addChangeListener(realmListener)
    }

    fun removeListener() {
        pads.removeChangeListener(realmListener)
    }
}
