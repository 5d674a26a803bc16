/*
 * Robolectric tests for the start-up, welcome, registration, login and push-token flows, with
 * Pruebas.reiniciarBackend called before each test. Small helpers open activities, fill fields,
 * read TextInputLayout errors and wait for the next started activity, because replies from the
 * backend arrive asynchronously. What the server stored is read by reflection through
 * usuarioDelBackend and campo. What the app stored is read back through SessionManager.
 */
package com.example.aparkcar

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Arranque, bienvenida, registro, login y token push, contra el backend de stubs/. */
@RunWith(RobolectricTestRunner::class)
class AccesoTest {

    private lateinit var servidor: BackendServer

    @Before
    fun preparar() {
        // The returned server is kept so that tests can read its private store by reflection.
        servidor = Pruebas.reiniciarBackend()
    }

    /**
     * setup() drives the activity through create, start and resume, so listeners and collectors
     * set in onCreate are in place when get() returns.
     */
    private fun <T : Activity> abrir(clase: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(clase, intent).setup().get()

    /**
     * Each pair holds an EditText id and the text to put into it.
     */
    private fun escribir(a: Activity, vararg campos: Pair<Int, String>) =
        campos.forEach { (id, texto) -> a.findViewById<EditText>(id).setText(texto) }

    /**
     * Returns null when the layout shows no error.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    private fun siguiente(a: Activity): Intent {
        // The next activity is started only after a reply from the backend, so this polls until
        // one is queued and then consumes it with nextStartedActivity.
        Pruebas.esperar { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Fills in and submits the login form; the returned activity may still be waiting on the
     * server, so callers wait before checking the outcome.
     */
    private fun entrar(email: String, password: String, recordar: Boolean = false): LoginActivity =
        abrir(LoginActivity::class.java).also {
            escribir(it, R.id.etEmailLogin to email, R.id.etPasswordLogin to password)
            it.findViewById<CheckBox>(R.id.cbRememberSession).isChecked = recordar
            it.findViewById<View>(R.id.btnSubmitLogin).performClick()
        }

    @Test
    fun sesionSinTokenSeBorraYConTokenElLoginPasaAlMapa() {
        // Sesión guardada sin ningún token: se borra y el login se queda.
        SessionManager.saveUserSession(2L, "laura@correo.example", "Laura Gomez")
        // With a stored user but no tokens, the login screen starts nothing and the user id reads
        // -1, which shows the stored session was wiped.
        val sinToken = abrir(LoginActivity::class.java)
        assertNull(shadowOf(sinToken).nextStartedActivity)
        assertEquals(-1L, SessionManager.getUserId())

        SessionManager.saveUserSession(2L, "laura@correo.example", "Laura Gomez")
        SessionManager.saveTokens("acceso", "refresco")
        // Once both tokens exist, the login screen skips the form: it starts MainActivity and
        // finishes itself.
        val conSesion = abrir(LoginActivity::class.java)
        assertEquals(MainActivity::class.java.name, shadowOf(conSesion).nextStartedActivity.component?.className)
        assertTrue(conSesion.isFinishing)
    }

    @Test
    fun bienvenidaLlevaAlRegistro() {
        val auth = abrir(AuthActivity::class.java)
        auth.findViewById<View>(R.id.btnGoToRegister).performClick()
        // The intent started by the welcome screen builds the registration screen, so the test
        // follows the real navigation.
        val registro = abrir(RegisterActivity::class.java, siguiente(auth))
        assertTrue(Pruebas.textos(registro.window.decorView).contains("Crear cuenta"))
    }

    @Test
    fun registroCreaLaCuentaYLuegoSePuedeEntrar() {
        val registro = abrir(RegisterActivity::class.java)
        escribir(registro, R.id.etNombre to "Ana Lopez", R.id.etEmail to "ana@correo.example", R.id.etPassword to "Ana12345")
        registro.findViewById<View>(R.id.btnRegistrar).performClick()
        // A successful registration starts LoginActivity, shows the confirmation toast and
        // finishes the form, as the next lines check.
        val login = siguiente(registro)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("Cuenta creada. Ya puedes iniciar sesión", ShadowToast.getTextOfLatestToast())
        assertTrue(registro.isFinishing)

        // The session name must match the name given at registration, although the login form
        // never asks for it.
        val entrada = entrar("ana@correo.example", "Ana12345")
        assertEquals(MainActivity::class.java.name, siguiente(entrada).component?.className)
        assertEquals("Ana Lopez", SessionManager.getUserName())
    }

    @Test
    fun registroPideLosTresCamposYRechazaUnEmailRepetido() {
        val registro = abrir(RegisterActivity::class.java)
        // An empty submit sets all three errors together, because the activity checks every field
        // before returning.
        registro.findViewById<View>(R.id.btnRegistrar).performClick()
        assertEquals("Introduce tu nombre", error(registro, R.id.tilNombre))
        assertEquals("Introduce tu correo", error(registro, R.id.tilEmail))
        assertEquals("Introduce tu contraseña", error(registro, R.id.tilPassword))

        // The email belongs to the backend user read as id 2 in other tests, so registration is
        // refused: the Error message is shown as a toast and no activity starts.
        escribir(registro, R.id.etNombre to "Otra Laura", R.id.etEmail to "laura@correo.example", R.id.etPassword to "Otra1234")
        registro.findViewById<View>(R.id.btnRegistrar).performClick()
        Pruebas.esperar { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No se pudo crear el usuario", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(registro).nextStartedActivity)
    }

    @Test
    fun loginGuardaLaSesionSaludaYAbreElMapa() {
        val laura = usuarioDelBackend(servidor, 2L)
        // The photo URL is written straight into the backend's user record by reflection, so the
        // test can check that login copies it into the session.
        laura.javaClass.getDeclaredField("fotoPerfilUrl").apply { isAccessible = true }.set(laura, "/uploads/laura.jpg")
        val login = entrar("laura@correo.example", "Laura1234", recordar = true)
        assertEquals(MainActivity::class.java.name, siguiente(login).component?.className)
        assertEquals("Bienvenido, Laura Gomez", ShadowToast.getTextOfLatestToast())
        assertEquals(2L, SessionManager.getUserId())
        assertEquals("laura@correo.example", SessionManager.getUserEmail())
        assertEquals("Laura Gomez", SessionManager.getUserName())
        assertEquals("/uploads/laura.jpg", SessionManager.getUserProfileUrl())
        // Both tokens must be present after login, and remember-me must be on because the checkbox
        // was ticked.
        assertFalse(SessionManager.getAccessToken().isNullOrBlank() || SessionManager.getRefreshToken().isNullOrBlank())
        assertTrue(SessionManager.isRememberMeEnabled())
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginConCamposVaciosContraseñaMalaOCuentaSancionada() {
        val vacio = entrar("", "")
        assertEquals("Introduce tu correo", error(vacio, R.id.tilEmail))
        assertEquals("Introduce tu contraseña", error(vacio, R.id.tilPassword))

        // A wrong password shows the error toast, leaves the session empty (user id -1) and starts
        // no activity.
        val mala = entrar("laura@correo.example", "Mala1234")
        Pruebas.esperar { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Email o contraseña incorrectos", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(mala).nextStartedActivity)
        assertEquals(-1L, SessionManager.getUserId())

        // For a sanctioned account, login starts the sanction screen, which shows the end date and
        // the reason and prefills the email field for an appeal.
        val sancion = abrir(SancionBloqueadaActivity::class.java, siguiente(entrar("pedro@correo.example", "Pedro1234")))
        val textos = Pruebas.textos(sancion.window.decorView)
        assertTrue(textos.toString(), textos.any { it.startsWith("Tu cuenta esta sancionada hasta el ") })
        assertTrue(textos.contains("Motivo: Cancelaciones reiteradas y danos en una plaza"))
        assertEquals("pedro@correo.example", sancion.findViewById<EditText>(R.id.etEmailApelacion).text.toString())
    }

    @Test
    fun trasElLoginElServidorGuardaElTokenPush() {
        val laura = usuarioDelBackend(servidor, 2L)
        // Sin token de acceso no se envía nada.
        SessionManager.saveUserSession(2L, "laura@correo.example", "Laura Gomez")
        // With a user session but no access token, the scheduled upload must leave the backend's
        // fcmToken unset; the fixed 300 ms sleep gives any upload time to run before the check.
        PushTokenRegistrar.scheduleUpload(RuntimeEnvironment.getApplication())
        Thread.sleep(300)
        assertNull(campo(laura, "fcmToken"))
        // Auth state is cleared so the following login starts from an empty session.
        SessionManager.clearAuthState()

        entrar("laura@correo.example", "Laura1234")
        val token = FirebaseMessaging.getInstance().token.result
        // After a real login, the server's user record must end up holding the same token that
        // FirebaseMessaging reports.
        Pruebas.esperar { campo(laura, "fcmToken") == token }
    }
}

/** Un usuario del almacén del backend de stubs/ (para leer lo que el servidor guarda). */
internal fun usuarioDelBackend(servidor: BackendServer, id: Long): Any {
    // Reads the server's private store and then its usuarios map keyed by user id; the !! make a
    // missing store or user fail the test at once.
    val store = campo(servidor, "store")!!
    return (campo(store, "usuarios") as Map<*, *>)[id]!!
}

/**
 * getDeclaredField only finds fields declared on the object's own class, not on a superclass;
 * setting isAccessible allows private fields to be read.
 */
internal fun campo(objeto: Any, nombre: String): Any? =
    objeto.javaClass.getDeclaredField(nombre).apply { isAccessible = true }.get(objeto)
