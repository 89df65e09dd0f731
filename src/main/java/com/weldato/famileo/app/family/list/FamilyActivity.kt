/*
 * Family-list screen in FAMILY mode: it sets the action bar title, sends the right action button
 * to the wall screen and opens a selected member's profile.
 */
package com.weldato.famileo.app.family.list

import android.os.Bundle
import app.model.Member as Pad
import app.navigation.goToWall as goToHome
import app.navigation.goToProfile
import com.weldato.famileo.service.FamilyMemberResponse
import com.weldato.korian.R

class FamilyActivity : FamilyListBaseActivity() {

    override fun onRightButtonClick() {
        goToHome()
    }

    /**
     * The base class calls this whenever an emitted state has a valid selected index.
     */
    override fun onFamilyMemberClick(pad: Pad?, member: FamilyMemberResponse) {
        goToProfile(member.userId, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActionBarTitle(getString(R.string.menu_my_family))
    }
}
