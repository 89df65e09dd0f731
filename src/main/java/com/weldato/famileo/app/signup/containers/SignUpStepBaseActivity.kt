/*
 * Base screen for every sign-up step. onCreate sets the shared layout, highlights the step
 * indicator that matches the first digit in the activity's class name, and takes the SignUpData
 * passed in the intent. Subclasses put their own layout into the content stub with
 * inflateContentStub and override onNextStep. They pass the collected data on to the next step
 * with startActivityWithSignUpData, which puts it back into an intent extra.
 */
package com.weldato.famileo.app.signUp.containers

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import app.navigation.IntentExtra
import app.navigation.enableFullScreenMode
import app.navigation.lockOrientation
import com.weldato.famileo.app.login.LoginBaseActivity
import com.weldato.famileo.app.signup.viewmodel.SignUpData
import com.weldato.korian.R
import kotlinx.android.synthetic.main.activity_sign_up_step.*
import java.util.regex.Pattern

abstract class SignUpStepBaseActivity : LoginBaseActivity() {
    /**
     * Starts empty and is replaced in onCreate only when the intent carries a SignUpData extra, so
     * the first step begins from a fresh object.
     */
    internal var signUpData = SignUpData()
        private set

    // The step number is the first digit found in the activity's class name
    private fun parseStepNumber(className: String): Int {
        // Only the first digit counts. "SignUpStep3Activity" gives 3, but "Step12" gives 1, and a
        // name with no digit gives 0.
        val p = Pattern.compile("[0-9]")
        val m = p.matcher(className)
        return if (m.find()) {
            m.group().toInt()
        } else {
            0
        }
    }

    private fun updateStepIndicator() {
        val parsedInt = parseStepNumber(localClassName)

        // Any number outside 1..4, including the 0 from a name without digits, maps to 0, and no
        // indicator is changed.
        val imageViewId = when (parsedInt) {
            1 -> R.id.step_indicator_1
            2 -> R.id.step_indicator_2
            3 -> R.id.step_indicator_3
            4 -> R.id.step_indicator_4
            else -> 0
        }

        if (imageViewId != 0) {

            val indicator: ImageView = findViewById(imageViewId)
            indicator.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.item_active))
        }
    }

    open fun onNextStep(): Unit = Unit

    override fun onResume() {
        super.onResume()
        // Hides the loader whenever the screen comes back, for example after returning from a
        // later step that left it showing.
        showContent()
    }

    open fun showContent() {
        loader.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    open fun showLoader() {
        loader.visibility = View.VISIBLE
        content.visibility = View.GONE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableFullScreenMode()
        lockOrientation()
        // Must come before updateStepIndicator and the synthetic view accesses below, because
        // those look up views in this layout.
        setContentView(R.layout.activity_sign_up_step)

        updateStepIndicator()
        val serializableExtra = intent.getSerializableExtra(IntentExtra.SignUpData.key())
        if (serializableExtra != null)
            // The cast throws if the extra under this key has any other serializable type.
            this.signUpData = serializableExtra as SignUpData

        loader.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, android.R.color.white),
            PorterDuff.Mode.SRC_IN
        )
        // Back goes through onBackPressed, so the previous step still holds the data it had
        // before.
        back.setOnClickListener { onBackPressed() }
        next.setOnClickListener { onNextStep() }
    }

    fun startActivityWithSignUpData(kls: Class<*>) {
        val intent = Intent(this@SignUpStepBaseActivity, kls)
        // The next step reads this extra in its own onCreate, so each step receives the data
        // gathered so far.
        intent.putExtra(IntentExtra.SignUpData.key(), signUpData)
        startActivity(intent)
    }

    fun inflateContentStub(layoutRes: Int) {
        val stub = findViewById<ViewStub>(R.id.content_specific)
        with(stub) {
            layoutResource = layoutRes
            // A ViewStub can be inflated only once, so call this a single time per activity.
            inflate()
        }
    }
}
