/*
 * Shows the current pad's profile and lets the user leave its family. onCreate inflates the layout
 * and sets text sizes. Each onResume gets the PadViewModel through the nested factory and attaches
 * observers. The pad value fills the screen and binds the edit and quit buttons, and the relation
 * options fill the relation label. The quit result either closes the activity or shows an error. A
 * loader is dismissed when the pad is bound or when the quit result arrives.
 */
package com.weldato.famileo.app.pad

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.pad.viewmodel.PadViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.largeSize as setLargeSize
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import app.model.Member
import app.model.Option
import app.navigation.alertYesNo
import app.navigation.goToPadUpdate
import app.navigation.toast as showToast
import app.utils.isValidSubscription
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_pad.*
import java.util.Locale

class PadActivity : BaseMenuActivity() {

    private lateinit var viewModel: PadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_pad)
        setActionBarTitle(getString(R.string.generic_pad))
        // Detail values and the quit button get the medium size, and the titles and name below get
        // the large size.
        listOf(
                padBirthday,
                padAddress,
                padCode,
                nameDay
                ,language
                ,relation
                ,buttonQuit
        ).forEach {it.setMediumSize()}

        listOf(
                padName,
                lblPadNameTitle,
                lblPadAddressTitle,
                lblPadFamilyCodeTitle,
                lblPadNameDayTitle
                ,lblPadRelationshipTitle
        ).forEach {it.setLargeSize()}
    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    fun observeViewModel() {
        val factory = ViewModelFactory()
        // ViewModelProvider keeps one PadViewModel per activity store, so later resumes reuse it
        // and the loading in its init does not run again.
        viewModel = ViewModelProvider(this, factory)[PadViewModel::class.java]
        // The observers of an earlier resume go first, so each result is handled once.
        listOf(viewModel.relations, viewModel.pad, viewModel.quitResult).forEach { it.removeObservers(this) }
        viewModel.relations.observe(this, Observer { onRelationsChanged(it) })
        viewModel.pad.observe(this, Observer { onPadChanged(it) })
        // true means the pad left the family and was deleted locally, so the screen closes; false
        // keeps it open with an error toast.
        viewModel.quitResult.observe(this, Observer { result ->
            dismissLoader()
            if(result){
                finish()
            } else {
                showToast(getString(R.string.generic_error_message))
            }

        })
    }

    /**
     * Only the option whose value matches the pad's relationship sets the relation label; with no
     * match, the label keeps its previous text.
     */
    private fun onRelationsChanged(options: List<Option>) {
        val values = LinkedHashMap<String?, String?>()
        options.forEach {
            values[it.value] = it.label
            if (it.value == viewModel.pad.value?.relationship) {
                relation.text = it.label
            }
        }
    }

    private fun onPadChanged(pad: Member) {
        padName.text = pad.padName
        // A null birthday, or one the ISO parser returns null for, leaves the birthday text
        // unchanged.
        pad.birthdayDate?.let { birthdayDate ->
            IsoDateFormatter.createIsoDateTime().parse(birthdayDate)?.let {
                val formattedDate = LocaleDateFormatter.createMediumDate().format(it)
                padBirthday.text = getString(R.string.profile_birthday, formattedDate)
            }
        }
        ImageLoader.loadProfile(padImage, pad.padProfileImage, this@PadActivity)
        padAddress.text = pad.fullAddress
        padCode.text = pad.familyCode
        val namedayDate = pad.nameDayDate
        // A missing or empty name day hides the whole group instead of showing a blank date.
        if (namedayDate.isNullOrEmpty()) {
            group.visibility = View.GONE
        } else {
            val date = IsoDateFormatter.createIsoDateTime().parse(namedayDate)
            nameDay.text = LocaleDateFormatter.createMediumDateNoYear().format(date)
            group.visibility = View.VISIBLE
        }
        language.text = pad.locale?.label?.capitalize(Locale.FRANCE)

        // The quit rule needs the loaded pad, so the buttons are bound only once pad data arrives,
        // and the content layout becomes visible last.
        bindQuitButton(pad)
        showRightActionButton(R.drawable.picto_edit_white)
        btnEdit.setOnClickListener { goToPadUpdate() }
        dismissLoader()
        constraintLayout.visibility = View.VISIBLE
    }

    override fun onRightButtonClick() {
        // Routes the action bar button through btnEdit, so it opens the update screen only after
        // onPadChanged has set that listener.
        btnEdit.performClick()
    }

    private fun bindQuitButton(pad: Member) {
        // The manager of a valid subscription cannot leave the family
        val isManager = AppPreferences().currentUserId == pad.subscription?.managerUserId &&
                pad.isValidSubscription()
        buttonQuit.visibility = if (isManager) View.GONE else View.VISIBLE
        buttonQuit.setOnClickListener {
            alertYesNo(
                title = getString(R.string.pad_quit_family_title),
                message = getString(R.string.pad_quit_family_msg),
                yesCallback = {
                    showLoader()
                    viewModel.quitFamily()
                })
        }
    }

    class ViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(aClass: Class<T>): T {
            return PadViewModel(App.cache) as T
        }
    }
}
