/*
 * Drives SancionBloqueadaActivity under Robolectric against a backend reset before each test. One
 * test reaches the screen through a real login of a sanctioned account and sends an appeal. The
 * other test opens the screen from a sanction JSON extra, checks form validation, and checks the
 * return to AuthActivity once the sanction is lifted. Screen changes are read from the activity
 * starts that Robolectric records.
 */
package com.example.aparkcar

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Pantalla de cuenta sancionada: datos de la sanción, apelación y consulta del estado. */
@RunWith(RobolectricTestRunner::class)
class SancionTest {

    @Before
    fun preparar() {
        // No session is created here. Each call goes through the login form or the sanction
        // screen.
        Pruebas.reiniciarBackend()
    }

    private fun abrir(intent: Intent) = Robolectric.buildActivity(SancionBloqueadaActivity::class.java, intent).setup().get()

    private fun texto(a: SancionBloqueadaActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun visible(a: SancionBloqueadaActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun siguiente(a: SancionBloqueadaActivity): String? {
        // Waits until a start has been recorded, then takes it. nextStartedActivity removes the
        // start from the queue, so each one is read only once.
        Pruebas.esperar { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity.component?.className
    }

    @Test
    fun laCuentaSancionadaApelaConsultaElEstadoYVuelve() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etEmailLogin).setText("pedro@correo.example")
        login.findViewById<EditText>(R.id.etPasswordLogin).setText("Pedro1234")
        login.findViewById<View>(R.id.btnSubmitLogin).performClick()
        Pruebas.esperar { shadowOf(login).peekNextStartedActivity() != null }
        // The intent that the login screen started is reused to build the sanction screen, so the
        // screen gets whatever the login passed on.
        val sancion = abrir(shadowOf(login).nextStartedActivity)
        assertEquals("Motivo: Cancelaciones reiteradas y danos en una plaza", texto(sancion, R.id.tvSancionMotivo))
        // Pedro has no appeal yet, so the last-appeal card is hidden.
        assertTrue(!visible(sancion, R.id.cardUltimaApelacion))

        sancion.findViewById<EditText>(R.id.etDescripcionApelacion).setText("Las cancelaciones fueron por una avería")
        sancion.findViewById<View>(R.id.btnEnviarApelacion).performClick()
        Pruebas.esperar { visible(sancion, R.id.apelacionEnviadaCard) }
        assertTrue(!visible(sancion, R.id.apelacionForm))
        assertEquals("Apelacion enviada. La revisaremos lo antes posible.", texto(sancion, R.id.tvApelacionEnviada))

        // El servidor guarda la apelación: al consultar el estado aparece como la última.
        sancion.findViewById<View>(R.id.btnActualizarEstado).performClick()
        Pruebas.esperar { visible(sancion, R.id.cardUltimaApelacion) }
        // The appeal just sent is reported as still pending.
        assertTrue(texto(sancion, R.id.tvUltimaApelacionDetalle).startsWith("Estado: Pendiente\n\nEnviada: "))
        assertTrue(texto(sancion, R.id.tvSancionResumen).startsWith("Tu cuenta esta sancionada hasta el "))

        sancion.findViewById<View>(R.id.btnVolverLogin).performClick()
        assertEquals(AuthActivity::class.java.name, siguiente(sancion))
    }

    @Test
    fun muestraLaUltimaApelacionValidaElFormularioYConLaSancionLevantadaVuelve() {
        // A sanction body given directly, with the appeal state "rechazada" and a creation time of
        // epoch 0.
        val json = """{"code":"SANCIONADO","message":"Sancionada","motivo":"Daños","apelacionEstado":"rechazada",
            "apelacionRespuesta":"Sin pruebas","apelacionCreadaEpochMs":0}"""
        val sancion = abrir(Intent().putExtra(SancionBloqueadaActivity.EXTRA_JSON, json))
        assertEquals("Sancionada", texto(sancion, R.id.tvSancionResumen))
        // Epoch 0 is shown in local time, so 01:00 means the tests run in a zone one hour ahead of
        // UTC at that instant. The state is capitalised, so "rechazada" becomes "Rechazada".
        assertEquals("Estado: Rechazada\n\nEnviada: 01/01/1970 01:00\n\nRespuesta: Sin pruebas",
            texto(sancion, R.id.tvUltimaApelacionDetalle))

        sancion.findViewById<EditText>(R.id.etEmailApelacion).setText("laura.correo.example")
        // " corta    " is ten characters counting its spaces but only five after trimming. The
        // error therefore shows that the length is counted on trimmed text.
        sancion.findViewById<EditText>(R.id.etDescripcionApelacion).setText(" corta    ")
        sancion.findViewById<View>(R.id.btnEnviarApelacion).performClick()
        assertEquals("Introduce un correo válido", sancion.findViewById<TextInputLayout>(R.id.tilEmailApelacion).error)
        assertEquals("Escribe al menos 10 caracteres", sancion.findViewById<TextInputLayout>(R.id.tilDescripcionApelacion).error)
        // Invalid input starts no activity.
        assertNull(shadowOf(sancion).nextStartedActivity)

        // Laura no tiene sanción: el servidor responde "OK".
        sancion.findViewById<EditText>(R.id.etEmailApelacion).setText("Laura@correo.example")
        sancion.findViewById<View>(R.id.btnActualizarEstado).performClick()
        // The capital L in the email still finds Laura's account. With no sanction, the screen
        // returns to AuthActivity and shows a toast.
        assertEquals(AuthActivity::class.java.name, siguiente(sancion))
        assertEquals("Tu sanción se ha levantado. Ya puedes iniciar sesión.", ShadowToast.getTextOfLatestToast())
    }
}
