package com.example.aparkcar

import android.app.Application
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Aplicación: guarda el contexto global que usan SessionManager y SessionNavigation, y un scope
 * que sobrevive a las pantallas (subida del token push).
 */
class AParkCarApp : Application() {

    // SupervisorJob: el fallo de una tarea no cancela las demás.
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext: Context
            private set
    }
}
