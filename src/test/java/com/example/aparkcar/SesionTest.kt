package com.example.aparkcar

import android.os.Looper
import android.view.View
import backend.BackendServer
import com.example.aparkcar.models.SanctionErrorResponse
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/** Mantenimiento de la sesión en RetrofitClient: renovación ante un 401, cierre y sanción (403). */
@RunWith(RobolectricTestRunner::class)
class SesionTest {

    private lateinit var servidor: BackendServer

    @Before
    fun preparar() {
        servidor = Pruebas.reiniciarBackend()
        // El reloj de Robolectric vuelve a empezar en cada prueba; el antirrebote de
        // SessionNavigation guarda el instante de la redirección de una prueba anterior.
        listOf("lastRedirectAt", "lastSanctionRedirectAt").forEach { (campo(SessionNavigation, it) as AtomicLong).set(0L) }
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
    }

    /** Sesión de Laura guardada como tras el login, con el token de acceso dado. */
    private fun sesionDeLaura(acceso: String? = null, refresco: String? = null) {
        val auth = runBlocking { AuthRepository().login("laura@correo.example", "Laura1234", false) }.getOrThrow()
        SessionManager.saveTokens(acceso ?: auth.accessToken, refresco ?: auth.refreshToken)
        SessionManager.saveUserSession(2L, auth.usuario.email, auth.usuario.nombre)
    }

    private fun siguienteDeLaApp() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun unTokenDeAccesoCaducadoSeRenuevaSinQueLoVeaLaPantalla() {
        sesionDeLaura(acceso = "caducado")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Pruebas.esperar { main.mMap?.markers?.size == 5 }
        assertNotEquals("caducado", SessionManager.getAccessToken())
        assertEquals(2L, SessionManager.getUserId())
        val abiertas = generateSequence { siguienteDeLaApp() }.mapNotNull { it.component?.className }.toList()
        assertFalse(abiertas.contains(AuthActivity::class.java.name) || main.isFinishing)
    }

    @Test
    fun siElRefrescoTambienSeRechazaSeCierraLaSesionYSeVuelveALaBienvenida() {
        sesionDeLaura(acceso = "caducado", refresco = "caducado")
        val respuesta = runBlocking { RetrofitClient.instance.obtenerMisPlazasPropietario() }
        assertEquals(401, respuesta.code())
        assertNull(SessionManager.getAccessToken())
        assertFalse(SessionManager.getUserId() > 0)
        assertEquals(AuthActivity::class.java.name, siguienteDeLaApp().component?.className)
    }

    /** El servidor sanciona a Laura con la sanción de Pedro. */
    private fun sancionarALaura() {
        val laura = usuarioDelBackend(servidor, 2L)
        laura.javaClass.getDeclaredField("sancion").apply { isAccessible = true }
            .set(laura, campo(usuarioDelBackend(servidor, 5L), "sancion"))
    }

    private fun seAbreLaSancionDeLaura() {
        val intent = siguienteDeLaApp()
        assertEquals(SancionBloqueadaActivity::class.java.name, intent.component?.className)
        val sancion = Gson().fromJson(intent.getStringExtra(SancionBloqueadaActivity.EXTRA_JSON), SanctionErrorResponse::class.java)
        assertEquals("SANCIONADO", sancion.code)
        assertEquals("Cancelaciones reiteradas y danos en una plaza", sancion.motivo)
        assertEquals("laura@correo.example", intent.getStringExtra(SancionBloqueadaActivity.EXTRA_APPEAL_EMAIL))
    }

    @Test
    fun un403SancionadoAbreLaPantallaDeSancionConElCuerpoYElEmail() {
        sesionDeLaura()
        sancionarALaura()
        val respuesta = runBlocking { RetrofitClient.instance.obtenerPlazas() }
        assertEquals(403, respuesta.code())
        seAbreLaSancionDeLaura()
    }

    @Test
    fun sancionadaConElTokenCaducadoElRefrescoAbreLaPantallaDeSancion() {
        sesionDeLaura(acceso = "caducado")
        sancionarALaura()
        // Se abre el mapa como con una sesión guardada: pide las plazas y sube el token FCM a la vez.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = RuntimeEnvironment.getApplication() as AParkCarApp
        Pruebas.esperar {
            main.findViewById<View>(R.id.tvMapEmpty).visibility == View.VISIBLE &&
                app.applicationScope.coroutineContext[Job]!!.children.none()
        }
        // Robolectric da primero la última pantalla abierta: la de sanción, sin bienvenida después.
        seAbreLaSancionDeLaura()
        assertNull(SessionManager.getAccessToken())
    }
}
