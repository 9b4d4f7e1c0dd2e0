/*
 * Gives a device ID that stays the same across calls by saving the first one in private
 * preferences.
 */
package com.galvira.mycbtapp.security

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceManager {

    private const val PREF_NAME = "SmartLearnSecurity"
    private const val DEVICE_ID_KEY = "device_id"

    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        val savedDeviceId = prefs.getString(DEVICE_ID_KEY, null)

        // Blank stored values count as missing and get replaced.
        if (!savedDeviceId.isNullOrBlank()) {
            return savedDeviceId
        }

        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // Random UUID only when ANDROID_ID is null or blank.
        val generatedDeviceId = if (!androidId.isNullOrBlank()) {
            androidId
        } else {
            UUID.randomUUID().toString()
        }

        // apply() saves in the background; the ID returns without waiting.
        prefs.edit().putString(DEVICE_ID_KEY, generatedDeviceId).apply()

        return generatedDeviceId
    }
}
