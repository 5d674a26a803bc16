/*
 * Keeps the login state in one private preferences file: the access and refresh tokens, the
 * remember-me flag, and the user's id, email, name and profile URL. Each call opens the
 * preferences again through AParkCarApp.appContext, so that context must be set before any method
 * here runs. saveUserSession sets isLoggedIn to true and writes the user fields. clearAuthState
 * removes those fields and the tokens, and can keep the remember-me choice. Getters return null,
 * false or -1 when a key is absent.
 */
package com.example.aparkcar

import android.content.Context

object SessionManager {
    private const val PREF_NAME = "AppConfig"
    private const val KEY_ACCESS = "ACCESS_TOKEN"
    private const val KEY_REFRESH = "REFRESH_TOKEN"
    private const val KEY_REMEMBER = "REMEMBER_SESSION"

    /**
     * The preferences are fetched on every call, not cached, so each method sees whatever the last
     * edit stored.
     */
    private fun prefs() =
        AParkCarApp.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun saveTokens(accessToken: String, refreshToken: String) {
        // commit() writes to disk before returning, while the other writers here use apply(),
        // which writes in the background.
        prefs().edit()
            .putString(KEY_ACCESS, accessToken)
            .putString(KEY_REFRESH, refreshToken)
            .commit()
    }

    fun setRememberMe(enabled: Boolean) {
        prefs().edit().putBoolean(KEY_REMEMBER, enabled).apply()
    }

    fun isRememberMeEnabled(): Boolean =
        prefs().getBoolean(KEY_REMEMBER, false)

    fun getAccessToken(): String? =
        prefs().getString(KEY_ACCESS, null)

    fun getRefreshToken(): String? =
        prefs().getString(KEY_REFRESH, null)

    fun saveUserSession(
        userId: Long,
        email: String?,
        name: String?,
        profileUrl: String? = null
    ) {
        // putString with a null email or name removes that key, so the matching getter then
        // returns null.
        prefs().edit()
            .putBoolean("isLoggedIn", true)
            .putLong(KEY_USER_ID, userId)
            .putString(KEY_USER_EMAIL, email)
            .putString(KEY_USER_NAME, name)
            .apply()
        // The profile URL is written in a second edit so that blank values are removed. Because
        // the default is null, calling this without profileUrl also removes any URL stored
        // earlier.
        saveUserProfileUrl(profileUrl)
    }

    fun clearTokens() {
        // Only the tokens go; the user fields and isLoggedIn stay as they were.
        prefs().edit()
            .remove(KEY_ACCESS)
            .remove(KEY_REFRESH)
            .apply()
    }

    /** Clears all session keys and optionally clears [KEY_REMEMBER]. */
    fun clearAuthState(clearRememberPreference: Boolean = true) {
        val edit = prefs().edit()
            .remove(KEY_ACCESS)
            .remove(KEY_REFRESH)
            .putBoolean("isLoggedIn", false)
            .remove(KEY_USER_ID)
            .remove(KEY_USER_EMAIL)
            .remove(KEY_USER_NAME)
            .remove(KEY_USER_PROFILE_URL)
        // Passing false keeps the user's remember-me choice across a logout.
        if (clearRememberPreference) {
            edit.remove(KEY_REMEMBER)
        }
        edit.apply()
    }

    private const val KEY_USER_ID = "USER_ID"
    private const val KEY_USER_EMAIL = "USER_EMAIL"
    private const val KEY_USER_NAME = "USER_NAME"
    private const val KEY_USER_PROFILE_URL = "USER_PROFILE_URL"

    fun getUserEmail(): String? = prefs().getString(KEY_USER_EMAIL, null)
    fun getUserName(): String? = prefs().getString(KEY_USER_NAME, null)

    /**
     * -1L is returned when no user id has been stored or it was cleared.
     */
    fun getUserId(): Long = prefs().getLong(KEY_USER_ID, -1L)

    /**
     * A stored value of "   " yields null, the same as a missing key.
     */
    fun getUserProfileUrl(): String? =
        prefs().getString(KEY_USER_PROFILE_URL, null)?.trim()?.takeIf { it.isNotEmpty() }

    fun saveUserProfileUrl(url: String?) {
        prefs().edit().apply {
            // For example, " a.png " is stored as "a.png", while null or "  " removes the key.
            val u = url?.trim().orEmpty()
            if (u.isEmpty()) {
                remove(KEY_USER_PROFILE_URL)
            } else {
                putString(KEY_USER_PROFILE_URL, u)
            }
            apply()
        }
    }
}
