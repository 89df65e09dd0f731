/*
 * Family-list screen in TRANSFER mode. Selecting a member shows the validate button. Its listener
 * asks for confirmation and then has the view model delete the pad's subscription for that member.
 * The cancel button goes back to the wall and closes this screen.
 */
package com.weldato.famileo.app.family.list

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.model.Member as Pad
import app.navigation.alertYesNo
import app.navigation.goToWall as goToHome
import com.weldato.famileo.app.family.list.members.FamilyMemberAdapter
import com.weldato.famileo.service.FamilyMemberResponse
import com.weldato.korian.R

class TransferActivity : FamilyListBaseActivity() {

    override fun getMemberType(): FamilyMemberAdapter.Mode = FamilyMemberAdapter.Mode.TRANSFER

    override fun onFamilyMemberClick(pad: Pad?, member: FamilyMemberResponse) {
        // Replaces any earlier listener, so the button always acts on the latest selection.
        findViewById<Button>(R.id.rightTextButton).setOnClickListener(
            TransferConfirmListener(
                this,
                pad,
                member
            )
        )

        makeRightTextButtonVisible()
    }

    class TransferConfirmListener(private val activity: TransferActivity, private val pad: Pad?, private val familyMember: FamilyMemberResponse) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Without a pad, nothing happens.
            pad?.also { pad ->
                activity.alertYesNo(
                    message = activity.getString(R.string.subscription_payment_management_alert_desc, pad.padName),
                    yesCallback = {
                        activity.viewModel.deleteSubscription(familyMember.id, pad.padId)
                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActionBarTitle(getString(R.string.subscription_transfer_title))

        // The button is shown with its label and then hidden at once. It stays hidden until a
        // member is selected.
        showRightTextButton(getString(R.string.generic_validate))

        hideRightTextButton()
    }

    override fun setupListeners() {
        findViewById<Button>(R.id.transfer_cancel).setOnClickListener {
            goToHome()

            finish()
        }
    }
}
