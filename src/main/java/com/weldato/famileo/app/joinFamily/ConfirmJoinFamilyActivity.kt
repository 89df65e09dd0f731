/*
 * Shows the pad that an invite resolved to and lets the user confirm or decline joining it.
 * onCreate reads a serialized JoinInfo from the intent. Only when that extra is present does it
 * create the view model and wire the views. Confirm sets the confirm flag and sends the same
 * JoinInfo to joinFamily again. A returned Member is saved to the cache, cached posts are deleted,
 * the member's pad is stored as current and the app moves on. Failures arrive as string resource
 * ids and are shown as toasts.
 */
package com.weldato.famileo.app.joinFamily

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMenuActivity
import com.weldato.famileo.app.joinFamily.invite.JoinFamilyViewModel
import com.weldato.famileo.app.joinFamily.invite.JoinInfo
import com.weldato.famileo.utils.ImageLoader
import com.weldato.famileo.utils.saveCurrentPadState
import com.weldato.korian.R
import app.model.Member
import app.navigation.IntentExtra
import app.navigation.goToWall as goToNextPage
import app.navigation.toast as showToast

class ConfirmJoinFamilyActivity : BaseMenuActivity() {

    private lateinit var viewModel: JoinFamilyViewModel
    /**
     * Assigned only when the intent carries the JoinInfo extra. bindJoinInfo and the confirm
     * handler read it, so they must only run after that assignment.
     */
    private lateinit var joinInfo: JoinInfo

    private fun bindJoinInfo() {
        val imgPad = findViewById<ImageView>(R.id.padImage)
        ImageLoader.loadImage(imgPad, joinInfo.padImage)

        val txtPadNameFamily = findViewById<TextView>(R.id.padName)
        txtPadNameFamily.text = joinInfo.padName

        val btnDecline = findViewById<Button>(R.id.declineButton)
        btnDecline.setOnClickListener { finish() }

        val btnConfirm = findViewById<Button>(R.id.confirmButton)
        btnConfirm.setOnClickListener {
            // The JoinInfo was already sent once from JoinFamilyActivity without this flag. It is
            // resent here with confirm set to true.
            joinInfo.setConfirm(true)
            viewModel.joinFamily(joinInfo)
        }
    }

    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(JoinFamilyViewModel::class.java)
        viewModel.joinResult.observe(this, Observer<Member> { member ->
            // Save member
            val realmStore = App.cache
            realmStore.saveObject(member)
            // The order is: save the member, delete the cached posts, store the pad state, then
            // navigate.
            realmStore.postRepository.deleteAll()
            saveCurrentPadState(member.padId)

            // Navigate to next page
            goToNextPage()
        })

        viewModel.errorMessage.observe(this, Observer<Int> { errorMessageId ->
            showToast(this, getString(errorMessageId))
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_confirm_join_family)
        setActionBarTitle("")

        // Without the extra, the view model is never created and no buttons are wired, so the
        // screen only shows its layout. The loader is still dismissed.
        if (intent.hasExtra(IntentExtra.JoinInfo.key)) {
            joinInfo = intent.getSerializableExtra(IntentExtra.JoinInfo.key) as JoinInfo
            initViewModel()
            bindJoinInfo()
        }

        dismissLoader()
    }
}
