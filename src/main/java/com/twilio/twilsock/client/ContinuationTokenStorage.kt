/*
 * Keeps string values in an encrypted SharedPreferences file and exposes them as delegated
 * properties keyed by the property's name. One preferences instance is built at top-level
 * initialization with a master key from the Android keystore and is shared by every delegate.
 */
package com.twilio.twilsock.client

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import android.content.SharedPreferences
import com.twilio.util.ApplicationContextHolder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private val sharedPreferences = sharedPreferencesFactory()

private fun sharedPreferencesFactory(): SharedPreferences {
    val preferenceFileName = "ContinuationTokenStorage"
    val context = ApplicationContextHolder.applicationContext
    // Preference keys are encrypted with AES256-SIV and values with AES256-GCM.
    val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

    val preferences = EncryptedSharedPreferences.create(
        preferenceFileName,
        masterKey,
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    return preferences
}

private fun stringPreference() = object : ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        // A key never written reads as the empty-string default, and writes use apply, so they are
        // saved asynchronously.
        return sharedPreferences.getString(property.name, "")!!
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        sharedPreferences.edit().putString(property.name, value).apply()
    }
}
