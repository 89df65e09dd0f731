/*
 * Runs a four-page swipeable tutorial. A TutorialViewModel holds the current step. Swipes on the
 * root layout move that step forward or back, and the step observer flips the ViewFlipper page and
 * highlights the matching indicator dot. When the step passes the last page, or the skip button is
 * pressed, completeTutorial either records the tutorial as done and opens login or just closes the
 * activity, depending on an intent extra read in onCreate.
 */
package com.weldato.famileo.app.tutorial

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.navigation.ViewIds
import app.navigation.IntentExtra
import app.navigation.SwipeListener
import app.navigation.enableFullScreenMode
import app.navigation.goToLogin
import app.navigation.lockOrientation
import app.navigation.setOnSwipeListener
import com.weldato.famileo.app.BaseMediaActivity
import com.weldato.famileo.utils.AppPreferences
import com.weldato.korian.R

class TutorialActivity : BaseMediaActivity() {
    private lateinit var viewModel: TutorialViewModel
    /**
     * Stays true when the intent has no extras or lacks the key, because onCreate reads it with
     * true as the default.
     */
    private var connectionAfterTutorial = true
    /**
     * Shared with the view model as its maxStep. Steps 1 to 4 are pages, and step 5 means the
     * tutorial is finished.
     */
    private val totalSteps = 4

    private fun setupViewModel() {
        // A custom factory is needed because TutorialViewModel takes totalSteps in its
        // constructor, which the default factory cannot supply.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T =
                    TutorialViewModel(totalSteps) as T
            },
        ).get(TutorialViewModel::class.java)

        // showStep also runs for step 5, where no indicator matches, so every dot shows inactive
        // just before the tutorial closes.
        viewModel.stepLiveData.observe(
            this,
            Observer { state ->
                showStep(state.step)
                // Steps are 1-based and flipper children are 0-based, so step 3 shows child 2.
                if (state.step <= totalSteps) {
                    val viewFlipper = findViewById<ViewFlipper>(ViewIds.viewFlipper)
                    viewFlipper.displayedChild = state.step - 1
                } else {
                    completeTutorial()
                }
            },
        )
    }

    private fun completeTutorial() {
        // The tutorial is marked done and login opened only in the default case. Otherwise the
        // activity just returns to whatever screen launched it.
        if (connectionAfterTutorial) {
            AppPreferences().tutorialDone = true
            goToLogin()
        } else {
            finish()
        }
    }

    private fun showStep(step: Int) {
        for (i in 1..totalSteps) {
            // Indicator ids are resolved by name at runtime, so the layout must contain
            // step_indicator_1 through step_indicator_4.
            val currentStep = resources.getIdentifier("step_indicator_$i", "id", packageName)
            // Only the dot whose number equals the step gets the active drawable; all others get
            // the white circle.
            val drawable = if (i == step) {
                AppCompatResources.getDrawable(this, R.drawable.item_active)
            } else {
                AppCompatResources.getDrawable(this, R.drawable.slide_circle_white)
            }
            val imageView = findViewById<ImageView>(currentStep)
            imageView.setImageDrawable(drawable)
        }
    }

    private fun setupListeners() {
        findViewById<ImageView>(ViewIds.skipButton).setOnClickListener {
            completeTutorial()
        }
        val constraintLayout = findViewById<ConstraintLayout>(ViewIds.layoutRoot)
        // A left swipe advances and a right swipe goes back. The view model keeps the step within
        // 1 to totalSteps + 1.
        constraintLayout.setOnSwipeListener(object : SwipeListener {
            override fun onSwipeLeft() {
                viewModel.goToNextStep()
            }

            override fun onSwipeRight() {
                viewModel.goToPreviousStep()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableFullScreenMode()
        lockOrientation()
        setContentView(R.layout.activity_tutorial)
        val titleTextView = findViewById<TextView>(ViewIds.step1Title)
        // The first page's title is formatted with the long app name.
        titleTextView.text = getString(R.string.params_tutorial_title1, getString(R.string.app_name_long))
        setupViewModel()
        setupListeners()
        // Listeners are already attached at this point, but user events can only arrive after
        // onCreate returns, so the flag is set in time.
        intent.extras?.let {
            connectionAfterTutorial = it.getBoolean(IntentExtra.ConnectionAfterTutorial.key, true)
        }
    }
}
