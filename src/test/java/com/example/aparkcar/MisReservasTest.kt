/*
 * Robolectric tests of the reservations list in MainActivity's Reservas tab and of
 * MisReservasActivity, each run against a freshly restarted backend. The helpers log in with
 * Pruebas.entrar and call the API directly as the stored session's user to create or change data.
 * They find list rows by the texts those rows contain. List reloads and toasts arrive
 * asynchronously, so assertions first wait through Pruebas.esperar. The tests cover the active and
 * history views, sorting, the empty state, the ticket, cancelling, rating and incidents, and they
 * switch accounts mid-test to act as a second user.
 */
package com.example.aparkcar

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.aparkcar.models.ActualizarEstadoIncidenciaRequest
import com.example.aparkcar.models.IncidenciaRequest
import com.example.aparkcar.models.Reserva
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

/**
 * A RecyclerView attaches only the rows that fit on screen, so this very tall screen lets filas
 * read every row as a child view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MisReservasTest {

    @Before
    fun preparar() {
        Pruebas.reiniciarBackend()
    }

    // ---------------------------------------------------------------- ayudas

    private fun entrar(email: String) {
        val clave = email.substringBefore('@').replaceFirstChar { it.uppercase() } + "1234"
        Pruebas.entrar(email, clave)
    }

    /** Llamada al backend como el usuario de la sesión guardada. */
    private fun <T> api(llamada: suspend ApiService.() -> Response<T>): Response<T> =
        runBlocking { RetrofitClient.instance.llamada() }

    /**
     * Nanoseconds are dropped and no offset is written, which gives local time in the form
     * yyyy-MM-ddTHH:mm:ss.
     */
    private fun iso(t: LocalDateTime) = t.withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

    /**
     * costeTotal is sent as 0.0, and body()!! throws if the server refuses the reservation.
     */
    private fun reservar(usuario: Long, plaza: Long, inicio: LocalDateTime, horas: Long = 1) =
        api { realizarReserva(Reserva(conductorId = usuario, plazaId = plaza, fechaInicio = iso(inicio), fechaFin = iso(inicio.plusHours(horas)), costeTotal = 0.0)) }.body()!!

    /** MainActivity con la sesión guardada, en la pestaña Reservas y con la lista cargada. */
    private fun abrirReservas(): View {
        // No intent is passed, so the session must already be stored by entrar.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_reservas
        // The fragment swap is asynchronous, so the test waits for it before reading the
        // fragment's view.
        Pruebas.esperar { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MisReservasFragment }
        val v = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        // Loading counts as done once either a row or the empty state is showing.
        Pruebas.esperar { filas(v).isNotEmpty() || v.findViewById<View>(R.id.lytEmptyState).isShown }
        return v
    }

    private fun filas(v: View): List<View> {
        val rv = v.findViewById<RecyclerView>(R.id.rvMisReservas)
        // A list that is not visible counts as having no rows, so children left behind the empty
        // state are never read.
        return if (rv.visibility != View.VISIBLE) emptyList() else (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Returns the first row whose texts include the given address, and throws
     * NoSuchElementException when no row matches.
     */
    private fun fila(v: View, direccion: String) = filas(v).first { Pruebas.textos(it).contains(direccion) }

    private fun direcciones(v: View) = filas(v).map { it.findViewById<TextView>(R.id.tvItemDireccion).text.toString() }

    private fun historial(v: View) {
        v.findViewById<View>(R.id.btnVerHistorial).performClick()
        Pruebas.esperar { true }
    }

    /** Espera a que la recarga (que vuelve a Activas) termine y la fila del historial diga [texto]. */
    private fun esperarEnHistorial(v: View, direccion: String, texto: String) = Pruebas.esperar {
        // History is selected again on every poll because a reload switches the list back to
        // Activas; the address and the text must both be found in the same row.
        historial(v)
        filas(v).any { Pruebas.textos(it).containsAll(listOf(direccion, texto)) }
    }

    private fun esperarToast(texto: String) = Pruebas.esperar { ShadowToast.getTextOfLatestToast() == texto }

    /**
     * The fragment's refresh listener is read from SwipeRefreshLayout's private mListener field by
     * reflection and called directly, as a swipe gesture would; if that field is renamed, this
     * throws NoSuchFieldException.
     */
    private fun tirarParaRecargar(v: View) {
        val swipe = v.findViewById<SwipeRefreshLayout>(R.id.swipeMisReservas)
        val campo = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (campo.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun opcionesGestion(): List<Button> {
        // Every child of the actions container is cast to Button, so any other kind of view in it
        // makes the cast fail.
        val acciones = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.lytAccionesIncidencia)
        return (0 until acciones.childCount).map { acciones.getChildAt(it) as Button }
    }

    private fun pulsarEnFila(v: View, direccion: String, boton: Int) = fila(v, direccion).findViewById<View>(boton).performClick()

    private fun ultimoAlerta(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    // ---------------------------------------------------------------- pruebas

    @Test
    fun listaActivasEHistorialConSusDatosOrdenYTirarParaRecargar() {
        entrar("carlos@correo.example")
        val v = abrirReservas()
        // These are the expected texts of plaza 1's seeded reservation: it starts in two days at
        // 10:00 and ends at 13:00, and three hours at 2.5€ per hour give 7.50€.
        val fila4 = Pruebas.textos(fila(v, "Calle de Alcala 45, Madrid"))
        val dia = LocalDateTime.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        listOf("Confirmada", "5,0★ (1)", "Tamano: MEDIANA", "Empieza: $dia 10:00", "Termina: $dia 13:00", "7.50€", "Cancelar")
            .forEach { assertTrue(it, fila4.contains(it)) }
        // Only the prefix of the payment reference is fixed by this assertion.
        assertTrue(fila4.any { it.startsWith("Pago simulado OK · SIM-PAY-4-") })
        historial(v)
        // In history the three finished reservations appear in this order.
        assertEquals(listOf("Calle de Serrano 60, Madrid", "Calle de Fuencarral 120, Madrid", "Calle de Alcala 45, Madrid"), direcciones(v))
        assertTrue(filas(v).all { Pruebas.textos(it).contains("Finalizada") })

        // Otra reserva, para mañana: tirar para recargar la trae y vuelve a Activas.
        reservar(3, 3, LocalDateTime.now().plusDays(1))
        tirarParaRecargar(v)
        Pruebas.esperar { filas(v).size == 2 }
        val alcala = "Calle de Alcala 45, Madrid"
        val castellana = "Paseo de la Castellana 200, Madrid"
        assertEquals(listOf(alcala, castellana), direcciones(v))
        val boton = v.findViewById<Button>(R.id.btnOrdenarReservas)
        // Each entry pairs the dialog item index with the label the button must show and the row
        // order that should follow; the last entry restores option 0.
        listOf(
            1 to ("Ordenar: fecha (antigua)" to listOf(castellana, alcala)),
            2 to ("Ordenar: reserva (primera)" to listOf(alcala, castellana)),
            3 to ("Ordenar: reserva (ultima)" to listOf(castellana, alcala)),
            0 to ("Ordenar: fecha (reciente)" to listOf(alcala, castellana))
        ).forEach { (opcion, esperado) ->
            boton.performClick()
            // clickOnItem picks that position in the latest AlertDialog's list.
            shadowOf(ultimoAlerta()).clickOnItem(opcion)
            Pruebas.esperar { true }
            assertEquals(esperado.first, boton.text.toString())
            assertEquals(esperado.second, direcciones(v))
        }
    }

    @Test
    fun sinReservasMuestraElVacioQueRecargaYSinSesionLoDice() {
        // This account has no reservations, so loading shows both the empty state and a toast.
        entrar("admin@correo.example")
        val v = abrirReservas()
        val titulo = v.findViewById<TextView>(R.id.tvEmptyReservasTitle)
        assertEquals("No tienes reservas activas", titulo.text.toString())
        assertEquals("No hay reservas", ShadowToast.getTextOfLatestToast())
        historial(v)
        assertEquals("No tienes reservas en el historial", titulo.text.toString())

        // A reservation for user 1 on plaza 5 gives the empty state's reload button exactly one
        // row to bring back.
        reservar(1, 5, LocalDateTime.now().plusDays(1))
        v.findViewById<View>(R.id.btnEmptyReservasReload).performClick()
        Pruebas.esperar { direcciones(v) == listOf("Paseo de las Delicias 30, Madrid") }
        assertFalse(v.findViewById<View>(R.id.lytEmptyState).isShown)

        // With the stored auth cleared, a refresh shows the expired-session toast and the empty
        // state again, with no rows.
        SessionManager.clearAuthState()
        tirarParaRecargar(v)
        assertEquals("Sesion expirada. Vuelve a iniciar sesion", ShadowToast.getTextOfLatestToast())
        assertTrue(v.findViewById<View>(R.id.lytEmptyState).isShown)
        assertTrue(filas(v).isEmpty())
    }

    @Test
    fun tocarUnaReservaMuestraSuTicketConQrYPrecio() {
        entrar("carlos@correo.example")
        val v = abrirReservas()
        fila(v, "Calle de Alcala 45, Madrid").performClick()
        val ticket = ultimoAlerta()
        assertTrue(ticket.isShowing)
        assertEquals("Calle de Alcala 45, Madrid", ticket.findViewById<TextView>(R.id.tvTicketDireccion).text.toString())
        // The ticket writes the price as 7.5€, while the list row shows 7.50€.
        assertEquals("7.5€", ticket.findViewById<TextView>(R.id.tvTicketPrecio).text.toString())
        // The QR code is drawn into a bitmap 500 pixels wide.
        assertEquals(500, (ticket.findViewById<ImageView>(R.id.ivTicketQr).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun cancelarSoloConMasDeUnaHoraYElServidorReembolsaORechaza() {
        entrar("carlos@correo.example")
        // This reservation starts in 30 minutes, which is inside the one-hour limit, so its row
        // has no cancel button.
        reservar(3, 2, LocalDateTime.now().plusMinutes(30))
        // This one starts three days ahead, so its row still offers cancelling.
        val otra = reservar(3, 3, LocalDateTime.now().plusDays(3))
        val v = abrirReservas()
        assertEquals(View.GONE, fila(v, "Calle de Fuencarral 120, Madrid").findViewById<View>(R.id.btnCancelarReserva).visibility)

        pulsarEnFila(v, "Calle de Alcala 45, Madrid", R.id.btnCancelarReserva)
        ultimoAlerta().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarToast("Reserva cancelada con éxito")
        Pruebas.esperar { Pruebas.textos(fila(v, "Calle de Alcala 45, Madrid")).contains("Cancelada") }
        val cancelada = fila(v, "Calle de Alcala 45, Madrid")
        // After cancelling, the row shows the refund reference and hides its cancel button.
        assertTrue(Pruebas.textos(cancelada).any { it.startsWith("Reembolso simulado total · SIM-REF-4-") })
        assertEquals(View.GONE, cancelada.findViewById<View>(R.id.btnCancelarReserva).visibility)

        // Cancelada en otro dispositivo mientras la lista la ofrecía: el servidor lo rechaza.
        api { cancelarReserva(otra.id!!) }
        pulsarEnFila(v, "Paseo de la Castellana 200, Madrid", R.id.btnCancelarReserva)
        ultimoAlerta().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarToast("No puedes cancelar esta reserva")
        historial(v)
        // In history no row shows the cancel button, whether it was cancelled or finished.
        assertTrue(filas(v).all { it.findViewById<View>(R.id.btnCancelarReserva).visibility == View.GONE })
    }

    @Test
    fun valorarUnaReservaTerminadaUnaSolaVez() {
        entrar("carlos@correo.example")
        // This first view is left on history as it was before the rating, and it plays the device
        // that still offers Valorar.
        val otroDispositivo = abrirReservas().also { historial(it) }
        val v = abrirReservas()
        // An active reservation cannot be rated, so its rating button is hidden.
        assertEquals(View.GONE, fila(v, "Calle de Alcala 45, Madrid").findViewById<View>(R.id.btnValorarReserva).visibility)
        historial(v)
        // Of the three finished rows, only the first is still unrated.
        assertEquals(listOf("Valorar", "Ya valorada", "Ya valorada"), filas(v).map { it.findViewById<Button>(R.id.btnValorarReserva).text.toString() })

        pulsarEnFila(v, "Calle de Serrano 60, Madrid", R.id.btnValorarReserva)
        val dialogo = ultimoAlerta()
        dialogo.findViewById<RatingBar>(R.id.rbValoracion).rating = 4f
        dialogo.findViewById<TextView>(R.id.etComentarioValoracion).text = "Muy comoda"
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarToast("Valoracion enviada")
        esperarEnHistorial(v, "Calle de Serrano 60, Madrid", "Ya valorada")
        val boton = fila(v, "Calle de Serrano 60, Madrid").findViewById<Button>(R.id.btnValorarReserva)
        assertEquals("Ya valorada", boton.text.toString())
        assertFalse(boton.isEnabled)
        // single() also checks that exactly one rating was stored for plaza 4.
        val valoracion = api { listarValoracionesPlaza(4) }.body()!!.single()
        assertEquals(4 to "Muy comoda", valoracion.puntuacion to valoracion.comentario)

        // The stale view still offers Valorar, and the server refuses the second rating.
        pulsarEnFila(otroDispositivo, "Calle de Serrano 60, Madrid", R.id.btnValorarReserva)
        ultimoAlerta().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperarToast("Esta reserva ya fue valorada")
    }

    @Test
    fun reportarIncidenciaYElPropietarioLaPasaARevision() {
        entrar("carlos@correo.example")
        var v = abrirReservas()
        historial(v)
        pulsarEnFila(v, "Calle de Serrano 60, Madrid", R.id.btnReportarIncidencia)
        val hoja = ShadowDialog.getLatestDialog()
        val tipo = hoja.findViewById<AutoCompleteTextView>(R.id.spTipoIncidencia)
        // The incident type is picked by position 3 in the adapter, and the owner later sees that
        // type as DANOS.
        tipo.setText(tipo.adapter.getItem(3).toString(), false)
        // Five characters fall under the eight-character minimum: the field shows its error and
        // the sheet stays open.
        hoja.findViewById<TextView>(R.id.etDescripcionIncidencia).text = "Corto"
        hoja.findViewById<View>(R.id.btnIncidenciaEnviar).performClick()
        assertEquals("La descripción necesita al menos 8 caracteres", hoja.findViewById<TextInputLayout>(R.id.tilDescripcionIncidencia).error)
        assertTrue(hoja.isShowing)
        hoja.findViewById<TextView>(R.id.etDescripcionIncidencia).text = "Un golpe en el lateral"
        hoja.findViewById<View>(R.id.btnIncidenciaEnviar).performClick()
        esperarToast("Incidencia enviada")
        esperarEnHistorial(v, "Calle de Serrano 60, Madrid", "Incidencia: abierta")
        // After the report the same button reads Gestionar, and for the reporter it offers only
        // Marcar resuelta.
        assertTrue(Pruebas.textos(fila(v, "Calle de Serrano 60, Madrid")).contains("Gestionar"))
        pulsarEnFila(v, "Calle de Serrano 60, Madrid", R.id.btnReportarIncidencia)
        assertEquals(listOf("Marcar resuelta"), opcionesGestion().map { it.text.toString() })

        // As the plaza's owner, the same row offers both moving the incident to review and
        // resolving it.
        entrar("marta@correo.example")
        v = abrirReservas()
        historial(v)
        pulsarEnFila(v, "Calle de Serrano 60, Madrid", R.id.btnReportarIncidencia)
        val resumen = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvIncidenciaGestionResumen)
        assertEquals("Estado: OPEN · Tipo: DANOS", resumen.text.toString())
        val opciones = opcionesGestion()
        assertEquals(listOf("Marcar en revision", "Marcar resuelta"), opciones.map { it.text.toString() })
        opciones[0].performClick()
        esperarToast("Incidencia actualizada")
        esperarEnHistorial(v, "Calle de Serrano 60, Madrid", "Incidencia: en revision")
        // Each side gets a notification: user 4 about the new incident, and user 3 about the
        // IN_REVIEW state. Reading user 3's list needs that user's session, which is why the test
        // logs back in.
        assertTrue(api { obtenerNotificaciones(4, "AVISOS") }.body()!!.any { it.titulo == "Nueva incidencia" })
        entrar("carlos@correo.example")
        assertTrue(api { obtenerNotificaciones(3, "AVISOS") }.body()!!.any { it.mensaje.endsWith("IN_REVIEW") })
    }

    @Test
    fun incidenciaResueltaOAjenaNoCambiaDeEstado() {
        entrar("carlos@correo.example")
        // The incident is created through the API, so the row already has an open incident when
        // the list loads.
        val incidencia = api { crearIncidencia(IncidenciaRequest(3, "ACCESO", "La barrera no abre")) }.body()!!
        val v = abrirReservas()
        historial(v)
        pulsarEnFila(v, "Calle de Serrano 60, Madrid", R.id.btnReportarIncidencia)
        // The button comes from a sheet opened before the status change, so clicking it later acts
        // on out-of-date state.
        val resolver = opcionesGestion().single()

        // El propietario la resuelve antes de que el conductor pulse.
        entrar("marta@correo.example")
        api { actualizarEstadoIncidencia(incidencia.id!!, ActualizarEstadoIncidenciaRequest("RESOLVED")) }
        entrar("carlos@correo.example")
        resolver.performClick()
        // The server refuses to resolve an incident that is already resolved, and the app shows
        // this toast.
        esperarToast("La incidencia ya esta resuelta.")
        tirarParaRecargar(v)
        esperarEnHistorial(v, "Calle de Serrano 60, Madrid", "Incidencia: resuelta")
        val fila3 = fila(v, "Calle de Serrano 60, Madrid")
        val boton = fila3.findViewById<Button>(R.id.btnReportarIncidencia)
        // A resolved incident leaves the button reading Resuelta and disabled.
        assertEquals("Resuelta" to false, boton.text.toString() to boton.isEnabled)

        // Quien no es parte de la incidencia no puede moverla.
        val nueva = api { crearIncidencia(IncidenciaRequest(3, "OTRO", "Sigue sin abrir")) }.body()!!
        entrar("laura@correo.example")
        // An account that is not part of the incident is refused, and UiErrorMessages.fromResponse
        // turns that answer into the permissions text.
        val respuesta = api { actualizarEstadoIncidencia(nueva.id!!, ActualizarEstadoIncidenciaRequest("RESOLVED")) }
        assertEquals("No tienes permisos para esta accion.", UiErrorMessages.fromResponse(respuesta))
    }

    @Test
    fun misReservasActivityListaYMuestraElTicketOAvisaSinReservas() {
        entrar("carlos@correo.example")
        val actividad = Robolectric.buildActivity(MisReservasActivity::class.java).setup().get()
        val rv = actividad.findViewById<RecyclerView>(R.id.rvMisReservas)
        // The activity shows all four of this account's reservations, the active ones and the
        // finished ones together.
        Pruebas.esperar { rv.childCount == 4 }
        rv.getChildAt(0).performClick()
        val ticket = ultimoAlerta()
        // The activity's ticket uses a Plaza #id title and a Total: price format, unlike the
        // fragment's ticket.
        assertEquals("Plaza #1", ticket.findViewById<TextView>(R.id.tvTicketDireccion).text.toString())
        assertEquals("Total: 5.00€", ticket.findViewById<TextView>(R.id.tvTicketPrecio).text.toString())
        assertNotNull(ticket.findViewById<ImageView>(R.id.ivTicketQr).drawable)

        entrar("admin@correo.example")
        // For an account with no reservations, the activity only shows a toast.
        Robolectric.buildActivity(MisReservasActivity::class.java).setup()
        esperarToast("No tienes reservas registradas")
    }
}
