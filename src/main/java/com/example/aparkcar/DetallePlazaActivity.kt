package com.example.aparkcar

import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.aparkcar.models.Reserva
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

// DetallePlazaActivity es la pantalla principal para reservar una plaza.
// Aquí el usuario ve los datos del parking, elige horario, simula el pago y confirma la reserva.
class DetallePlazaActivity : AppCompatActivity() {

    // Adapter usado para mostrar los tramos horarios ya ocupados.
    private lateinit var tramosAdapter: TramosOcupadosAdapter

    // CalendarView principal donde el usuario selecciona el día deseado.
    private lateinit var calendarView: CalendarView

    // Vistas principales de detalle (datos de plaza y resumen financiero).
    private lateinit var tvResumenReserva: TextView
    private lateinit var tvDetallePrecio: TextView
    private lateinit var tvDetalleDimensiones: TextView
    private lateinit var tvDetalleDireccion: TextView

    // Nota: en el layout este botón funciona como selector inicial de fecha.
    private lateinit var btnSeleccionarTiempo: MaterialButton

    // Tabs para alternar entre reserva en un solo día o varios días.
    private lateinit var tabTipoReserva: TabLayout

    // Sección visual que informa de horas ocupadas y días completos.
    private lateinit var tvTituloTramos: TextView
    private lateinit var tvSinTramos: TextView
    private lateinit var rvTramosOcupados: RecyclerView
    private lateinit var ivFoto: ImageView

    // Precio de la plaza cargado desde el Intent.
    private var precioPorHora: Double = 0.0

    // Fecha/hora de entrada y salida que el usuario va seleccionando.
    private var fechaEntrada: Calendar = Calendar.getInstance()
    private var fechaSalida: Calendar = Calendar.getInstance()

    // Coste total calculado en función de horas o días seleccionados.
    private var costeTotalCalculado: Double = 0.0

    // true si ya se han definido completamente inicio y fin de reserva.
    private var seleccionCompleta: Boolean = false

    // true cuando el usuario está en la pestaña "Varios días".
    private var esModoVariosDias: Boolean = false

    // Cache local de reservas de la plaza para validar solapamientos.
    private var reservasExistentes = listOf<Reserva>()

    // Evita dobles reservas por doble clic durante la confirmación.
    private var reservaEnProceso = false

    // Throttle adicional para evitar apertura repetida del flujo de cobro.
    private var ultimoClickConfirmarMs = 0L

    // Guarda qué día está seleccionado en el calendario para pintar tramos ocupados.
    private var fechaSeleccionada: Calendar = Calendar.getInstance()

   // Crea la pantalla de detalle y prepara calendario, listeners y carga inicial.
   override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_detalle_plaza)

    // Creamos el canal de notificaciones (necesario para avisos locales en Android 8+).
    crearCanalNotificaciones()

    // Vinculamos vistas del layout.
    vincularVistas()

    // RecyclerView para listar horas ocupadas.
    rvTramosOcupados.layoutManager = LinearLayoutManager(this)
    // The adapter must be attached before cargarDisponibilidad completes, because its callback
    // submits a list to it.
    tramosAdapter = TramosOcupadosAdapter()
    rvTramosOcupados.adapter = tramosAdapter

    // Datos recibidos por Intent.
    val plazaId = intent.getLongExtra("PLAZA_ID", -1L)
    val direccion = intent.getStringExtra("DIRECCION") ?: "Sin dirección"
    precioPorHora = intent.getDoubleExtra("PRECIO", 0.0)
    val fotoUrl = intent.getStringExtra("FOTO")
    val dimensiones = intent.getStringExtra("DIMENSIONES") ?: "Estándar"

    // Pintamos la info base y disparamos cargas iniciales.
    pintarDatosIniciales(direccion, dimensiones, fotoUrl)
    // These calls run without a guard on plazaId, even though cargarGaleria returns early for the
    // default of -1. confirmation is refused later by validarReservaAntesDePago.
    cargarDisponibilidad(plazaId)
    cargarGaleria(plazaId)
    // El usuario puede cambiar de día y ver al momento los tramos ocupados.
    calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
        val calSeleccionado = Calendar.getInstance().apply { set(year, month, dayOfMonth) }
        fechaSeleccionada = calSeleccionado // Guardamos la fecha elegida
        mostrarTramosOcupados(calSeleccionado)
    }

    // Listener del tab para cambiar entre modo día único y rango de días.
    tabTipoReserva.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            esModoVariosDias = (tab?.position == 1)
            // A cost calculated in one mode does not apply to the other. Clearing the selection
            // flag forces a new choice before confirmation, although the dates themselves are
            // kept.
            limpiarSeleccion() // Reiniciamos la selección al cambiar de modo.
        }
        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    })

    // Acción del botón de fecha: abre picker de día o rango según el tab activo.
    btnSeleccionarTiempo.setOnClickListener {
        if (esModoVariosDias) abrirCalendarioRango() else abrirCalendarioDiaUnico()
    }

    // Acción de confirmación final de reserva.
    findViewById<MaterialButton>(R.id.btnConfirmarReserva).setOnClickListener {
        confirmarReserva(plazaId)
    }
    // This first paint runs with an empty list and shows the day as free. cargarDisponibilidad
    // repaints once the bookings arrive.
    mostrarTramosOcupados(fechaSeleccionada)
}

// Calcula y renderiza en UI las reservas confirmadas que solapan con el día elegido.
private fun mostrarTramosOcupados(cal: Calendar) {
    val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())

    val reservasDelDia = reservasExistentes.filter { res ->
        val inicioRes = DateUtils.parseIso(res.fechaInicio)
        val finRes = DateUtils.parseIso(res.fechaFin)

        val esElMismoDia = inicioRes.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                          inicioRes.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)

        // This also catches days strictly inside a multi-day booking whose start is on an earlier
        // day.
        val diaEstaEnMedio = cal.after(inicioRes) && cal.before(finRes)

        // A booking counts for the day if it starts on that calendar day or spans across the
        // selected instant.
        res.estado == "CONFIRMED" && (esElMismoDia || diaEstaEnMedio)
    }.sortedBy { DateUtils.parseIso(it.fechaInicio).timeInMillis }

    tvTituloTramos.visibility = View.VISIBLE

    if (reservasDelDia.isNotEmpty()) {
        // Una reserva de 24 horas o más marca el día como completo.
        val esDiaCompleto = reservasDelDia.any { res ->
            val dias = (DateUtils.parseIso(res.fechaFin).timeInMillis -
                       DateUtils.parseIso(res.fechaInicio).timeInMillis) / 86400000
            dias >= 1
        }

        if (esDiaCompleto) {
            tvTituloTramos.text = "DÍA COMPLETAMENTE OCUPADO"
            tvTituloTramos.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        } else {
            val tramos = reservasDelDia.map { res ->
                "${sdf.format(DateUtils.parseIso(res.fechaInicio).time)} - ${sdf.format(DateUtils.parseIso(res.fechaFin).time)}"
            }
            tvTituloTramos.text = "Ocupado: ${tramos.joinToString(", ")}"
            tvTituloTramos.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark))
        }

        rvTramosOcupados.visibility = View.VISIBLE
        tvSinTramos.visibility = View.GONE
        tramosAdapter.submitList(reservasDelDia)
    } else {
        tvTituloTramos.text = "Disponible todo el día"
        tvTituloTramos.setTextColor(ContextCompat.getColor(this, R.color.aparkcar_primary_dark))
        rvTramosOcupados.visibility = View.GONE
        tvSinTramos.visibility = View.VISIBLE
        tramosAdapter.submitList(emptyList())
    }
}

// Resolver las referencias de la UI del layout a variables Kotlin.
private fun vincularVistas() {
    tvResumenReserva = findViewById(R.id.tvResumenReserva)
    tvDetallePrecio = findViewById(R.id.tvDetallePrecio)
    tvDetalleDimensiones = findViewById(R.id.tvDetalleDimensiones)
    tvDetalleDireccion = findViewById(R.id.tvDetalleDireccion)
    btnSeleccionarTiempo = findViewById(R.id.btnFechaEntrada)
    tabTipoReserva = findViewById(R.id.tabTipoReserva)
    calendarView = findViewById(R.id.calendarDisponibilidad)
    tvTituloTramos = findViewById(R.id.tvTituloTramos)
    tvSinTramos = findViewById(R.id.tvSinTramos)
    rvTramosOcupados = findViewById(R.id.rvTramosOcupados)
    ivFoto = findViewById(R.id.ivDetalleFoto)
}

// Aplica al UI los datos principales ya recibidos por Intent (sin esperar llamada a API).
private fun pintarDatosIniciales(dir: String, dim: String, foto: String?) {
    tvDetalleDireccion.text = dir
    // The price is printed as a raw Double, e.g. 2.5 is shown as "2.5€ / hora".
    tvDetallePrecio.text = "${precioPorHora}€ / hora"
    tvDetalleDimensiones.text = "Tamaño: $dim"

    Glide.with(this)
        .load(AppConfig.uploadsUrl(foto))
        .placeholder(R.drawable.garaje_defecto)
        .into(ivFoto)
}

/**
 * This shows a time picker without attaching a listener, so the chosen time is not stored
 * anywhere.
 */
private fun abrirSelectoresHoras() {
    val picker = MaterialTimePicker.Builder()
        .setTimeFormat(TimeFormat.CLOCK_24H)
        .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
        .setTitleText("¿A qué hora llegas?")
        .build()

    picker.show(supportFragmentManager, "TIME_PICKER")
}

// Genera un bitmap QR con el código `texto`.
private fun generarCodigoQR(texto: String): Bitmap {
    val size = 500
    // Each true cell in the matrix is painted black and every other cell white, giving a 500×500
    // bitmap.
    val bitMatrix = MultiFormatWriter().encode(texto, BarcodeFormat.QR_CODE, size, size)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    for (x in 0 until size) {
        for (y in 0 until size) {
            bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }
    return bitmap
}

// Carga y muestra las fotos extra (galería) asociadas a la plaza.
private fun cargarGaleria(idPlaza: Long) {
    if (idPlaza <= 0L) return

    val rvGaleria = findViewById<RecyclerView>(R.id.rvGaleriaDetalle)
    val tvTituloGaleria = findViewById<TextView>(R.id.tvTituloGaleria)

    rvGaleria.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    lifecycleScope.launch {
        try {
            val response = RetrofitClient.instance.listarFotosGaleria(idPlaza)
            val listaGaleria = if (response.isSuccessful) response.body().orEmpty() else emptyList()

            // If the response is empty or unsuccessful, the gallery views keep the visibility set
            // in the layout.
            if (listaGaleria.isNotEmpty()) {
                rvGaleria.adapter = GaleriaUrlAdapter(listaGaleria) { fotoClickada ->
                    abrirVisorFoto(fotoClickada.fotoUrl)
                }

                rvGaleria.visibility = View.VISIBLE
                tvTituloGaleria.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Log.e("API", "Error cargando galeria de plaza: ${e.message}")
        }
    }
}

// Abre una imagen en pantalla completa dentro de un Dialog fullscreen.
private fun abrirVisorFoto(fotoUrl: String) {
    val visor = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    val imageView = ImageView(this)
    imageView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    imageView.scaleType = ImageView.ScaleType.FIT_CENTER

    imageView.setOnClickListener { visor.dismiss() }

    Glide.with(this)
        .load(AppConfig.uploadsUrl(fotoUrl))
        .into(imageView)

    visor.setContentView(imageView)
    visor.show()
}

// Descarga las reservas existentes de la plaza para marcar disponibilidad en calendario y tramos.
private fun cargarDisponibilidad(idPlaza: Long) {
    lifecycleScope.launch {
        try {
            val response = RetrofitClient.instance.obtenerReservasDePlaza(idPlaza)
            if (response.isSuccessful) {
                // On failure or an exception the list keeps its previous value, which is empty on
                // the first load, so local overlap checks then find nothing.
                reservasExistentes = response.body() ?: emptyList()
                mostrarTramosOcupados(fechaSeleccionada)
            }
        } catch (e: Exception) {
            Log.e("API", "Error cargando reservas")
        }
    }
}

// Reglas del calendario para no permitir pasado ni días ya bloqueados por reservas confirmadas.
private fun obtenerRestriccionesCalendario(): CalendarConstraints {
    val hoy = MaterialDatePicker.todayInUtcMilliseconds()

    // Inicio y fin de cada reserva confirmada, en pares, para que el validador viaje en el Parcel.
    val ocupados = reservasExistentes.filter { it.estado == "CONFIRMED" }.flatMap { res ->
        listOf(DateUtils.parseIso(res.fechaInicio).timeInMillis, DateUtils.parseIso(res.fechaFin).timeInMillis)
    }.toLongArray()
    val validadorPersonalizado = ValidadorDiasLibres(hoy, ocupados)

    return CalendarConstraints.Builder().setValidator(validadorPersonalizado).build()
}

// Flujo modo "Día único": primero selección de día.
private fun abrirCalendarioDiaUnico() {
    val picker = MaterialDatePicker.Builder.datePicker()
        .setTitleText("Día de la reserva")
        .setCalendarConstraints(obtenerRestriccionesCalendario())
        .build()

    picker.addOnPositiveButtonClickListener { timestampDia ->
        val calDia = Calendar.getInstance().apply { timeInMillis = timestampDia }
        abrirRelojEntrada(calDia)
    }
    picker.show(supportFragmentManager, "DATE_PICKER")
}

// Flujo modo "Día único": selección de hora de entrada (nunca en el pasado).
private fun abrirRelojEntrada(cal: Calendar) {
    val picker = MaterialTimePicker.Builder()
        .setTimeFormat(TimeFormat.CLOCK_24H)
        .setTitleText("Hora de entrada")
        .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
        .setHour(cal.get(Calendar.HOUR_OF_DAY))
        .build()

    picker.addOnPositiveButtonClickListener {
        // The hour and minute are applied to the picked day, which still carries whatever seconds
        // and milliseconds the Calendar already held.
        cal.set(Calendar.HOUR_OF_DAY, picker.hour)
        cal.set(Calendar.MINUTE, picker.minute)

        if (cal.before(Calendar.getInstance())) {
            Toast.makeText(this, "No puedes reservar en el pasado", Toast.LENGTH_SHORT).show()
            return@addOnPositiveButtonClickListener
        }
        // A clone is stored so later edits to cal do not change fechaEntrada.
        fechaEntrada = cal.clone() as Calendar
        abrirRelojSalida()
    }
    picker.show(supportFragmentManager, "TIME_IN")
}

// Flujo modo "Día único": selección de hora de salida y validación contra entrada + solapes.
private fun abrirRelojSalida() {
    val picker = MaterialTimePicker.Builder()
        .setTimeFormat(TimeFormat.CLOCK_24H)
        .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
        .setTitleText("Hora de salida")
        .build()

    picker.addOnPositiveButtonClickListener {
        // The exit is built on the entry's day and seconds, so an exit is always on the same
        // calendar day. Choosing an earlier hour is rejected below instead of rolling over to the
        // next day.
        val salida = fechaEntrada.clone() as Calendar
        salida.set(Calendar.HOUR_OF_DAY, picker.hour)
        salida.set(Calendar.MINUTE, picker.minute)
        salida.set(Calendar.SECOND, 0)
        salida.set(Calendar.MILLISECOND, 0)

        if (!salida.after(fechaEntrada)) {
            Toast.makeText(this, "La salida debe ser posterior a la entrada", Toast.LENGTH_SHORT).show()
            return@addOnPositiveButtonClickListener
        }

        if (haySolapamiento(fechaEntrada, salida)) {
            Toast.makeText(this, "Horario ocupado por otra reserva", Toast.LENGTH_LONG).show()
            return@addOnPositiveButtonClickListener
        }

        fechaSalida = salida
        calcularYMostrarCoste()
    }
    picker.show(supportFragmentManager, "TIME_OUT")
}

// Flujo modo "Varios días": selección de periodo completo.
private fun abrirCalendarioRango() {
    val picker = MaterialDatePicker.Builder.dateRangePicker()
        .setTitleText("Selecciona periodo")
        .setCalendarConstraints(CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now()).build())
        .build()

    picker.addOnPositiveButtonClickListener { rango ->
        // Normaliza el rango a inicio del día 00:00 y fin del día 23:59:59.
        fechaEntrada.timeInMillis = rango.first
        fechaEntrada.set(Calendar.HOUR_OF_DAY, 0)
        fechaEntrada.set(Calendar.MINUTE, 0)
        fechaEntrada.set(Calendar.SECOND, 0)
        fechaEntrada.set(Calendar.MILLISECOND, 0)

        fechaSalida.timeInMillis = rango.second
        fechaSalida.set(Calendar.HOUR_OF_DAY, 23)
        fechaSalida.set(Calendar.MINUTE, 59)
        fechaSalida.set(Calendar.SECOND, 59)
        fechaSalida.set(Calendar.MILLISECOND, 0)

        // Si el rango queda invertido o inválido, se descarta todo el intento.
        if (!fechaSalida.after(fechaEntrada)) {
            Toast.makeText(this, "Rango de fechas inválido", Toast.LENGTH_SHORT).show()
            limpiarSeleccion()
            return@addOnPositiveButtonClickListener
        }

        // A range that begins today starts at the next full hour, since its 00:00 has passed; on an
        // earlier day that hour is still in the past and the range is rejected.
        val ahora = Calendar.getInstance()
        if (fechaEntrada.before(ahora)) fechaEntrada.set(Calendar.HOUR_OF_DAY, ahora.get(Calendar.HOUR_OF_DAY) + 1)
        if (fechaEntrada.before(ahora)) {
            Toast.makeText(this, "No puedes reservar en el pasado", Toast.LENGTH_SHORT).show()
            limpiarSeleccion()
            return@addOnPositiveButtonClickListener
        }

        if (haySolapamiento(fechaEntrada, fechaSalida)) {
            Toast.makeText(this, "El rango incluye días ya reservados", Toast.LENGTH_LONG).show()
            limpiarSeleccion()
            return@addOnPositiveButtonClickListener
        }

        calcularYMostrarCoste()
    }
    picker.show(supportFragmentManager, "RANGE_PICKER")
}

// Comprueba si el intervalo [uiInicio, uiFin] cruza alguna reserva confirmada existente.
private fun haySolapamiento(uiInicio: Calendar, uiFin: Calendar): Boolean {
    Log.d("DEBUG_RESERVAS", "Tengo ${reservasExistentes.size} reservas en memoria")
    for (res in reservasExistentes) {
        // Only CONFIRMED bookings block a slot. Bookings in any other state are ignored by every
        // availability check in this screen.
        if (res.estado != "CONFIRMED") continue
        val dbInicio = DateUtils.parseIso(res.fechaInicio)
        val dbFin = DateUtils.parseIso(res.fechaFin)

        // Intervals are treated as half-open, so touching ends do not conflict. With a booking
        // from 10:00 to 12:00, a request from 12:00 to 13:00 passes, while one from 11:59 to 13:00
        // overlaps.
        if (uiInicio.timeInMillis < dbFin.timeInMillis && uiFin.timeInMillis > dbInicio.timeInMillis) {
            Log.d("RESERVA", "Conflicto con: ${res.fechaInicio} a ${res.fechaFin}")
            return true
        }
    }
    return false
}

// Calcula precio estimado según la duración seleccionada (mínimo cobro de 1 hora).
private fun calcularYMostrarCoste() {
    val duracionMillis = fechaSalida.timeInMillis - fechaEntrada.timeInMillis
    if (duracionMillis <= 0) {
        limpiarSeleccion()
        Toast.makeText(this, "Selecciona un rango horario válido", Toast.LENGTH_SHORT).show()
        return
    }

    // The charge is proportional, with a one-hour minimum. For example, 90 minutes at 2.0 €/h
    // costs 1.5 × 2.0 = 3.00 €, and 20 minutes is billed as 1 hour. In range mode, three days from
    // 00:00 to 23:59:59 is about 71.9997 h, which shows as 144.00 € at 2.0 €/h.
    val horas = duracionMillis.toDouble() / 3600000
    val horasAFacturar = if (horas < 1) 1.0 else horas
    costeTotalCalculado = horasAFacturar * precioPorHora
    // Setting this flag is what lets confirmarReserva proceed. Only limpiarSeleccion clears it
    // again.
    seleccionCompleta = true

    val sdf = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
    val inicioStr = sdf.format(fechaEntrada.time)
    val finStr = sdf.format(fechaSalida.time)
    val costeFormateado = String.format("%.2f", costeTotalCalculado)
    tvResumenReserva.text = "Desde: $inicioStr\nHasta: $finStr\nTotal: $costeFormateado€"
}

// Resetea la selección actual y vuelve al texto por defecto del resumen.
private fun limpiarSeleccion() {
    costeTotalCalculado = 0.0
    seleccionCompleta = false
    tvResumenReserva.text = "Selecciona horario"
}

// Punto de entrada del botón "Reservar".
private fun confirmarReserva(idPlaza: Long) {
    val errorInicial = validarReservaAntesDePago(idPlaza)
    if (errorInicial != null) {
        Toast.makeText(this, errorInicial, Toast.LENGTH_SHORT).show()
        return
    }

    // Evitamos que se dispare el bottom sheet si el usuario hace doble clic rápido.
    val nowMs = System.currentTimeMillis()
    // Taps less than 800 ms after the previous one are ignored, so a double tap cannot open two
    // payment sheets.
    if (nowMs - ultimoClickConfirmarMs < 800) return
    ultimoClickConfirmarMs = nowMs

    // Bottom sheet para introducir datos "dummy" de pago y lanzar la reserva.
    val dialog = BottomSheetDialog(this)
    val view = layoutInflater.inflate(R.layout.layout_pago_reserva, null)

    val tvMonto = view.findViewById<TextView>(R.id.tvMontoSimulado)
    val btnPagar = view.findViewById<MaterialButton>(R.id.btnPagarAhora)
    val etTarjeta = view.findViewById<TextInputEditText>(R.id.etTarjeta)
    val etCaducidad = view.findViewById<TextInputEditText>(R.id.etCaducidad)

    aplicarFormatoTarjeta(etTarjeta)
    aplicarFormatoCaducidad(etCaducidad)

    val costeFormateado = String.format("%.2f", costeTotalCalculado)
    tvMonto.text = "Total a pagar: ${costeFormateado}€"

    btnPagar.setOnClickListener {
        if (reservaEnProceso) return@setOnClickListener

        val tarjetaRaw = etTarjeta.text?.toString()?.trim().orEmpty()
        val caducidadRaw = etCaducidad.text?.toString()?.trim().orEmpty()
        val errorPago = validarDatosPago(tarjetaRaw, caducidadRaw)
        if (errorPago != null) {
            Toast.makeText(this, errorPago, Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }

        // The button is disabled and the sheet dismissed before the request starts, so the same
        // sheet cannot submit twice.
        btnPagar.isEnabled = false
        dialog.dismiss()
        ejecutarReservaFinal(idPlaza)
    }

    dialog.setContentView(view)
    dialog.show()
}

// Envío final al backend una vez pasan validaciones de negocio + "pago simulado".
private fun ejecutarReservaFinal(idPlaza: Long) {
    if (reservaEnProceso) return
    val prefs = getSharedPreferences("AppConfig", MODE_PRIVATE)
    val userId = prefs.getLong("USER_ID", -1L)

    // The checks are run again here because time can pass while the payment sheet is open. A start
    // time that was valid when the sheet opened may already be in the past.
    val errorGuardas = validarReservaAntesDePago(idPlaza)
    if (errorGuardas != null || userId <= 0L) {
        Toast.makeText(this, errorGuardas ?: "Sesión inválida. Vuelve a iniciar sesión.", Toast.LENGTH_SHORT).show()
        return
    }
    // The flag is set only after every guard has passed and is cleared in the finally block. A
    // failed or thrown request therefore never leaves the button locked.
    reservaEnProceso = true

    // Reservas en formato que espera backend.
    val formatApi = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    val nuevaReserva = Reserva(
        conductorId = userId,
        plazaId = idPlaza,
        fechaInicio = formatApi.format(fechaEntrada.time),
        fechaFin = formatApi.format(fechaSalida.time),
        costeTotal = costeTotalCalculado,
        estado = "PAID_SIMULATED"
    )

    lifecycleScope.launch {
        try {
            val response = RetrofitClient.instance.realizarReserva(nuevaReserva)
            if (response.isSuccessful) {
                // Id de la reserva creada (0 si el backend no lo devuelve).
                val ultimoId = response.body()?.id ?: 0L

                Toast.makeText(this@DetallePlazaActivity, "¡Reserva realizada!", Toast.LENGTH_SHORT).show()
                
                // Abre el resumen final con el QR.
                mostrarTicketExito(ultimoId)
            } else {
                val msg = UiErrorMessages.fromResponse(response)
                Toast.makeText(this@DetallePlazaActivity, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("API_ERROR", "Fallo al reservar", e)
            Toast.makeText(this@DetallePlazaActivity, UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        } finally {
            reservaEnProceso = false
        }
    }
}

// Valida todas las condiciones previas al cobro para evitar reservas inválidas en cliente y backend.
private fun validarReservaAntesDePago(idPlaza: Long): String? {
    if (idPlaza <= 0) return "Plaza inválida"
    if (!seleccionCompleta) return "Selecciona entrada y salida antes de reservar"
    if (!fechaSalida.after(fechaEntrada)) return "La hora de salida debe ser posterior a la de entrada"
    if (fechaEntrada.before(Calendar.getInstance())) return "No puedes reservar en fechas pasadas"
    if (costeTotalCalculado <= 0) return "Coste inválido. Revisa horario y precio"
    if (haySolapamiento(fechaEntrada, fechaSalida)) return "Ese horario ya está ocupado"
    return null
}

// Valida el formulario de tarjeta simulado (longitud + Luhn + caducidad).
private fun validarDatosPago(numeroTarjetaRaw: String, caducidadRaw: String): String? {
    // Acepta formulario simulado, pero valida estructura para evitar datos absurdos.
    val numeroTarjeta = numeroTarjetaRaw.filter { it.isDigit() }
    // Separators such as spaces are stripped first, so "4111 1111 1111 1111" gives 16 digits.
    if (numeroTarjeta.length !in 13..19) return "Número de tarjeta inválido"
    if (!pasaLuhn(numeroTarjeta)) return "Tarjeta no válida (Luhn)"
    if (!caducidadEsValida(caducidadRaw)) return "Caducidad inválida. Usa MM/YY"
    return null
}

// Implementación del algoritmo de Luhn para validación básica de tarjeta.
private fun pasaLuhn(number: String): Boolean {
    var sum = 0
    var doubleDigit = false

    // Starting from the rightmost digit, every second digit is doubled, and 9 is subtracted when
    // the result goes over 9. For example, 7 becomes 14, which becomes 5. The number passes when
    // the total is a multiple of 10.
    for (i in number.length - 1 downTo 0) {
        var digit = number[i].digitToInt()
        if (doubleDigit) {
            digit *= 2
            if (digit > 9) digit -= 9
        }
        sum += digit
        doubleDigit = !doubleDigit
    }

    return sum % 10 == 0
}

// Verifica formato MM/YY y que la tarjeta no esté caducada respecto a la fecha actual.
private fun caducidadEsValida(value: String): Boolean {
    val match = Regex("^\\s*(\\d{2})/(\\d{2})\\s*$").find(value) ?: return false
    val month = match.groupValues[1].toIntOrNull() ?: return false
    val year = match.groupValues[2].toIntOrNull() ?: return false
    if (month !in 1..12) return false

    val now = Calendar.getInstance()
    val currentYear = now.get(Calendar.YEAR) % 100
    val currentMonth = now.get(Calendar.MONTH) + 1

    // The year has two digits and is compared with the current year mod 100. The card remains
    // valid through its whole expiry month, so in month 5 of year 24, "05/24" passes and "04/24"
    // fails.
    if (year < currentYear) return false
    if (year == currentYear && month < currentMonth) return false
    return true
}

// Aplica formato "0000 0000 0000 0000" mientras el usuario escribe.
private fun aplicarFormatoTarjeta(input: TextInputEditText) {
    var isEditing = false
    input.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // setText below triggers this callback again. The flag stops that nested call from
            // reformatting a second time.
            if (isEditing) return
            val raw = s?.toString().orEmpty()
            // The input is capped at 19 digits, grouped in fours, e.g. "41111111" becomes "4111
            // 1111".
            val digits = raw.filter { it.isDigit() }.take(19)
            val formatted = digits.chunked(4).joinToString(" ")
            if (formatted != raw) {
                isEditing = true
                input.setText(formatted)
                // Because the whole text is replaced, the cursor is moved to the end each time.
                input.setSelection(formatted.length)
                isEditing = false
            }
        }
    })
}

// Aplica formato "MM/YY" mientras el usuario escribe.
private fun aplicarFormatoCaducidad(input: TextInputEditText) {
    var isEditing = false
    input.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (isEditing) return
            val raw = s?.toString().orEmpty()
            val digits = raw.filter { it.isDigit() }.take(4)
            // The slash is added only from the third digit on, e.g. "122" becomes "12/2" and
            // "1225" becomes "12/25". With two digits there is no slash, so deleting back past it
            // works.
            val formatted = if (digits.length >= 3) {
                "${digits.substring(0, 2)}/${digits.substring(2)}"
            } else {
                digits
            }
            if (formatted != raw) {
                isEditing = true
                input.setText(formatted)
                input.setSelection(formatted.length)
                isEditing = false
            }
        }
    })
}

// Crea el canal de notificaciones usado por el aviso de reserva confirmada.
private fun crearCanalNotificaciones() {
    // Notification channels exist only from API 26 (Android O). On older versions nothing is
    // created here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val nombre = "Reservas AParkCar"
        val importancia = NotificationManager.IMPORTANCE_DEFAULT
        val canal = NotificationChannel("RESERVA_CHANNEL", nombre, importancia).apply {
            description = "Avisos de confirmación de parking"
        }
        val gestor = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        gestor.createNotificationChannel(canal)
    }
}

// UI final tras reservar: abre un diálogo con QR y dispara notificación local.
private fun mostrarTicketExito(reservaId: Long) {
    val builder = AlertDialog.Builder(this)
    val view = layoutInflater.inflate(R.layout.view_ticket_reserva, null)

    // Código QR simple para ese ticket.
    val qrData = "RESERVA_ID: $reservaId | PLAZA: ${intent.getStringExtra("DIRECCION")}"
    val bitmapQr = generarCodigoQR(qrData)
    view.findViewById<ImageView>(R.id.ivTicketQr).setImageBitmap(bitmapQr)

    // Notifica en la bandeja del sistema.
    val builderNoti = NotificationCompat.Builder(this, "RESERVA_CHANNEL")
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle("¡Reserva Confirmada!")
        .setContentText("Tu plaza en ${intent.getStringExtra("DIRECCION")} está lista.")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

    // The notification id is fixed, so each new booking replaces the previous notification instead
    // of stacking.
    NotificationManagerCompat.from(this).notify(101, builderNoti.build())

    // Carga los textos del ticket (dirección, fechas y total).
    val sdf = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
    view.findViewById<TextView>(R.id.tvTicketDireccion).text = intent.getStringExtra("DIRECCION")
    view.findViewById<TextView>(R.id.tvTicketEntrada).text = sdf.format(fechaEntrada.time)
    view.findViewById<TextView>(R.id.tvTicketSalida).text = sdf.format(fechaSalida.time)
    val costeFinal = String.format("%.2f", costeTotalCalculado)
    view.findViewById<TextView>(R.id.tvTicketPrecio).text = "Total: ${costeFinal}€"

    builder.setView(view)
    builder.setPositiveButton("ENTENDIDO") { _, _ ->
        finish() // Cierra el detalle.
    }
    builder.show()
}

}

// Validador del selector de un día. El selector guarda sus reglas en un Parcel y las vuelve a crear
// al girar o recrear la pantalla, así que el validador lleva sus datos y su CREATOR.
private class ValidadorDiasLibres(private val hoy: Long, private val ocupados: LongArray) : CalendarConstraints.DateValidator {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(hoy)
        dest.writeLongArray(ocupados)
    }
    override fun describeContents(): Int = 0

    override fun isValid(date: Long): Boolean {
        // A day is blocked when its timestamp falls inside an existing confirmed booking, with
        // both ends inclusive.
        val estaReservado = (ocupados.indices step 2).any { date >= ocupados[it] && date <= ocupados[it + 1] }

        // Past days are rejected by comparing against today's UTC midnight, which is the same
        // clock the picker uses for date.
        return !estaReservado && date >= hoy
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ValidadorDiasLibres> {
            override fun createFromParcel(source: Parcel) = ValidadorDiasLibres(source.readLong(), source.createLongArray()!!)
            override fun newArray(size: Int) = arrayOfNulls<ValidadorDiasLibres>(size)
        }
    }
}
