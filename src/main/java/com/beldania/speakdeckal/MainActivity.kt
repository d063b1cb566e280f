/*
 * Hosts the Compose UI with one MainViewModel built from the application's shared repositories,
 * and asks that view model to refresh for the current date on every resume.
 */
package com.beldania.speakdeckal

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.beldania.speakdeckal.ui.MainViewModel
import com.beldania.speakdeckal.ui.SpeakDeckApp

class MainActivity : ComponentActivity() {
    /**
     * The factory takes the lazily created repositories from SpeakDeckApplication, so the view
     * model uses the instances held there.
     */
    private val viewModel: MainViewModel by viewModels {
        val app = application as SpeakDeckApplication
        MainViewModel.Factory(app.contentRepository, app.progressStore, app.settingsRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            SpeakDeckApp(viewModel = viewModel)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshForDate()
    }
}
