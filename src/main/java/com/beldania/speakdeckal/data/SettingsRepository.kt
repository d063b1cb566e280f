package com.beldania.speakdeckal.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.userSettingsDataStore: DataStore<Preferences> by preferencesDataStore("user_settings")

/**
 * Matches constant names without regard to case. Returns null when none matches, so the caller
 * picks the default.
 */
private inline fun <reified T : Enum<T>> String.enumOrNull(): T? =
    enumValues<T>().firstOrNull { it.name.lowercase() == lowercase() || it.name == this }
