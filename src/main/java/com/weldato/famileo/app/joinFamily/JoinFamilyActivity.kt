/*
 * Collects a family code and a relationship, sends a join request, and on success forwards the
 * request to the confirmation screen. The view model is built through a factory that passes the
 * fromLogin flag from the intent. Its families list fills the relationship spinner, and the
 * spinner's selected key is kept in relationshipKey. The right button checks that both inputs are
 * non-empty, sends a JoinInfo and keeps it. The joinResult observer then fills in the pad name and
 * image from the returned Member before opening the confirmation screen. Errors are shown as
 * toasts.
 */
package com.weldato.famileo.app.joinFamily

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.joinFamily.invite.JoinFamilyViewModel
import com.weldato.famileo.app.joinFamily.invite.JoinInfo
import com.weldato.famileo.components.EditTextCustom
import com.weldato.famileo.components.SpinnerCustom
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import app.model.Member
import app.model.Option
import app.navigation.IntentExtra
import app.navigation.IntentExtras
import app.navigation.StringUtils
import app.navigation.ViewUtils
import app.navigation.closeKeyboard
import app.navigation.goToConfirmJoinFamily
import app.navigation.toast as showToast

class JoinFamilyActivity : BaseMenuActivity() {

    private lateinit var viewModel: JoinFamilyViewModel
    /**
     * Stays null until a request is sent. Join results that arrive while it is null are ignored by
     * the observer.
     */
    private var joinInfo: JoinInfo? = null

    /**
     * Holds the last String key emitted by the spinner. A key that is not a String leaves the
     * previous value in place.
     */
    private var relationshipKey: String? = null

    private fun showHelpText() {
        val helpText = getString(R.string.join_family_trick_android)

        val txtHelp = findViewById<TextView>(R.id.help)
        txtHelp.text = StringUtils.toSpanned(helpText)
    }

    private fun setupViews() {
        showHelpText()

        val txtTitle = findViewById<TextView>(R.id.joinFamilyTitle)
        txtTitle.setLargeSize()

        val txtSubtitle = findViewById<TextView>(R.id.joinFamilySubtitle)
        txtSubtitle.setMediumSize()

        val txtHelpCode = findViewById<TextView>(R.id.help)
        txtHelpCode.setMediumSize()

        val txtFamilyCode = findViewById<EditTextCustom>(R.id.familyCode)
        txtFamilyCode.setMediumSize()
    }

    private fun populateRelationships(familyRelatives: List<Option>) {
        // A LinkedHashMap keeps the options in the order they were received. A null value or label
        // becomes an empty string. A repeated value keeps its first position but takes the label
        // of the last option with that value.
        val familyRelationsMap = LinkedHashMap<Any, String>()
        familyRelatives.forEach { familyRelationsMap[it.value.orEmpty()] = it.label.orEmpty() }

        val selectRelationshipHint = getString(R.string.generic_relationship)

        val spinnerRelationships = findViewById<SpinnerCustom>(R.id.relationshipSpinner)
        spinnerRelationships.populate(selectRelationshipHint, familyRelationsMap, false)
        spinnerRelationships.key.observe(this, Observer { key ->
            (key as? String)?.let { relationshipKey = it }
        })
    }

    fun observeViewModel() {
        // A custom factory is needed because the view model takes a constructor argument. create
        // ignores modelClass and always builds a JoinFamilyViewModel.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // fromLogin is read from the intent when the view model is created.
                val fromLogin = IntentExtras.getFromLogin(intent)
                @Suppress("UNCHECKED_CAST")
                return JoinFamilyViewModel(fromLogin) as T
            }
        }).get(JoinFamilyViewModel::class.java)

        viewModel.families.observe(this, Observer<List<Option>> { families ->
            populateRelationships(families)
        })

        viewModel.joinResult.observe(this, Observer<Member> { member ->
            this.joinInfo?.let {
                it.padName = member.padName
                it.padImage = member.padProfileImage
                goToConfirmJoinFamily(it)
            }
        })

        viewModel.errorMessage.observe(this, Observer<Int> { errorMessageId ->
            showToast(this, getString(errorMessageId))
        })
    }

    override fun onRightButtonClick() {
        closeKeyboard()

        val txtFamilyCode = findViewById<EditTextCustom>(R.id.familyCode)
        val familyCode = ViewUtils.getContent(txtFamilyCode)

        // A missing selection is mapped to "" so that a single emptiness check covers both cases.
        // For example, code "ABC" with no relationship selected shows the fields error toast and
        // sends nothing.
        val relationshipKey = this.relationshipKey ?: ""

        if (familyCode.isNotEmpty() && relationshipKey.isNotEmpty()) {
            val joinInfo = JoinInfo(familyCode, relationshipKey)
            viewModel.joinFamily(joinInfo)
            // The request is kept so the joinResult observer can complete it with the pad name and
            // image.
            this.joinInfo = joinInfo
        } else {
            showToast(this@JoinFamilyActivity, getString(R.string.generic_fields_error))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_join_family)
        setActionBarTitle("")

        showRightTextButton(getString(R.string.generic_add))

        observeViewModel()
        setupViews()

        dismissLoader()
        // The burger menu button is shown only in portrait, and only when the WithMenu extra is
        // true. The extra defaults to false when it is absent.
        if (!isLandscape()) {
            val withMenu = intent.getBooleanExtra(IntentExtra.WithMenu.key, false)
            if (withMenu) {
                val imgBurgerMenu = findViewById<ImageButton>(R.id.actionBarLeftButton)
                imgBurgerMenu.visibility = View.VISIBLE
            }
        }
    }

}
