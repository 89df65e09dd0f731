/*
 * Shows a kitty subscription screen and a form for choosing how much to contribute to it. A
 * ViewModel supplies two LiveData streams: subscription info (price, maximum amount, total, dates)
 * and form state (mode, current amount, button states). Data flows only between onResume and
 * onPause, because the ViewModel listener is added and removed there. User input goes back to the
 * ViewModel: mode buttons, plus/minus steps, and typed amounts converted to cents. The activity
 * keeps the last emitted amount and passes it to the payment screen, and it opens the help dialog
 * automatically until its show listener records that the help was seen.
 */
package com.weldato.famileo.app.kitty

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.PopupMenu

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.components.HelpDialog
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.DecimalPlacesFilter
import com.weldato.famileo.utils.DotCountFilter
import com.weldato.famileo.utils.LeadingZeroFilter
import com.weldato.famileo.utils.PriceFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter

import app.navigation.goToKittyHistory
import app.navigation.goToPaymentKitty
import app.navigation.toast as showToast
import app.navigation.html

import com.weldato.korian.R

import kotlinx.android.synthetic.main.activity_kitty.*

import kotlin.math.floor
import kotlin.math.round

class KittyActivity : BaseMenuActivity() {

    /**
     * Amount in cents from the latest form state, passed to the payment screen only while
     * participating is true.
     */
    private var participation : Int = 0
    /**
     * Default field text, the smaller of the monthly price and the maximum participation, kept so
     * it can be restored when the user switches back to amount mode.
     */
    private var amountText : String = ""
    private var participating : Boolean = false
    private lateinit var viewModelKitty: KittyViewModel
    /**
     * True only when the maximum amount covers at least one monthly price; until the first
     * subscription state arrives it stays false, so the months button starts disabled.
     */
    private var canParticipate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_kitty)
        setActionBarTitle(getString(R.string.kitty_title))
        initViewModel()
        setupButtons()
        setupAmountInput()
    }

    override fun onResume() {
        super.onResume()
        // Hides the content and shows the loader before the listener is attached, so stale values
        // stay hidden until a new subscription state arrives.
        onResetRequested()
        viewModelKitty.addListener()
    }

    override fun onPause() {
        super.onPause()
        viewModelKitty.removeListener()
    }

    fun initViewModel(){
        viewModelKitty = ViewModelProvider(this).get(KittyViewModel::class.java)
        observeSubscription()
        observeAmount()
    }

    private fun observeSubscription(){
        // A loading state resets the view and an error shows a toast; in both the error and the
        // success case the loader is dismissed at the end.
        viewModelKitty.getStateInfo().observe(this)
        {
            state ->
                if(state.loading) onResetRequested()
                else
                {
                    if(state.error) showToast(getString(R.string.generic_error_message))
                    else
                    {
                        textViewTermination.text = getString(R.string.kitty_cancellation,state.padName)
                        subscriptionFormulaName.text = getString(R.string.kitty_subscription_title, state.subscriptionFormulaName)
                        textViewPrice.text = getString(R.string.generic_monthly_price, PriceFormatter.formatCurrency(state.price)).html
                        subscriptionNextPayment.text = (if(state.subscriptionEndDate == null)
                                            getString(R.string.generic_next_levy, LocaleDateFormatter.createMediumDate().format(state.subscriptionNextPayment))
                                            else
                                            {
                                                getString(R.string.generic_cancellation_date,
                                                        LocaleDateFormatter.createMediumDate().format(state.subscriptionEndDate))
                                            }).html
                        managerName.text = getString(R.string.kitty_subscription_administrator, state.managerName)
                        pad.text = getString(R.string.kitty_subscription_recipient, state.padName).html
                        // Integer division gives whole months; for example, a maximum of 5000 and
                        // a price of 2000 gives 2. If the maximum is below the price the result is
                        // 0, and the amount-only description is used instead.
                        val months = state.amountMax/state.price
                        val formattedAmount = PriceFormatter.formatCurrency(state.amountMax)
                        textViewDescription.text = (if(months != 0) resources.getQuantityString(R.plurals.kitty_participation_description,months, months, formattedAmount) else getString(R.string.kitty_participation_description_amount_only, formattedAmount)).html
                        textViewAmountTotal.text = PriceFormatter.formatCurrency(state.amountTotal)
                        // Float division keeps partial months, so a total of 5000 at a price of
                        // 2000 gives 2.5 and formatMonths shows a decimal equivalent.
                        textViewNbMonthsTotal.text = formatMonths((state.amountTotal.toFloat()/state.price))
                        canParticipate = state.amountMax >= state.price

                        //Plus petite valeur entre le prix mensuel et la participation maximale
                        amountText = PriceFormatter.formatDecimal(Math.min(state.price, state.amountMax))
                        // Setting the text fires the TextWatcher, so this default amount is sent
                        // to updateAmount and the form state is recomputed from it.
                        editTextAmount.setText(amountText)

                        // An ended subscription shows only the termination text. A maximum of 0
                        // shows the full-kitty view. In every other case the visibilities are left
                        // as they are.
                        if(state.subscriptionEndDate != null)
                        {
                            viewGroupForm.visibility = View.GONE
                            viewKittyFull.visibility = View.GONE
                            textViewTermination.visibility = View.VISIBLE
                        }
                        else if(state.amountMax == 0)
                        {
                            // With a price of 2000 and a total of 25000, the total exceeds 24000
                            // (twelve months), so the exceeded message replaces the layout's
                            // default text.
                            if(state.amountTotal > state.price*12)
                            {
                                textViewKittyFull.text = getString(R.string.kitty_exceeded_participation)
                            }
                            viewGroupForm.visibility = View.GONE
                            viewKittyFull.visibility = View.VISIBLE
                            textViewTermination.visibility = View.GONE
                        }

                        scrollView.visibility = View.VISIBLE

                        //Refresh le menu
                        setupMenu()

                        // The help opens on each successful load until DialogShowListener sets
                        // kittyHelpOk when the dialog is first shown.
                        if(!AppPreferences().kittyHelpOk)
                            openInfo()
                    }
                    dismissLoader()
                }
        }
    }

    private fun observeAmount()
    {
        viewModelKitty.getStateForm().observe(this) 
        {
            state ->
                //Affichage du formulaire
                applyMode(state.mode)

                //Etat des boutons et valeurs de montant/mois pour le formulaire
                buttonMinus.styleButton(state.buttonMinusEnabled)
                buttonPlus.styleButton(state.buttonPlusEnabled)
                // The month count is truncated here, so 2.7 displays as 2, while the line below
                // uses formatMonths for the detailed text.
                textViewNbMonthsFull.text = state.nbMonthsCurrent.toInt().toString()
                textViewAmountCurrent.text = getString(R.string.kitty_amount, PriceFormatter.formatCurrency(state.amountCurrent))
                textViewNbMonthsCurrent.text = formatMonths(state.nbMonthsCurrent)

                //Montant maximal dépassé
                if(state.amountMaxExceeded)
                {
                    // Rewriting the field with the capped amount fires the watcher again, which
                    // sends the capped value back to the ViewModel.
                    editTextAmount.setText(PriceFormatter.formatDecimal(state.amountCurrent))
                }

                //Montant participation
                participation = state.amountCurrent
                // Zero cents means no participation, so the payment button shows a warning instead
                // of navigating.
                participating = participation >0
        }
    }

    /**
     * Whole months use the plural string; other values are floored to one decimal, so 2.57 becomes
     * floor(25.7)/10 = 2.5. The format uses the default locale, so the separator may be a comma.
     */
    private fun formatMonths(months: Float): String
    {
        val rounded = round(months)
        return if(Math.abs(rounded - months) <= 0.000001) resources.getQuantityString(R.plurals.kitty_amount_monthly_info, rounded.toInt(), rounded.toInt())
        else resources.getString(R.string.kitty_amount_monthly_equivalent_info,
                "%.1f".format(floor(10f * months) / 10f)
        )
    }

    //RAZ de la view et afficher loader
    private fun onResetRequested()
    {
        // Also hides the right action button; setupMenu shows it again once data is loaded.
        scrollView.visibility = View.GONE
        hideActionBarRightButton()
        showLoader()
    }

    private fun setupButtons()
    {
        buttonNbMonths.setOnClickListener{
            viewModelKitty.updateForm(KittyViewModel.Mode.NB_MONTHS)
        }

        buttonAmount.setOnClickListener{
            viewModelKitty.updateForm(KittyViewModel.Mode.AMOUNT)
            // Switching to amount mode puts the saved default back in the field, which the watcher
            // then resends as cents.
            editTextAmount.setText(amountText)
        }

        buttonPlus.setOnClickListener{
            viewModelKitty.stepAmount(1)
        }

        buttonMinus.setOnClickListener{
            viewModelKitty.stepAmount(-1)
        }

        btnPayment.setOnClickListener {
            // Uses the last form-state amount rather than reading the field directly.
            if(participating)
                goToPaymentKitty(participation)
            else{
                showToast(getString(R.string.kitty_participation_warning))
            }
        }
    }

    private fun setupMenu()
    {
        showRightActionButton(R.drawable.menu_more)

        ibMore.setOnClickListener {
            // A new popup is built on each click; the item listener returns true to mark every
            // selection as handled.
            val popup = PopupMenu(this, ibMore)
            popup.menuInflater.inflate(R.menu.menu_kitty, popup.menu)
            popup.setOnMenuItemClickListener {
                when(it.itemId)
                {
                    R.id.history -> goToKittyHistory()
                    R.id.help -> openInfo()
                }
                true
            }
            popup.show()
        }
    }

    override fun onRightButtonClick() {
        // Routes the action-bar button to the same popup as a direct tap on ibMore.
        ibMore.performClick()
    }

    private fun openInfo()
    {
        HelpDialog(this, getString(R.string.kitty_info_title), getString(R.string.kitty_info_content), DialogShowListener).show()
    }

    private fun applyMode(mode : KittyViewModel.Mode)
    {
        // The button for the current mode is drawn filled and is not clickable. The months button
        // is also disabled when canParticipate is false.
        val isMonthForm =mode == KittyViewModel.Mode.NB_MONTHS

        buttonNbMonths.styleButton(isEnabled = canParticipate && !isMonthForm, selected = isMonthForm)
        buttonAmount.styleButton(isMonthForm, !isMonthForm)

        viewNbMonths.visibility = if(isMonthForm) View.VISIBLE else View.GONE
        editTextAmount.visibility = if(isMonthForm) View.GONE else View.VISIBLE
    }

    private fun Button.styleButton(isEnabled : Boolean, selected : Boolean = false){
        val grey = ResourcesCompat.getDrawable(this@KittyActivity.resources, R.drawable.background_white_border_round_grey, null)
        val blueBorder = ResourcesCompat.getDrawable(this@KittyActivity.resources, R.drawable.bg_white_rounded_border_blue, null)
        val blueAll = ResourcesCompat.getDrawable(this@KittyActivity.resources, R.drawable.bg_blue_rounded_corner, null)
        val colorGrey = ResourcesCompat.getColor(this@KittyActivity.resources, android.R.color.darker_gray, null)
        val colorBlue = ResourcesCompat.getColor(this@KittyActivity.resources, R.color.primary, null)
        val colorWhite = ResourcesCompat.getColor(this@KittyActivity.resources, android.R.color.white, null)

        this.isClickable = isEnabled
        // An enabled button gets a blue border, a disabled but selected one gets a blue fill, and
        // the rest are grey; the drawables are fetched again on every call.
        this.background = if(isEnabled) blueBorder else if(selected) blueAll else grey
        this.setTextColor(if(isEnabled) colorBlue else if(selected) colorWhite else colorGrey)
    }

    private fun setupAmountInput()
    {
        with(editTextAmount){
            // These filters run on each edit before the text reaches the watcher below.
            filters = arrayOf(
                    DecimalPlacesFilter(2),
                    DotCountFilter(),
                    LeadingZeroFilter()
            )
            addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    var cents : Int
                    try
                    {
                        //Conversion décimal en cents
                        cents = round(100* s.toString().toFloat()).toInt()
                    }
                    catch(e: NumberFormatException){
                        cents = 0
                    }
                    // Every change, including the activity's own setText calls, reaches the
                    // ViewModel here.
                    viewModelKitty.updateAmount(cents)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){}

            })
        }
    }
}
