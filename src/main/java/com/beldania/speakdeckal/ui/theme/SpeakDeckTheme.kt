/*
 * Holds the spacing scale used by the screens and the theme wrapper, which picks Material 3's
 * default dark or light colour scheme from the caller's flag; typography and shapes keep
 * MaterialTheme's defaults.
 */
package com.beldania.speakdeckal.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Spacing steps used across the screens.
 */
object SpeakDeckSpacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp
}

@Composable
fun SpeakDeckTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        content = content,
    )
}
