/*
 * Shows the subscription management screen for the current pad by rendering each state emitted by
 * SubscriptionManagementViewModel. A loading state hides every section behind the loader. A loaded
 * state either sends the user home, when there is no pad or subscription, or fills the address,
 * formula, payment and termination views. onResume hides the sections and starts the view model's
 * Realm observation, and onPause stops it, so the screen only refreshes while it is in the
 * foreground. Buttons navigate to the update screens, and the right action button opens a popup
 * whose only handled entry starts termination.
 */
package com.weldato.famileo.app.subscriptionManagement

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.components.BlockWithHeader
import app.utils.datePayment
import app.utils.hasKitty
import app.navigation.goToFormula
import app.navigation.goToWall as goToHome
import app.navigation.goToPadUpdate
import app.navigation.goToPaymentUpdate
import app.navigation.goToTermination
import app.navigation.goToTransfer
import app.navigation.html
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import java.util.Date

class SubscriptionManagementActivity : BaseMenuActivity() {
    /**
     * Assigned in initViewModel from onCreate. onPause and onResume use it, so those must not run
     * before onCreate.
     */
    private lateinit var viewModel: SubscriptionManagementViewModel

    /**
     * Used both for a loading state and in onResume. The sections only come back when a loaded
     * state with a pad and a subscription is rendered.
     */
    private fun hideSections() {
        hideActionBarRightButton()
        findViewById<BlockWithHeader>(R.id.selector).visibility = View.GONE
        findViewById<BlockWithHeader>(R.id.formula).visibility = View.GONE
        findViewById<BlockWithHeader>(R.id.payment).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.transfer).visibility = View.GONE
        showLoader()
    }

    /**
     * The observer is tied to this activity's lifecycle. Each emission fully rewrites the views,
     * so repeated states leave no leftovers.
     */
    private fun observeViewModel() = viewModel.getState().observe(this, Observer {
        when {
            it.loading -> hideSections()
            else -> {
                val pad = it.pad
                val subscription = pad?.subscription

                // dismissLoader still runs after goToHome, so the loader never stays on screen
                // here.
                if (pad == null || subscription == null) {
                    goToHome()
                } else {
                    // Integer division with a null periodicity treated as 0. For example, 14 gives
                    // 2, 10 gives 1 because the remainder is dropped, and null gives 0.
                    val frequencyValue = (subscription.gazettePeriodicity ?: 0) / 7
                    // A subscription counts as terminated as soon as canceledAt is set, whatever
                    // date it holds.
                    val subscriptionTerminated = subscription.canceledAt != null
                    val nextGazetteDate = IsoDateFormatter.createIsoDateTime()
                        .parse(pad.nextGazetteDate)
                    // A null parse result yields false, so the next gazette line is shown only for
                    // a date strictly after now.
                    val displayNextGazette = nextGazetteDate?.after(Date()) ?: false

                    // Pad Info Block
                    findViewById<TextView>(R.id.address).text = pad.fullAddress
                    // End Pad Info Block

                    // Pad Edit Block
                    findViewById<BlockWithHeader>(R.id.formula).setTitle(
                        getString(R.string.subscription_formula_formula, subscription.formulaName)
                    )
                    // frequencyValue both picks the plural form and fills the placeholder, so 1
                    // and 2 can select different wordings.
                    findViewById<TextView>(R.id.formulaGazettePeriodicity).text = resources
                        .getQuantityString(
                            R.plurals.subscription_formula_frequency,
                            frequencyValue,
                            frequencyValue
                        )
                    findViewById<TextView>(R.id.formulaPrice).text = (
                        getString(
                            R.string.generic_monthly_price,
                            PriceFormatter.formatCurrency(subscription.formulaPrice)
                        )
                    ).html
                    // The kitty balance in the formula block appears only for a terminated
                    // subscription whose pad has a kitty.
                    findViewById<TextView>(R.id.pad_kitty_info).apply {
                        text = (
                            getString(
                                R.string.subscription_payment_kitty_balance,
                                PriceFormatter.formatCurrency(subscription.moneyBox?.amount)
                            )
                        ).html
                        visibility =
                            if (subscriptionTerminated && pad.hasKitty()) View.VISIBLE else View.GONE
                    }
                    findViewById<TextView>(R.id.pad_next_gazette).apply {
                        text = (
                            getString(
                                R.string.subscription_formula_next_gazette,
                                LocaleDateFormatter.createMediumDate()
                                    .format(nextGazetteDate)
                            )
                        ).html
                        // Hidden when the date is missing or not in the future.
                        visibility =
                            if (displayNextGazette) View.VISIBLE else View.GONE
                    }
                    findViewById<TextView>(R.id.pad_termination_date).apply {
                        text = (
                            getString(
                                R.string.generic_cancellation_date,
                                LocaleDateFormatter.createMediumDate().format(
                                    IsoDateFormatter.createIsoDateTime().parse(
                                        subscription.canceledAt
                                    )
                                )
                            )
                        ).html
                        // Shown only when canceledAt is set, matching subscriptionTerminated.
                        visibility = if (subscriptionTerminated) View.VISIBLE else View.GONE
                    }
                    // A terminated subscription always gets a visible "renew" button. An active
                    // one gets "change formula", hidden when canUpdate is false.
                    findViewById<Button>(R.id.pad_update_formula).apply {
                        text = getString(
                            if (subscriptionTerminated) R.string.subscription_formula_renew_subscription else R.string.subscription_formula_change_formula
                        )
                        visibility = when {
                            !subscriptionTerminated && !subscription.canUpdate -> View.GONE
                            else -> View.VISIBLE
                        }
                    }
                    // Its visibility is the exact complement of the update button's, so exactly
                    // one of the two is shown at any time.
                    findViewById<TextView>(R.id.pad_formula_update_constraints).apply {
                        // The explanation is chosen in priority order. First, a pending formula
                        // change with the next levy date. Then, a next payment date already in the
                        // past. Otherwise, the explanation text carried by the subscription.
                        text = when {
                            !subscription.updateToFormula.isNullOrEmpty() -> (
                                getString(
                                    R.string.subscription_formula_new_formula_at_next_levy,
                                    subscription.updateToFormula,
                                    LocaleDateFormatter.createMediumDate()
                                        .format(pad.datePayment)
                                )
                            ).html
                            // Comparing with true makes a null parse result fall through to the
                            // explanation text.
                            IsoDateFormatter.createIsoDateTime().parse(subscription.nextPaymentDate)?.before(Date()) == true -> {
                                getString(R.string.subscription_formula_payment_pending)
                            }
                            else -> subscription.cantUpdateExplain
                        }
                        visibility =
                            if (!subscriptionTerminated && !subscription.canUpdate) View.VISIBLE else View.GONE
                    }
                    // End Pad Edit Block

                    // Pad Payment Block
                    findViewById<TextView>(R.id.nextPayment).text = (
                        getString(
                            R.string.generic_next_levy,
                            LocaleDateFormatter.createMediumDate().format(pad.datePayment)
                        )
                    ).html
                    // Unlike pad_kitty_info, this balance ignores termination and depends only on
                    // the pad having a kitty.
                    findViewById<TextView>(R.id.pad_payment_kitty_info).apply {
                        text = (
                            getString(
                                R.string.subscription_payment_kitty_balance,
                                PriceFormatter.formatCurrency(subscription.moneyBox?.amount)
                            )
                        ).html
                        visibility = if (pad.hasKitty()) View.VISIBLE else View.GONE
                    }
                    // End Pad Payment Block

                    findViewById<BlockWithHeader>(R.id.selector).visibility = View.VISIBLE
                    // Selector and formula blocks are always shown once a pad is loaded. Payment,
                    // transfer and the menu depend on termination below.
                    findViewById<BlockWithHeader>(R.id.formula).visibility = View.VISIBLE

                    // When terminated, the right button is removed, so the termination menu
                    // becomes unreachable, and the payment and transfer sections are hidden.
                    if (subscriptionTerminated) {
                        hideActionBarRightButton()
                        findViewById<ImageButton>(R.id.button_bar_right_button).visibility = View.GONE
                        findViewById<BlockWithHeader>(R.id.payment).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.transfer).visibility =
                            View.GONE
                    } else {
                        // Runs on every active-state emission. It replaces the click listener
                        // rather than adding another one.
                        setupOptionsMenu()
                        findViewById<BlockWithHeader>(R.id.payment).visibility =
                            View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.transfer).visibility =
                            View.VISIBLE
                    }
                }

                // Reached for every non-loading state, including the goToHome path.
                dismissLoader()
            }
        }
    })

    /**
     * Called once from onCreate. The listeners stay attached even while hideSections has the
     * blocks hidden.
     */
    private fun setupButtons() {
        findViewById<Button>(R.id.pad_update_info).setOnClickListener { goToPadUpdate() }
        findViewById<Button>(R.id.pad_update_formula).setOnClickListener { goToFormula() }
        findViewById<Button>(R.id.pad_update_payment).setOnClickListener { goToPaymentUpdate() }
        findViewById<Button>(R.id.subscription_transfer).setOnClickListener { goToTransfer() }
    }

    /**
     * Each click builds a new PopupMenu. Every item click is reported as handled, but only
     * termination navigates.
     */
    private fun setupOptionsMenu() {
        showRightActionButton(R.drawable.menu_more)
        findViewById<ImageButton>(R.id.button_bar_right_button).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.button_bar_right_button).setOnClickListener {
            PopupMenu(this, findViewById(R.id.button_bar_right_button)).also {
                it.menuInflater.inflate(R.menu.menu_subscription_management, it.menu)

                it.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.termination -> {
                            goToTermination()
                            true
                        }
                        else -> true
                    }
                }

                it.show()
            }
        }
    }

    /**
     * Forwards the action bar click to the image button, so both open the same popup. Before
     * setupOptionsMenu has run, there is no listener and nothing happens.
     */
    override fun onRightButtonClick() {
        findViewById<ImageButton>(R.id.button_bar_right_button).performClick()
    }

    /**
     * The provider is scoped to this activity, so the same view model instance survives
     * configuration changes. Observation starts right after the assignment.
     */
    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(SubscriptionManagementViewModel::class.java)
        observeViewModel()
    }

    /**
     * The content must be inflated before any findViewById call. The loader is dismissed here, but
     * onResume shows it again through hideSections.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_subscription_management)
        setActionBarTitle(getString(R.string.subscription_title))
        hideActionBarRightButton()
        dismissLoader()
        initViewModel()
        setupButtons()
    }

    /**
     * Paired with startObserving in onResume, so each pause removes the listener that the previous
     * resume added.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopObserving()
    }

    /**
     * Sections are hidden before observing starts, so stale content stays out of view until the
     * Realm listener fires and a new state is rendered.
     */
    override fun onResume() {
        super.onResume()
        hideSections()
        viewModel.startObserving()
    }
}
