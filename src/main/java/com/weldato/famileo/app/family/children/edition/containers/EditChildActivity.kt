/*
 * An Android screen that either adds a new child or edits an existing one, depending on whether
 * the intent carries a non-zero child id. onCreate builds the ChildEditionViewModel first, then
 * fills the form from it. The right action-bar button checks the fields and passes a NewChild to
 * addChild or saveChild. The view model's status then drives the screen: Success closes it with
 * RESULT_OK, and Duplication swaps in a list fed by the children LiveData. The birth date and the
 * picked image are kept in the view model, so they outlast a recreated activity.
 */
package com.weldato.famileo.app.family.children.edition.containers

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.crop.CropFormat
import com.weldato.famileo.app.child.edition.form.viewmodel.ChildEditionViewModel
import com.weldato.famileo.app.child.edition.form.viewmodel.ChildEditionViewModel.ChildEditionStatus
import com.weldato.famileo.app.child.edition.form.viewmodel.NewChild
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.famileo.utils.date.IsoDateFormatter
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.korian.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import app.navigation.ViewUtils
import app.navigation.showGenericErrorMessage
import app.navigation.toast as showToast
import app.navigation.html
import app.navigation.IntentExtra
import kotlinx.android.synthetic.main.activity_edit_child.*
import java.io.File
import java.util.Date
import java.util.LinkedHashMap

class EditChildActivity : BaseMenuActivity() {

    /**
     * Set in setupViewModel, which onCreate must call before setupViews, because setupViews reads
     * child, birthDate and imageFile from it.
     */
    private lateinit var viewModel: ChildEditionViewModel
    private lateinit var duplicationAdapter: FlexibleAdapter<IFlexible<*>>
    /**
     * True only when the intent carried a non-zero ChildId; it picks the title, the save call and
     * whether a photo is required.
     */
    private var isEdition = false

    override val cropMode = CropFormat.Profile.value

    /**
     * The dialog opens only when the flag says the grant came from the avatar request.
     */
    override fun onPermissionsGranted(childAvatarDialog: Boolean) {
        if (childAvatarDialog) {
            showPhotoSourceDialog()
        }
    }

    /**
     * setupViews also calls this to show a file the view model kept from before a recreation.
     */
    override fun onFileCaptured(file: File) {
        ImageLoader.loadImage(profileImage, file.absolutePath)
        viewModel.imageFile = file
    }

    override fun onBackPressed() {
        when (viewModel.status.value) {
            // Clearing the status stops the observer from showing the duplication frame again; any
            // other status leaves the screen normally.
            ChildEditionStatus.Duplication -> {
                showFormMode()
                viewModel.clearStatus()
            }

            else -> super.onBackPressed()
        }
    }

    override fun onRightButtonClick() {
        val firstNameText = ViewUtils.getContent(firstName)
        val familyName = ViewUtils.getContent(lastName)
        // A null from format, such as when no date is set, becomes an empty string, which the
        // check below rejects.
        val birthday = IsoDateFormatter.createIsoDateTime().format(viewModel.birthDate) ?: ""
        // The key is 1 or 0 as set up in setupViews, or null when no gender is picked.
        val gender = spinner_gender.key.value as? Int

        // A new child must have a photo, while an edit may keep its current one, so a null
        // imageFile passes only in edition.
        if (firstNameText.isEmpty() || familyName.isEmpty() || birthday.isEmpty() || ((!isEdition) && viewModel.imageFile == null) || gender == null) {
            showToast(getString(R.string.generic_fields_error))
            return
        }

        // Returns to form mode before the request, so a Duplication status later always switches
        // from the form.
        showFormMode()
        val newChild = NewChild(
            firstNameText,
            familyName,
            birthday,
            gender,
            viewModel.imageFile
        )
        if (isEdition) {
            viewModel.saveChild(newChild)
        } else {
            viewModel.addChild(newChild)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContent(R.layout.activity_edit_child)

        setupViewModel()
        setupViews()
        showFormMode()
        setupActionBar()
    }

    private fun showFormMode() {
        setActionBarTitle(getString(if (isEdition) R.string.child_edition_title else R.string.child_add_title))
        // The validate button is shown only in form mode; showDuplicationFrame hides it.
        showRightTextButton(getString(R.string.generic_validate))
        duplicationFrame.visibility = android.view.View.GONE
    }

    private fun showDuplicationFrame() {
        setActionBarTitle(getString(R.string.child_duplication_title))
        hideActionBarRightButton()
        duplicationFrame.visibility = android.view.View.VISIBLE
    }

    private fun setupViews() {
        profileImage.setOnClickListener {
            showPhotoPickerIfPermitted()
        }

        for (title in listOf(firstName, lastName)) {
            title.setMediumSize()
        }
        // Spinner keys: 1 for a son, 0 for a daughter
        val states = LinkedHashMap<Any, String>().apply {
            put(1, getString(R.string.child_son))
            put(0, getString(R.string.child_daughter))
        }
        spinner_gender.populate(
            getString(R.string.child_son_daughter),
            states
        )

        // The birth date is stored in the view model here, before the date picker below reads it
        // back.
        // A date it holds already, picked before the screen was recreated, stays.
        viewModel.child?.let {
            ImageLoader.loadImage(profileImage, it.image)
            it.male?.let { gender -> spinner_gender.setKey(if (gender) 1 else 0) }
            firstName.setText(it.firstName)
            lastName.setText(it.lastName)
            // The Elvis keeps a date the view model already holds, so the stored birthday fills it
            // only on first load.
            viewModel.birthDate = viewModel.birthDate ?: IsoDateFormatter.createIsoDateTime().parse(it.birthday)
        }

        viewModel.imageFile?.run {
            onFileCaptured(this)
        }

        date_picker
            .apply {
                setDateMax(Date())
                // Every date picked is copied into the view model, which is what
                // onRightButtonClick formats.
                date.observe(this@EditChildActivity, Observer { viewModel.birthDate = it })
                // The initial date comes from the view model and may be null in add mode.
                setDateWithFormatter(LocaleDateFormatter.createMediumDate(), viewModel.birthDate)
            }

        text_help.apply {
            text = getString(R.string.child_help_android).html
            setMediumSize()
        }

        duplicationAdapter = FlexibleAdapter(mutableListOf())
        list_duplication.apply {
            layoutManager = LinearLayoutManager(this@EditChildActivity)
            addItemDecoration(DividerItemDecoration(this@EditChildActivity, DividerItemDecoration.VERTICAL))
            adapter = duplicationAdapter
        }
    }

    fun setupViewModel() {
        // A missing extra defaults to 0, which means add mode.
        val childId = intent.getLongExtra(IntentExtra.ChildId.key, 0)
        isEdition = childId != 0L
        // The factory gives the id only in edition, otherwise null; a retained view model is
        // reused after recreation without calling the factory.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {

                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ChildEditionViewModel(
                        if (isEdition) childId else null,
                        App.cache.structureRepository
                    ) as T
                }
            }
        ).get(ChildEditionViewModel::class.java)

        viewModel.status.observe(this, Observer { status ->
            status?.run {
                // Every status but Success, Duplication included, calls showErrorWithAction before
                // the branch below runs.
                if (this != ChildEditionStatus.Success) showErrorWithAction()

                when (this) {
                    ChildEditionStatus.Success -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    ChildEditionStatus.Failure -> this@EditChildActivity.showGenericErrorMessage()
                    ChildEditionStatus.Duplication -> showDuplicationFrame()
                }
            }
        })

        // Replaces the duplication list with each children list the view model posts; null values
        // are ignored.
        viewModel.children.observe(this, Observer {
            it?.run {
                duplicationAdapter.updateDataSet(this)
            }
        })
    }
}
