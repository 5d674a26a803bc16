/*
 * Drives DetallePlazaActivity under Robolectric against a backend that is reset before each test,
 * with carlos (driver id 3) logged in, and books plaza 1 at 2.5 € per hour. Every test opens the
 * screen through abrir, which waits until the seed booking on day +2 (10:00–13:00) has loaded.
 * Dates and times are chosen by confirming the real Material pickers through elegirDia or
 * elegirRango. Results are read from toasts, the summary TextView and the dialogs. A successful
 * payment in the bottom sheet from reservar leads to the ticket AlertDialog and a notification,
 * and the stored booking is then checked through the API.
 */
package com.example.aparkcar

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.example.aparkcar.models.Reserva
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.timepicker.MaterialTimePicker
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reserva de una plaza en DetallePlazaActivity: tramos ocupados, selectores, pago y ticket. */
@RunWith(RobolectricTestRunner::class)
class ReservaPlazaTest {

    /**
     * Milliseconds in one day (24 × 3,600,000). It is added to the UTC midnight from
     * MaterialDatePicker.todayInUtcMilliseconds to step by whole days; for example, hoy + 2 * dia
     * is the day after tomorrow.
     */
    private val dia = 86_400_000L
    /**
     * A getter, so RetrofitClient.instance is read again on every use rather than captured once
     * when the test object is built.
     */
    private val api get() = RetrofitClient.instance

    @Before
    fun preparar() {
        // The reset comes before the login, so each test starts from the seed data with a new
        // session as carlos.
        Pruebas.reiniciarBackend()
        entrar("carlos@correo.example", "Carlos1234")
    }

    @Test
    fun reservaCompletaDesdeLaFichaDeLaPlaza() {
        // Laura receives the income for plaza 1 further down. Here she uploads one 4×4 PNG to its
        // gallery, so the detail screen must list exactly one photo. The session then goes back to
        // carlos for the booking.
        entrar("laura@correo.example", "Laura1234")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        runBlocking { api.subirFotoGaleria(1, MultipartBody.Part.createFormData("foto", "g.png", png.toByteArray().toRequestBody("image/png".toMediaType()))) }
        entrar("carlos@correo.example", "Carlos1234")

        val act = abrir(1)
        val textos = Pruebas.textos(act.window.decorView)
        assertTrue(textos.containsAll(listOf("Calle de Alcala 45, Madrid", "2.5€ / hora", "Tamaño: MEDIANA")))
        val galeria = act.findViewById<RecyclerView>(R.id.rvGaleriaDetalle)
        // Polls until the gallery has loaded that single photo. Tapping it opens a viewer dialog
        // whose content root is an ImageView.
        Pruebas.esperar { galeria.visibility == View.VISIBLE && galeria.childCount == 1 }
        galeria.getChildAt(0).performClick()
        val visor = ShadowDialog.getLatestDialog()
        assertTrue(visor.isShowing && visor.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ImageView)
        visor.dismiss()

        // Tomorrow from 10:00 to 11:30 is 1.5 hours at 2.5 €, which gives 3.75 €. Both the summary
        // and the payment sheet must show this amount.
        elegirDia(act, 1, 10, 0, 11, 30)
        val resumen = act.findViewById<TextView>(R.id.tvResumenReserva).text.toString()
        assertTrue(resumen, resumen.startsWith("Desde: ") && resumen.contains("10:00\nHasta: ") && resumen.endsWith("11:30\nTotal: 3.75€"))

        val pago = reservar(act)
        assertTrue(Pruebas.textos(pago.window!!.decorView).contains("Total a pagar: 3.75€"))
        val tarjeta = pago.findViewById<EditText>(R.id.etTarjeta)!!.apply { setText("4111111111111111") }
        val caducidad = pago.findViewById<EditText>(R.id.etCaducidad)!!.apply { setText("1230") }
        // The fields reformat what is typed: sixteen digits are grouped in fours, and 1230 becomes
        // 12/30.
        assertEquals("4111 1111 1111 1111", tarjeta.text.toString())
        assertEquals("12/30", caducidad.text.toString())
        pago.findViewById<View>(R.id.btnPagarAhora)!!.performClick()

        // The ticket appears only after the payment request completes, so the test waits until the
        // latest dialog is an AlertDialog.
        Pruebas.esperar { ShadowDialog.getLatestDialog() is AlertDialog }
        val ticket = ShadowDialog.getLatestDialog() as AlertDialog
        val t = Pruebas.textos(ticket.window!!.decorView)
        assertTrue(t.toString(), t.containsAll(listOf("Calle de Alcala 45, Madrid", "Total: 3.75€")) && t.any { it.endsWith("10:00") } && t.any { it.endsWith("11:30") })
        assertTrue(ticket.findViewById<ImageView>(R.id.ivTicketQr).drawable is BitmapDrawable)
        val nm = act.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // single() also asserts that exactly one notification was posted. Its title is read from
        // the standard android.title extra.
        assertEquals("¡Reserva Confirmada!", shadowOf(nm).allNotifications.single().extras.getString("android.title"))

        // The newest booking of plaza 1 is the one just paid. It must belong to carlos (id 3),
        // cost 3.75, and be confirmed with a simulated payment.
        val nueva = runBlocking { api.obtenerReservasDePlaza(1).body()!! }.last()
        assertEquals(listOf(3L, 3.75, "CONFIRMED", "PAID_SIMULATED"), listOf(nueva.conductorId, nueva.costeTotal, nueva.estado, nueva.pagoEstado))
        // The income notification belongs to the owner (user 2), so it is read with Laura's
        // session and matched by the new booking's id.
        entrar("laura@correo.example", "Laura1234")
        val ingreso = runBlocking { api.obtenerNotificaciones(2, "INGRESO").body()!! }.single { it.reservaId == nueva.id }
        assertEquals(listOf(3.75, "Calle de Alcala 45, Madrid"), listOf(ingreso.importe, ingreso.direccion))

        // The ticket's positive button finishes the detail screen once the main looper has run.
        ticket.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(act.isFinishing)
    }

    @Test
    fun tramosOcupadosDelDiaYDiasBloqueadosEnElSelector() {
        // Reserva de día entero (24 h o más) a partir del día +5.
        val d5 = LocalDate.now().plusDays(5)
        // It runs from day +5 at 00:00 to day +6 at 23:59:59, so both days are fully booked.
        runBlocking { api.realizarReserva(Reserva(conductorId = 3, plazaId = 1, fechaInicio = "${d5}T00:00:00", fechaFin = "${d5.plusDays(1)}T23:59:59", costeTotal = 0.0)) }
        val act = abrir(1)
        val titulo = act.findViewById<TextView>(R.id.tvTituloTramos)
        // Day +2 has the seed booking from 10:00 to 13:00, day +5 has the booking above, and day
        // +1 has nothing.
        cambiarDia(act, 2)
        assertEquals("Ocupado: 10:00 - 13:00", titulo.text.toString())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.rvTramosOcupados).visibility)
        cambiarDia(act, 5)
        assertEquals("DÍA COMPLETAMENTE OCUPADO", titulo.text.toString())
        cambiarDia(act, 1)
        assertEquals("Disponible todo el día", titulo.text.toString())

        act.findViewById<View>(R.id.btnFechaEntrada).performClick()
        // Reads the date validator from the CalendarConstraints stored in the open date picker's
        // arguments, so the rules are checked without tapping calendar cells.
        fun validador(a: DetallePlazaActivity) = fragmento<MaterialDatePicker<Long>>(a, "DATE_PICKER")
            .requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!.dateValidator
        val hoy = MaterialDatePicker.todayInUtcMilliseconds()
        // Offsets of -1, 0, 2 and 6 days: yesterday is past, today and the partly booked day +2
        // stay selectable, and day +6 is blocked because the booking above covers it entirely.
        assertEquals(listOf(false, true, true, false), listOf(-1, 0, 2, 6).map { validador(act).isValid(hoy + it * dia) })

        // Recreada con el estado guardado tras pasar por un Parcel (como al volver a crear el proceso),
        // el selector abierto vuelve con las mismas reglas.
        val estado = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(act, it) }
        // setDataPosition(0) rewinds the parcel so that readBundle starts at the data just
        // written.
        val parcel = Parcel.obtain().apply { writeBundle(estado); setDataPosition(0) }
        // A second activity is built from the same intent and the restored state. validador(otra)
        // finds the picker that this state brings back under the same tag.
        val otra = Robolectric.buildActivity(DetallePlazaActivity::class.java, act.intent).setup(parcel.readBundle(javaClass.classLoader)).get()
        assertEquals(listOf(false, true, true, false), listOf(-1, 0, 2, 6).map { validador(otra).isValid(hoy + it * dia) })
    }

    @Test
    fun unDiaRechazaSalidaPreviaPasadoYSolapeYCobraComoMinimoUnaHora() {
        val act = abrir(1)
        // Nothing has been chosen yet, so the confirm button only shows a toast instead of the
        // payment sheet.
        act.findViewById<View>(R.id.btnConfirmarReserva).performClick()
        assertEquals("Selecciona entrada y salida antes de reservar", ShadowToast.getTextOfLatestToast())

        // Tomorrow with entry at 12:00 and exit at 11:00: the exit comes before the entry.
        elegirDia(act, 1, 12, 0, 11, 0)
        assertEquals("La salida debe ser posterior a la entrada", ShadowToast.getTextOfLatestToast())
        // Today at 00:00 has already passed, so the toast appears right after the entry time and
        // the exit picker is never used (hOut is null).
        elegirDia(act, 0, 0, 0, null, 0)
        assertEquals("No puedes reservar en el pasado", ShadowToast.getTextOfLatestToast())
        // 12:30–14:00 on day +2 overlaps the seed booking from 10:00 to 13:00.
        elegirDia(act, 2, 12, 30, 14, 0)
        assertEquals("Horario ocupado por otra reserva", ShadowToast.getTextOfLatestToast())
        // 13:00–13:20 starts exactly when the seed booking ends, so it is accepted. The 20 minutes
        // are billed as one full hour: 2.50 €.
        elegirDia(act, 2, 13, 0, 13, 20)
        assertTrue(act.findViewById<TextView>(R.id.tvResumenReserva).text.endsWith("13:20\nTotal: 2.50€"))
    }

    @Test
    fun variosDiasCubrenDiasEnterosYRechazanPasadoYSolape() {
        val act = abrir(1)
        // Tab 1 switches to multi-day mode, where the date button opens the RANGE_PICKER and no
        // times are asked for.
        act.findViewById<TabLayout>(R.id.tabTipoReserva).getTabAt(1)!!.select()
        val hoy = MaterialDatePicker.todayInUtcMilliseconds()
        // Yesterday to tomorrow starts in the past.
        elegirRango(act, hoy - dia, hoy + dia)
        assertEquals("No puedes reservar en el pasado", ShadowToast.getTextOfLatestToast())
        // Days +1 to +3 include day +2 with its seed booking. The rejected range also resets the
        // summary to "Selecciona horario".
        elegirRango(act, hoy + dia, hoy + 3 * dia)
        assertEquals("El rango incluye días ya reservados", ShadowToast.getTextOfLatestToast())
        assertEquals("Selecciona horario", act.findViewById<TextView>(R.id.tvResumenReserva).text.toString())
        // Days +3 and +4 are free and are booked as whole days from 00:00 to 23:59. They are
        // billed as 2 × 24 h × 2.5 € = 120.00 €.
        elegirRango(act, hoy + 3 * dia, hoy + 4 * dia)
        val resumen = act.findViewById<TextView>(R.id.tvResumenReserva).text.toString()
        assertTrue(resumen, resumen.contains("00:00\nHasta: ") && resumen.endsWith("23:59\nTotal: 120.00€"))
    }

    @Test
    fun pagoRechazaTarjetaYCaducidadYElServidorRechazaElHuecoYaTomado() {
        val act = abrir(1)
        // Tomorrow from 09:00 to 10:00. The payment sheet stays open through all the cases below.
        elegirDia(act, 1, 9, 0, 10, 0)
        val pago = reservar(act)
        // In order: sixteen digits whose Luhn check fails (last digit changed), a number that is
        // too short, month 13, and January 2020, which has already passed.
        val casos = listOf(
            "4111111111111112" to "1230", "4111111111" to "1230", "4111111111111111" to "13/30",
            "4111111111111111" to "0120",
        )
        val mensajes = casos.map { (numero, fecha) ->
            pago.findViewById<EditText>(R.id.etTarjeta)!!.setText(numero)
            pago.findViewById<EditText>(R.id.etCaducidad)!!.setText(fecha)
            pago.findViewById<View>(R.id.btnPagarAhora)!!.performClick()
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf("Tarjeta no válida (Luhn)", "Número de tarjeta inválido", "Caducidad inválida. Usa MM/YY", "Caducidad inválida. Usa MM/YY"), mensajes)

        // Otro conductor toma el hueco mientras la hoja de pago está abierta.
        entrar("marta@correo.example", "Marta1234")
        val manana = LocalDate.now().plusDays(1)
        // Marta (driver id 4) books 09:30–11:00 tomorrow through the API. This overlaps carlos's
        // 09:00–10:00 selection, which was already accepted before the sheet opened.
        runBlocking { api.realizarReserva(Reserva(conductorId = 4, plazaId = 1, fechaInicio = "${manana}T09:30:00", fechaFin = "${manana}T11:00:00", costeTotal = 0.0)) }
        entrar("carlos@correo.example", "Carlos1234")
        pago.findViewById<EditText>(R.id.etTarjeta)!!.setText("4111111111111111")
        pago.findViewById<EditText>(R.id.etCaducidad)!!.setText("1230")
        pago.findViewById<View>(R.id.btnPagarAhora)!!.performClick()
        // This time the server rejects the payment. The test waits for the conflict toast, and the
        // detail screen must stay open with no ticket.
        Pruebas.esperar { ShadowToast.getTextOfLatestToast() == "No se pudo completar por un conflicto de datos." }
        assertTrue(!act.isFinishing && ShadowDialog.getLatestDialog() !is AlertDialog)
    }

    private fun entrar(email: String, clave: String) = Pruebas.entrar(email, clave)

    // Abre el detalle con los extras con los que lo abre la ficha de la plaza en MainActivity.
    private fun abrir(plazaId: Long): DetallePlazaActivity {
        // The plaza is fetched from the API, so the extras match what the server holds.
        val plaza = runBlocking { api.obtenerPlazaPorId(plazaId).body()!! }
        val intent = Intent(AParkCarApp.appContext, DetallePlazaActivity::class.java)
            .putExtra("PLAZA_ID", plaza.id).putExtra("DIRECCION", plaza.direccion).putExtra("PRECIO", plaza.precioHora)
            .putExtra("FOTO", plaza.fotoUrl).putExtra("DIMENSIONES", plaza.dimensiones)
        val act = Robolectric.buildActivity(DetallePlazaActivity::class.java, intent).setup().get()
        // Espera a que lleguen las reservas de la plaza (la del día +2 de la semilla).
        Pruebas.esperar { cambiarDia(act, 2); act.findViewById<TextView>(R.id.tvTituloTramos).text.startsWith("Ocupado") }
        return act
    }

    private fun cambiarDia(act: DetallePlazaActivity, dias: Int) {
        val cal = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_YEAR, dias) }
        val vista = act.findViewById<CalendarView>(R.id.calendarDisponibilidad)
        // CalendarView keeps its listener inside a private delegate. Reflection fetches the
        // delegate, then walks up its class chain to the first class that declares
        // mOnDateChangeListener, and calls that listener directly as a user tap would.
        // firstNotNullOf throws if no class declares it.
        val delegado = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(vista)
        val oyente = generateSequence<Class<*>>(delegado.javaClass) { it.superclass }.firstNotNullOf { c ->
            c.declaredFields.firstOrNull { it.name == "mOnDateChangeListener" }
        }.apply { isAccessible = true }.get(delegado) as CalendarView.OnDateChangeListener
        // Calendar.MONTH is zero-based, which is what onSelectedDayChange expects, so the fields
        // are passed on unchanged.
        oyente.onSelectedDayChange(vista, cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH))
    }

    @Suppress("UNCHECKED_CAST")
    private fun <F> fragmento(act: DetallePlazaActivity, tag: String): F {
        // Idling first lets a pending transaction that shows the picker complete, so
        // findFragmentByTag can see it. The cast is unchecked, so a wrong type fails only where
        // the caller uses the result.
        shadowOf(Looper.getMainLooper()).idle()
        return act.supportFragmentManager.findFragmentByTag(tag) as F
    }

    // Un día en el selector de fecha, luego las horas de entrada y salida (null: no se llega a salida).
    private fun elegirDia(act: DetallePlazaActivity, dias: Int, hIn: Int, mIn: Int, hOut: Int?, mOut: Int) {
        act.findViewById<View>(R.id.btnFechaEntrada).performClick()
        // The date picker works in UTC midnights, so the chosen day is today's UTC midnight plus
        // dias days.
        confirmarFecha(fragmento(act, "DATE_PICKER"), MaterialDatePicker.todayInUtcMilliseconds() + dias * dia)
        // Each confirmation is expected to open the next picker, which is found by its tag:
        // TIME_IN, then TIME_OUT.
        confirmarHora(fragmento(act, "TIME_IN"), hIn, mIn)
        if (hOut != null) confirmarHora(fragmento(act, "TIME_OUT"), hOut, mOut)
    }

    private fun elegirRango(act: DetallePlazaActivity, desde: Long, hasta: Long) {
        act.findViewById<View>(R.id.btnFechaEntrada).performClick()
        // The range picker takes an androidx Pair holding the start and end UTC midnights.
        confirmarFecha(fragmento(act, "RANGE_PICKER"), androidx.core.util.Pair(desde, hasta))
    }

    @Suppress("UNCHECKED_CAST")
    private fun <S : Any> confirmarFecha(picker: MaterialDatePicker<S>, seleccion: S) {
        // getDateSelector is not public, so reflection is used to set the selection. The confirm
        // button then delivers it to the activity as a tap would.
        val selector = MaterialDatePicker::class.java.getDeclaredMethod("getDateSelector").apply { isAccessible = true }
        (selector.invoke(picker) as DateSelector<S>).setSelection(seleccion)
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirmarHora(picker: MaterialTimePicker, hora: Int, minuto: Int) {
        picker.hour = hora
        picker.minute = minuto
        // Hour and minute are set before OK is clicked. The looper then idles so the activity
        // handles the chosen time.
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reservar(act: DetallePlazaActivity): Dialog {
        act.findViewById<View>(R.id.btnConfirmarReserva).performClick()
        // Fails if the latest dialog is not a BottomSheetDialog, for example when validation only
        // showed a toast.
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }
}
