/*
 * Splash screen that picks the first destination. Stored credentials are read from SessionPrefs.
 * With no credentials, it waits 3 seconds, then opens the tutorial (goToMain) or, if the tutorial
 * is done, the login screen. If a pad and a structure are already cached, it goes to the wall
 * (goToHome) after the same delay. Otherwise it logs in through SplashViewModel and routes on the
 * PadsStatus it publishes.
 */
package com.weldato.famileo.app.splashcreen

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.navigation.enableFullScreenMode
import app.navigation.goToWall as goToHome
import app.navigation.goToLogin
import app.navigation.goToTutorial as goToMain
import app.navigation.goToJoinFamily as goToPadCreation
import app.navigation.lockOrientation
import com.weldato.famileo.app.App
import com.weldato.famileo.app.BaseMediaActivity
import com.weldato.famileo.app.PostViewModel
import com.weldato.famileo.app.splashcreen.viewmodel.SplashViewModel
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.SessionPrefs
import com.weldato.korian.R

class SplashscreenActivity : BaseMediaActivity() {

    private lateinit var viewModel: SplashViewModel

    private fun loginWithCredentials(username: String, password: String) {
            viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        // The observer is registered before login starts, so the result of that call is handled
        // here.
        viewModel.fetchState.observe(this@SplashscreenActivity, Observer {
                when (it) {
                    PostViewModel.PadsStatus.Success -> goToHome()
                    PostViewModel.PadsStatus.Error -> goToLogin()
                    // NoPad means login worked but the user has no pad, so the join-family screen
                    // (goToPadCreation) is opened with true.
                    PostViewModel.PadsStatus.NoPad -> goToPadCreation(true)
                }
            })

        viewModel.login(username, password)
        }

    private fun navigateNext() {
            if (AppPreferences().tutorialDone) {
                goToLogin()
            } else {
                goToMain()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            enableFullScreenMode()
            lockOrientation()
            setContentView(R.layout.activity_splashcreen)
        val session = SessionPrefs()

        // Load user creds
        val username = session.username ?: ""
        val password = session.password ?: ""

        // If not logged in, leave the splash screen after a delay
        if (username.isEmpty() || password.isEmpty() ) {
            // Posted on the main looper after 3000 ms, so the splash stays visible for three
            // seconds before navigating.
            Handler(Looper.getMainLooper()).postDelayed({
                navigateNext()
            }, 3000)
            return
        }

        val appDataStore = App.cache

        // If user has already a pad & a structure saved - go to home
        if (appDataStore.padRepository.findCurrent() != null && appDataStore.structureRepository.findCurrent() != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                goToHome()
            }, 3000)
        } else {
            loginWithCredentials(username, password) // Else, login
        }
        }
}
