package com.example.aparkcar

import android.content.Intent
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

/**
 * Debounce global: evita abrir [AuthActivity] varias veces seguidas.
 */
object SessionNavigation {

    /**
     * Each target has its own timestamp, so an auth redirect never suppresses a sanction redirect.
     * A sanction redirect does hold back an auth redirect within its window: the other calls of the
     * session it closed must not cover the sanction screen with the welcome screen.
     */
    private val lastRedirectAt = AtomicLong(0L)
    private val lastSanctionRedirectAt = AtomicLong(0L)

    fun redirectToAuthIfNeeded() {
        // elapsedRealtime is monotonic, so changing the device clock cannot skip or extend the
        // 1500 ms window.
        val now = SystemClock.elapsedRealtime()
        if (now - lastRedirectAt.get() < 1500L) return
        if (now - lastSanctionRedirectAt.get() < 1500L) return
        lastRedirectAt.set(now)

        val app = AParkCarApp.appContext
        val intent = Intent(app, AuthActivity::class.java).apply {
            // NEW_TASK is required to start from the application context, and CLEAR_TASK drops the
            // existing back stack.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        app.startActivity(intent)
    }

    /** Lleva a [SancionBloqueadaActivity] con el JSON recibido. */
    fun redirectToSanctionBlock(jsonBody: String, appealEmail: String?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastSanctionRedirectAt.get() < 1500L) return
        lastSanctionRedirectAt.set(now)

        val app = AParkCarApp.appContext
        val intent = Intent(app, SancionBloqueadaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(SancionBloqueadaActivity.EXTRA_JSON, jsonBody)
            // With a null or blank email the extra is left out entirely, not sent empty.
            if (!appealEmail.isNullOrBlank()) {
                putExtra(SancionBloqueadaActivity.EXTRA_APPEAL_EMAIL, appealEmail)
            }
        }
        app.startActivity(intent)
    }
}
