/*
 * Three theme choices; UserSettings defaults to SYSTEM.
 */
package com.beldania.speakdeckal.data

enum class ThemeMode { SYSTEM, LIGHT, DARK }
