package com.example.aparkcar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Lo que comparten las pruebas: el backend de stubs/ y las esperas sobre el hilo principal. */
object Pruebas {
    private var servidor: BackendServer? = null

    /**
     * Arranca el backend con la semilla recién cargada. Siempre en el mismo puerto, porque
     * RetrofitClient guarda la URL base con la que se creó.
     */
    fun reiniciarBackend(): BackendServer {
        val puerto = servidor?.port ?: 0
        servidor?.stop()
        return BackendServer.start(puerto).also {
            servidor = it
            System.setProperty("aparkcar.baseUrl", it.baseUrl)
        }
    }

    /** Guarda la sesión de [email] como la deja LoginActivity al entrar (AuthRepository.login). */
    fun entrar(email: String, clave: String) {
        val auth = runBlocking { AuthRepository().login(email, clave, false) }.getOrThrow()
        SessionManager.saveTokens(auth.accessToken, auth.refreshToken)
        SessionManager.saveUserSession(auth.usuario.id!!, auth.usuario.email, auth.usuario.nombre, auth.usuario.fotoPerfilUrl)
    }

    /** Procesa el hilo principal hasta que se cumpla [condicion] (las llamadas HTTP van en otro hilo). */
    fun esperar(segundos: Int = 10, condicion: () -> Boolean) {
        val limite = System.currentTimeMillis() + segundos * 1000L
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condicion()) return
            Thread.sleep(20)
        }
        fail("La condición no se cumplió en $segundos s")
    }

    /**
     * Espera a que [actividad] abra [clase] y devuelve su intent. La cola de actividades abiertas
     * de Robolectric también guarda otras (p. ej. la petición de permisos de MainActivity).
     */
    fun abierta(actividad: Activity, clase: Class<*>): Intent {
        var intent: Intent? = null
        esperar { shadowOf(actividad).nextStartedActivity?.takeIf { it.component?.className == clase.name }?.also { intent = it } != null }
        return intent!!
    }

    /** Los textos visibles de una jerarquía de vistas, en orden. */
    fun textos(vista: View): List<String> = when {
        vista.visibility != View.VISIBLE -> emptyList()
        vista is ViewGroup -> (0 until vista.childCount).flatMap { textos(vista.getChildAt(it)) }
        vista is TextView -> listOfNotNull(vista.text?.toString()?.takeIf { it.isNotBlank() })
        else -> emptyList()
    }
}
