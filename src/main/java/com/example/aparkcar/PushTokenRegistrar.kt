/*
 * Sends this device's Firebase Cloud Messaging token to the server for the logged-in user. It
 * first needs a positive USER_ID in the "AppConfig" preferences and a non-blank session access
 * token, and only logs when either is missing. After that it fetches the token and calls the
 * Retrofit endpoint on the IO dispatcher. Failures are only logged and are not retried.
 */
package com.example.aparkcar

import android.content.Context
import android.util.Log
import com.example.aparkcar.models.FcmTokenBody
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

object PushTokenRegistrar {
    private const val TAG = "PushTokenRegistrar"

    fun scheduleUpload(context: Context) {
        // Does nothing unless the application object is AParkCarApp, which supplies the coroutine
        // scope.
        val app = context.applicationContext as? AParkCarApp ?: return
        val sp = app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val userId = sp.getLong("USER_ID", -1L)
        // The default of -1 means no user is stored. Zero is skipped as well.
        if (userId <= 0) {
            Log.d(TAG, "skip: no USER_ID")
            return
        }
        val token = SessionManager.getAccessToken()
        if (token.isNullOrBlank()) {
            Log.d(TAG, "skip: no access token yet")
            return
        }
        // Runs in the application-wide scope, so the upload does not depend on the caller's
        // lifecycle.
        app.applicationScope.launch {
            try {
                // Suspends until the Firebase task completes. A failed task throws here and is
                // caught below.
                val fcm = FirebaseMessaging.getInstance().token.await()
                withContext(Dispatchers.IO) {
                    val resp = RetrofitClient.instance.registrarFcmToken(
                        userId,
                        FcmTokenBody(fcm)
                    )
                    // A non-2xx response is only logged with its HTTP code.
                    if (resp.isSuccessful) {
                        Log.i(TAG, "fcm_token registrado en servidor (HTTP ${resp.code()})")
                    } else {
                        Log.w(TAG, "registrarFcmToken HTTP ${resp.code()}")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "FCM upload failed: ${e.message}", e)
            }
        }
    }
}
