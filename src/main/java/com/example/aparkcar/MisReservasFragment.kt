/*
 * Shows the signed-in user's parking reservations, split into an active tab and a history tab, and
 * lets the user sort, cancel, rate and report incidents on them. cargarDatos reads the user id
 * from shared preferences and fetches the reservations. It then loads three lookup sets in order,
 * which the adapter callbacks read later: rated reservation ids, spaces by id and incidents by
 * reservation id. filtrarReservas then splits the list by end time, sorts it and builds a fresh
 * ReservasAdapter. Every successful server change (cancel, rating, incident create or update)
 * calls cargarDatos again, so the list and lookup maps are refetched from the server.
 */
package com.example.aparkcar

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.aparkcar.models.Incidencia
import com.example.aparkcar.models.PlazaGaraje
import com.example.aparkcar.models.Reserva
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.launch

class MisReservasFragment : Fragment() {

    /**
     * Sort modes for the list. mostrarDialogoOrden and updateSortButtonText map each constant
     * explicitly, not by ordinal, so reordering these constants does not change the dialog
     * indices.
     */
    private enum class OrdenReservas {
        FECHA_RECIENTE,
        FECHA_ANTIGUA,
        RESERVA_PRIMERA_ULTIMA,
        RESERVA_ULTIMA_PRIMERA
    }

    private lateinit var adapter: ReservasAdapter
    private lateinit var rv: RecyclerView
    private lateinit var pbReservas: View
    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var btnActivas: com.google.android.material.button.MaterialButton
    private lateinit var btnHistorial: com.google.android.material.button.MaterialButton
    private lateinit var btnOrdenar: com.google.android.material.button.MaterialButton
    private lateinit var tvEmptyTitle: TextView
    private lateinit var btnEmptyReload: View
    private lateinit var lytEmptyState: View
    /**
     * Full unfiltered result of the last successful fetch. filtrarReservas derives both tabs from
     * it on every call, so switching tabs or sort order needs no network call.
     */
    private var listaCompleta: List<Reserva> = emptyList()
    /**
     * Selected tab: true keeps reservations whose end is in the future, false keeps those already
     * ended. cargarDatos resets it to true after each successful fetch.
     */
    private var mostrandoActivas = true
    private var modoOrden: OrdenReservas = OrdenReservas.FECHA_RECIENTE
    /**
     * Space details keyed by space id, replaced wholesale by cargarInfoPlazas. The adapter lambda
     * reads this field at call time, so a reload is seen without passing the map again.
     */
    private var plazasById: Map<Long, PlazaGaraje> = emptyMap()
    /** Ids de reserva que ya tienen valoración enviada. */
    var reservasValoradasIds: Set<Long> = emptySet()
    /**
     * Incidents keyed by reservation id. Only one incident per reservation is kept: if the server
     * returns two for the same reservation, associateBy keeps the later one.
     */
    var incidenciasByReservaId: Map<Long, Incidencia> = emptyMap()
    /**
     * Set from preferences by cargarDatos, and -1 until then. mostrarDialogoGestionIncidencia
     * compares it with an incident's recipient and reporter ids to decide which state changes to
     * offer.
     */
    private var currentUserId: Long = -1L

    /**
     * Binds views, wires the tab, sort, reload and swipe controls, and starts the first load
     * before returning the view. Every view field must be assigned before cargarDatos runs,
     * because its early-exit branch touches rv and lytEmptyState synchronously.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_mis_reservas, container, false)

        // The inflated layout also contains a bottom navigation bar that is hidden inside this
        // fragment. The safe call keeps this from failing if that view id is missing from the
        // layout.
        view.findViewById<View>(R.id.bottomNavigationMisReservas)?.visibility = View.GONE

        rv = view.findViewById(R.id.rvMisReservas)
        pbReservas = view.findViewById(R.id.pbReservas)
        swipe = view.findViewById(R.id.swipeMisReservas)
        tvEmptyTitle = view.findViewById(R.id.tvEmptyReservasTitle)
        btnEmptyReload = view.findViewById(R.id.btnEmptyReservasReload)
        // Kept here because cargarDatos first runs inside onCreateView, before the fragment's view
        // is set.
        lytEmptyState = view.findViewById(R.id.lytEmptyState)
        rv.layoutManager = LinearLayoutManager(requireContext())

        // Placeholder adapter with an empty list and no-op ticket and cancel callbacks, so the
        // RecyclerView has an adapter before data arrives. filtrarReservas replaces it with one
        // wired to the real actions.
        adapter = ReservasAdapter(
            emptyList(),
            false,
            { },
            { },
            { plazaId -> plazasById[plazaId] },
            { reserva -> puedeValorar(reserva) },
            { reserva -> reservasValoradasIds.contains(reserva.id ?: -1L) },
            { reserva ->
                mostrarDialogoValoracion(reserva)
            },
            { reserva -> incidenciaDeReserva(reserva.id) },
            { reserva ->
                mostrarDialogoIncidencia(reserva)
            }
        )
        rv.adapter = adapter

        btnActivas = view.findViewById(R.id.btnVerActivas)
        btnHistorial = view.findViewById(R.id.btnVerHistorial)
        btnOrdenar = view.findViewById(R.id.btnOrdenarReservas)

        btnActivas.setOnClickListener {
            mostrandoActivas = true
            filtrarReservas()
        }

        btnHistorial.setOnClickListener {
            mostrandoActivas = false
            filtrarReservas()
        }
        btnOrdenar.setOnClickListener { mostrarDialogoOrden() }
        // Sets the sort label to match the initial FECHA_RECIENTE mode before the user opens the
        // dialog.
        updateSortButtonText()
        btnEmptyReload.setOnClickListener { cargarDatos() }

        swipe.setOnRefreshListener { cargarDatos() }

        cargarDatos()
        return view
    }

    /**
     * Public so the reload button, swipe gesture and post-action callbacks all share one entry
     * point. On success it awaits three suspend loaders one after another. Those loaders swallow
     * their own failures, so a failed lookup only leaves its map or set empty and never blocks the
     * list. A failed reservation fetch leaves listaCompleta unchanged and shows the error state
     * instead.
     */
    fun cargarDatos() {
        val prefs = requireContext().getSharedPreferences("AppConfig", android.content.Context.MODE_PRIVATE)
        val idUsuario = prefs.getLong("USER_ID", -1L)
        currentUserId = idUsuario
        
        // A missing or non-positive USER_ID counts as an expired session. The empty layout is
        // shown without changing its title, and no request is made.
        if (idUsuario <= 0L) {
            Toast.makeText(requireContext(), "Sesion expirada. Vuelve a iniciar sesion", Toast.LENGTH_SHORT).show()
            rv.visibility = View.GONE
            lytEmptyState.visibility = View.VISIBLE
            return
        }

        lifecycleScope.launch {
            pbReservas.visibility = View.VISIBLE
            // The swipe spinner is turned off at once because pbReservas serves as the loading
            // indicator during the fetch.
            swipe.isRefreshing = false

            try {
                val response = RetrofitClient.instance.obtenerReservasUsuario(idUsuario)

                if (response.isSuccessful) {
                    listaCompleta = response.body() ?: emptyList()
                    // These loaders must finish before filtrarReservas builds the adapter, so rows
                    // can read rating, space and incident data from the start.
                    cargarReservasYaValoradas(idUsuario)
                    cargarInfoPlazas()
                    cargarMisIncidencias()
                    if (listaCompleta.isEmpty()) {
                        Toast.makeText(requireContext(), "No hay reservas", Toast.LENGTH_SHORT).show()
                    }
                    // Every successful reload goes back to the active tab, even if the history tab
                    // was showing.
                    mostrandoActivas = true
                    filtrarReservas()
                } else {
                    Toast.makeText(
                        requireContext(),
                        UiErrorMessages.fromResponse(response),
                        Toast.LENGTH_SHORT
                    ).show()
                    showEmpty(true, "No se pudieron cargar las reservas")
                }
            } catch (e: Exception) {
                Log.e("API_ERROR", "Error: ${e.message}")
                Toast.makeText(
                    requireContext(),
                    UiErrorMessages.fromException(e),
                    Toast.LENGTH_SHORT
                ).show()
                showEmpty(true, "Sin conexión. Reintenta.")
            } finally {
                pbReservas.visibility = View.GONE
                swipe.isRefreshing = false
            }
        }
    }

    /**
     * Toggles between the empty-state layout and the list. The title is set even when hiding the
     * empty state, which is why callers pass an empty string then.
     */
    private fun showEmpty(show: Boolean, title: String) {
        lytEmptyState.visibility = if (show) View.VISIBLE else View.GONE
        tvEmptyTitle.text = title
        rv.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Recomputes the visible list from listaCompleta, so it must run after any change to the tab,
     * the sort mode or the data. It compares each reservation's fechaFin with the current time.
     * For example, an end at 10:00 with the time now 09:59 is active, and at exactly 10:00 it
     * moves to history. A null or unparseable fechaFin makes parse throw, so the catch returns
     * false and that reservation appears in neither tab.
     */
    fun filtrarReservas() {
        updateFilterButtons(mostrandoActivas)
        val ahora = System.currentTimeMillis()

        // The pattern has no time zone, so dates are read in the device's default zone. The same
        // pattern is repeated in cancelarReserva and puedeValorar.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        val filtradas = listaCompleta.filter { reserva ->
            try {
                val fechaFinReserva = sdf.parse(reserva.fechaFin)
                val tiempoFin = fechaFinReserva?.time ?: 0L

                if (mostrandoActivas) {
                    tiempoFin > ahora
                } else {
                    tiempoFin <= ahora
                }
            } catch (e: Exception) {
                false
            }
        }
        val ordenadas = ordenarReservas(filtradas, sdf)

        if (ordenadas.isEmpty()) {
            showEmpty(true, if (mostrandoActivas) "No tienes reservas activas" else "No tienes reservas en el historial")
        } else {
            showEmpty(false, "")
            // Each refilter builds a new adapter instead of updating the old one. The second
            // argument is true only on the history tab, and the ticket and cancel callbacks are
            // wired only here.
            adapter = ReservasAdapter(
                ordenadas,
                !mostrandoActivas,
                { reserva -> mostrarTicket(reserva) },
                { reserva -> cancelarReserva(reserva) },
                { plazaId -> plazasById[plazaId] },
                { reserva -> puedeValorar(reserva) },
                { reserva -> reservasValoradasIds.contains(reserva.id ?: -1L) },
                { reserva ->
                    mostrarDialogoValoracion(reserva)
                },
                { reserva -> incidenciaDeReserva(reserva.id) },
                { reserva ->
                    mostrarDialogoIncidencia(reserva)
                }
            )
            rv.adapter = adapter
            // The list is reset to transparent and faded in over 220 ms, so each refilter or
            // resort fades in.
            rv.alpha = 0f
            rv.animate().alpha(1f).setDuration(220).start()
        }
    }

    /**
     * Start time in epoch ms. A null or unparseable fechaInicio gives 0, so that reservation sorts
     * as the oldest: last in FECHA_RECIENTE and first in FECHA_ANTIGUA.
     */
    fun fechaInicioMillis(sdf: SimpleDateFormat, reserva: Reserva): Long {
        return runCatching { sdf.parse(reserva.fechaInicio ?: "")?.time ?: 0L }.getOrDefault(0L)
    }

    /**
     * A null id counts as 0, so such reservations sort before any real id in ascending order and
     * after them in descending order.
     */
    private fun idReserva(reserva: Reserva): Long = reserva.id ?: 0L

    /**
     * Each mode has a primary key and a tie-breaker. For example, in FECHA_RECIENTE two
     * reservations with the same start time are ordered by higher id first. In the RESERVA modes,
     * equal ids (including two null ids treated as 0) fall back to the start time.
     */
    private fun ordenarReservas(reservas: List<Reserva>, sdf: SimpleDateFormat): List<Reserva> {
        return when (modoOrden) {
            OrdenReservas.FECHA_RECIENTE ->
                reservas.sortedWith(
                    compareByDescending<Reserva> { fechaInicioMillis(sdf, it) }.thenByDescending { idReserva(it) }
                )
            OrdenReservas.FECHA_ANTIGUA ->
                reservas.sortedWith(compareBy<Reserva> { fechaInicioMillis(sdf, it) }.thenBy { idReserva(it) })
            OrdenReservas.RESERVA_PRIMERA_ULTIMA ->
                reservas.sortedWith(compareBy<Reserva> { idReserva(it) }.thenBy { fechaInicioMillis(sdf, it) })
            OrdenReservas.RESERVA_ULTIMA_PRIMERA ->
                reservas.sortedWith(compareByDescending<Reserva> { idReserva(it) }.thenByDescending { fechaInicioMillis(sdf, it) })
        }
    }

    private fun mostrarDialogoOrden() {
        val opciones = arrayOf(
            "Fecha (mas reciente primero)",
            "Fecha (mas antigua primero)",
            "Reserva (primera que hice -> ultima)",
            "Reserva (ultima que hice -> primera)"
        )
        // Preselects the radio item for the current mode. These indices must stay aligned with the
        // order of opciones above and with the reverse mapping in the click handler.
        val checked = when (modoOrden) {
            OrdenReservas.FECHA_RECIENTE -> 0
            OrdenReservas.FECHA_ANTIGUA -> 1
            OrdenReservas.RESERVA_PRIMERA_ULTIMA -> 2
            OrdenReservas.RESERVA_ULTIMA_PRIMERA -> 3
        }
        AlertDialog.Builder(requireContext())
            .setTitle("Ordenar reservas")
            .setSingleChoiceItems(opciones, checked) { dialog, which ->
                modoOrden = when (which) {
                    0 -> OrdenReservas.FECHA_RECIENTE
                    1 -> OrdenReservas.FECHA_ANTIGUA
                    2 -> OrdenReservas.RESERVA_PRIMERA_ULTIMA
                    else -> OrdenReservas.RESERVA_ULTIMA_PRIMERA
                }
                updateSortButtonText()
                filtrarReservas()
                dialog.dismiss()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun updateSortButtonText() {
        val text = when (modoOrden) {
            OrdenReservas.FECHA_RECIENTE -> "Ordenar: fecha (reciente)"
            OrdenReservas.FECHA_ANTIGUA -> "Ordenar: fecha (antigua)"
            OrdenReservas.RESERVA_PRIMERA_ULTIMA -> "Ordenar: reserva (primera)"
            OrdenReservas.RESERVA_ULTIMA_PRIMERA -> "Ordenar: reserva (ultima)"
        }
        btnOrdenar.text = text
    }

    /**
     * Gives the selected tab a primary background with white text, and the other tab a surface
     * background with primary-colored text. Both buttons are always restyled together, so the two
     * tabs never look selected at the same time.
     */
    private fun updateFilterButtons(soloActivas: Boolean) {
        btnActivas.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (soloActivas) R.color.aparkcar_primary else R.color.aparkcar_surface
            )
        )
        btnActivas.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (soloActivas) android.R.color.white else R.color.aparkcar_primary
            )
        )

        btnHistorial.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (soloActivas) R.color.aparkcar_surface else R.color.aparkcar_primary
            )
        )
        btnHistorial.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (!soloActivas) android.R.color.white else R.color.aparkcar_primary
            )
        )
    }

    /**
     * Checks the cancellation rules on the client before asking for confirmation. A null id
     * returns silently. If fechaInicio is missing or unparseable, inicio is null, both time checks
     * are skipped and the dialog is still shown.
     */
    private fun cancelarReserva(reserva: Reserva) {
        val reservaId = reserva.id ?: return
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val inicio = runCatching { sdf.parse(reserva.fechaInicio ?: "") }.getOrNull()
        val ahora = System.currentTimeMillis()

        if (inicio != null && ahora >= inicio.time) {
            Toast.makeText(requireContext(), "No puedes cancelar una reserva que ya ha empezado", Toast.LENGTH_LONG).show()
            return
        }

        // Cancellation needs at least 3,600,000 ms (one hour) before the start. For example, a
        // reservation starting in 45 minutes leaves 2,700,000 ms, which is below the limit, so it
        // is refused. One starting in exactly 60 minutes passes.
        if (inicio != null && (inicio.time - ahora) < 60L * 60L * 1000L) {
            Toast.makeText(requireContext(), "Solo puedes cancelar hasta 1 hora antes del inicio", Toast.LENGTH_LONG).show()
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle("Cancelar reserva")
            .setMessage("La cancelacion no es reversible. ¿Quieres continuar?")
            .setNegativeButton("Volver", null)
            .setPositiveButton("Cancelar reserva") { _, _ ->
                ejecutarCancelacion(reservaId)
            }
            .show()
    }

    /**
     * Fills reservasValoradasIds from the user's submitted ratings. Any HTTP error or thrown error
     * yields an empty set, so every reservation then looks unrated.
     */
    private suspend fun cargarReservasYaValoradas(idUsuario: Long) {
        reservasValoradasIds = try {
            val response = RetrofitClient.instance.listarValoracionesEmitidasUsuario(idUsuario)
            if (response.isSuccessful) {
                response.body().orEmpty().map { it.reservaId }.toSet()
            } else {
                emptySet()
            }
        } catch (_: Throwable) {
            emptySet()
        }
    }

    /**
     * Builds the space lookup from the full list of spaces. On failure the map becomes empty, and
     * the ticket and incident dialogs fall back to "Reserva #id" or "Plaza #id" titles.
     */
    private suspend fun cargarInfoPlazas() {
        val plazas = try {
            val response = RetrofitClient.instance.obtenerPlazas()
            if (response.isSuccessful) response.body() ?: emptyList() else emptyList()
        } catch (_: Throwable) {
            emptyList()
        }
        plazasById = plazas.associateBy { it.id }
    }

    /**
     * Loads the current user's incidents with no user argument, then indexes them by reservation.
     * On failure the map is empty, so the incident button opens the report form instead of the
     * management sheet.
     */
    private suspend fun cargarMisIncidencias() {
        val list = try {
            val response = RetrofitClient.instance.listarMisIncidencias()
            if (response.isSuccessful) response.body() ?: emptyList() else emptyList()
        } catch (_: Throwable) {
            emptyList()
        }
        incidenciasByReservaId = list.associateBy { it.reservaId }
    }

    private fun incidenciaDeReserva(reservaId: Long?): Incidencia? {
        if (reservaId == null) return null
        return incidenciasByReservaId[reservaId]
    }

    /**
     * Sends the cancellation after confirmation. 400, 404 and 409 get fixed messages. Other codes
     * try UiErrorMessages on the error body and fall back to the numeric code. Success triggers a
     * full reload so the cancelled reservation's updated data replaces it in the list.
     */
    private fun ejecutarCancelacion(reservaId: Long) {
        lifecycleScope.launch {
            pbReservas.visibility = View.VISIBLE
            try {
                val response = RetrofitClient.instance.cancelarReserva(reservaId)
                if (response.isSuccessful) {
                    Toast.makeText(requireContext(), "Reserva cancelada con éxito", Toast.LENGTH_LONG).show()
                    cargarDatos()
                } else {
                    val mensajeLimpio = when (response.code()) {
                        400 -> "La reserva no se puede cancelar"
                        404 -> "Reserva no encontrada"
                        409 -> "No puedes cancelar esta reserva"
                        else -> {
                            response.errorBody()?.string()
                                ?.let { UiErrorMessages.fromBody(it) }
                                ?: "Error al cancelar (${response.code()})"
                        }
                    }
                    Toast.makeText(requireContext(), mensajeLimpio, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    UiErrorMessages.fromException(e),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                pbReservas.visibility = View.GONE
            }
        }
    }

    /**
     * Shows a ticket with a QR code built from the reservation and space ids. For id 12 and space
     * 3 the encoded text is "ID:12|Plaza:3". The title is the space address when it is non-blank,
     * otherwise "Reserva #id".
     */
    private fun mostrarTicket(reserva: Reserva) {
        val dialog = AlertDialog.Builder(requireContext()).create()
        val inflater = LayoutInflater.from(requireContext())
        val ticketView = inflater.inflate(R.layout.view_ticket_reserva, null)

        val codigoQr = "ID:${reserva.id}|Plaza:${reserva.plazaId}"
        val bitmap = generarCodigoQR(codigoQr)
        val plazaInfo = plazasById[reserva.plazaId]
        val tituloTicket = plazaInfo?.direccion?.takeIf { it.isNotBlank() } ?: "Reserva #${reserva.id}"

        ticketView.findViewById<ImageView>(R.id.ivTicketQr).setImageBitmap(bitmap)
        ticketView.findViewById<TextView>(R.id.tvTicketDireccion).text = tituloTicket
        ticketView.findViewById<TextView>(R.id.tvTicketPrecio).text = "${reserva.costeTotal}€"

        dialog.setView(ticketView)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "CERRAR") { d, _ -> d.dismiss() }
        dialog.show()
    }

    /**
     * Encodes the text as a 500 × 500 QR BitMatrix with ZXing and copies it into a bitmap one
     * pixel at a time. That is 250,000 setPixel calls on the calling thread. Set matrix cells
     * become black and clear ones white.
     */
    private fun generarCodigoQR(texto: String): android.graphics.Bitmap {
        val matrix = com.google.zxing.MultiFormatWriter().encode(
            texto,
            com.google.zxing.BarcodeFormat.QR_CODE,
            500,
            500
        )
        val bitmap = android.graphics.Bitmap.createBitmap(500, 500, android.graphics.Bitmap.Config.RGB_565)
        for (x in 0 until 500) {
            for (y in 0 until 500) {
                bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    /**
     * A reservation can be rated only if it has an id, its estado is exactly "CONFIRMED"
     * (case-sensitive), and its end time is positive and strictly before now. An unparseable end
     * gives 0, which falls outside 1..(ahora-1), so it returns false.
     */
    private fun puedeValorar(reserva: Reserva): Boolean {
        if (reserva.id == null) return false
        if (reserva.estado != "CONFIRMED") return false
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val fin = runCatching { sdf.parse(reserva.fechaFin ?: "")?.time ?: 0L }.getOrDefault(0L)
        val ahora = System.currentTimeMillis()
        return fin in 1..(ahora - 1)
    }

    /**
     * The rating dialog reads its inputs only when Enviar is pressed. rating is truncated to an
     * Int, so 3.5 stars is sent as 3. The trimmed comment may be empty.
     */
    private fun mostrarDialogoValoracion(reserva: Reserva) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_valoracion_reserva, null)
        val rbValoracion = view.findViewById<RatingBar>(R.id.rbValoracion)
        val etComentario = view.findViewById<android.widget.EditText>(R.id.etComentarioValoracion)

        AlertDialog.Builder(requireContext())
            .setView(view)
            .setNegativeButton("Cancelar", null)
            .setPositiveButton("Enviar") { _, _ ->
                val reservaId = reserva.id ?: return@setPositiveButton
                val puntuacion = rbValoracion.rating.toInt()
                val comentario = etComentario.text.toString().trim()
                enviarValoracion(reservaId, puntuacion, comentario)
            }
            .show()
    }

    /**
     * If the reservation already has an incident, this opens the management sheet instead of the
     * form, so each reservation reports at most one incident from here.
     */
    private fun mostrarDialogoIncidencia(reserva: Reserva) {
        val existente = incidenciaDeReserva(reserva.id)
        if (existente != null) {
            mostrarDialogoGestionIncidencia(existente)
            return
        }

        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_reportar_incidencia, null)
        val etDescripcion = view.findViewById<android.widget.EditText>(R.id.etDescripcionIncidencia)
        val actvTipo = view.findViewById<AutoCompleteTextView>(R.id.spTipoIncidencia)
        val tilDesc = view.findViewById<TextInputLayout>(R.id.tilDescripcionIncidencia)
        val tvContexto = view.findViewById<TextView>(R.id.tvIncidenciaContexto)
        val info = plazasById[reserva.plazaId]
        val ubicacion = info?.direccion?.takeIf { it.isNotBlank() } ?: "Plaza #${reserva.plazaId}"
        tvContexto.text = getString(R.string.incidencia_contexto_reserva_format, ubicacion)

        // Maps display labels to the codes sent to the server. linkedMapOf keeps insertion order,
        // so the dropdown lists them in this order.
        val tipos = linkedMapOf(
            "Acceso" to "ACCESO",
            "Pago" to "PAGO",
            "Estado de la plaza" to "ESTADO_PLAZA",
            "Daños" to "DANOS",
            "Otro" to "OTRO"
        )
        actvTipo.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, tipos.keys.toList()))
        // Passing false to setText shows "Otro" without filtering the dropdown. Typed text that
        // matches no label is sent as "OTRO".
        actvTipo.setText("Otro", false)

        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnIncidenciaCancelar)
            .setOnClickListener { dialog.dismiss() }
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnIncidenciaEnviar)
            .setOnClickListener {
                val descripcion = etDescripcion.text.toString().trim()
                val tipo = tipos[actvTipo.text.toString().trim()] ?: "OTRO"
                // The description must have at least 8 characters after trimming. Otherwise the
                // field error and a toast are shown and the sheet stays open.
                if (descripcion.length < 8) {
                    tilDesc.error = getString(R.string.incidencia_desc_min_chars)
                    Toast.makeText(requireContext(), R.string.incidencia_desc_min_chars, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                tilDesc.error = null
                enviarIncidencia(reserva, tipo, descripcion)
                // The sheet closes right after the request starts, without waiting for its result.
                // Success or failure is reported only by toast.
                dialog.dismiss()
            }
        dialog.show()
    }

    /**
     * Offers the state changes allowed for the current user. A resolved incident offers none. The
     * recipient may move an OPEN incident to IN_REVIEW, and the recipient or the reporter may mark
     * it RESOLVED. The state is uppercased first, so "open" from the server matches too. For any
     * other user, no options are shown and a toast explains why.
     */
    private fun mostrarDialogoGestionIncidencia(incidencia: Incidencia) {
        val estado = incidencia.estado.uppercase()
        if (estado == "RESOLVED") {
            Toast.makeText(requireContext(), "Esta incidencia ya esta resuelta", Toast.LENGTH_SHORT).show()
            return
        }

        val opciones = mutableListOf<Pair<String, String>>()
        val userId = currentUserId
        val esDestinatario = userId == incidencia.destinatarioId
        val esReportador = userId == incidencia.reportadorId

        if (esDestinatario && estado == "OPEN") {
            opciones.add("Marcar en revision" to "IN_REVIEW")
        }
        // The estado != "RESOLVED" part always holds here, because resolved incidents returned
        // earlier.
        if ((esDestinatario || esReportador) && estado != "RESOLVED") {
            opciones.add("Marcar resuelta" to "RESOLVED")
        }

        if (opciones.isEmpty()) {
            Toast.makeText(requireContext(), "No tienes permisos para cambiar este estado", Toast.LENGTH_SHORT).show()
            return
        }

        val sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.bottom_sheet_gestion_incidencia, null)
        val acciones = sheetView.findViewById<LinearLayout>(R.id.lytAccionesIncidencia)
        val resumen = sheetView.findViewById<TextView>(R.id.tvIncidenciaGestionResumen)
        resumen.text = getString(R.string.incidencia_gestion_resumen_format, estado, incidencia.tipo)

        val dialog = BottomSheetDialog(requireContext())
        // Converts dp sizes to pixels for the buttons built in code. At density 2.0 this gives 20,
        // 28 and 2 px. At density 0.75 the 1 dp stroke would truncate to 0, so coerceAtLeast keeps
        // it at 1 px.
        val density = resources.displayMetrics.density
        val dp10 = (10 * density).toInt()
        val dp14 = (14 * density).toInt()
        val dp1 = (1 * density).toInt().coerceAtLeast(1)

        opciones.forEachIndexed { index, (label, nuevoEstado) ->
            val btn = com.google.android.material.button.MaterialButton(
                requireContext(),
                null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle
            )
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Only buttons after the first get a top margin, so the first sits flush with the top
            // of the container.
            if (index > 0) {
                params.topMargin = dp10
            }
            btn.layoutParams = params
            btn.text = label
            btn.isAllCaps = false
            btn.cornerRadius = dp14
            btn.strokeWidth = dp1
            btn.strokeColor = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.aparkcar_border)
            )
            // The sheet is dismissed before the request, and the result comes back as a toast.
            btn.setOnClickListener {
                dialog.dismiss()
                actualizarEstadoIncidencia(incidencia, nuevoEstado)
            }
            acciones.addView(btn)
        }

        dialog.setContentView(sheetView)
        dialog.show()
    }

    /**
     * Creates the incident on the server. A null reservation id returns silently. On success
     * cargarDatos refetches incidents, so this reservation's button then opens the management
     * sheet.
     */
    private fun enviarIncidencia(reserva: Reserva, tipo: String, descripcion: String) {
        val reservaId = reserva.id ?: return
        lifecycleScope.launch {
            pbReservas.visibility = View.VISIBLE
            try {
                val response = RetrofitClient.instance.crearIncidencia(
                    com.example.aparkcar.models.IncidenciaRequest(
                        reservaId = reservaId,
                        tipo = tipo,
                        descripcion = descripcion
                    )
                )
                if (response.isSuccessful) {
                    Toast.makeText(requireContext(), R.string.incidencia_enviada, Toast.LENGTH_SHORT).show()
                    cargarDatos()
                } else {
                    val detail = UiErrorMessages.fromResponse(
                        response,
                        getString(R.string.incidencia_error_enviar)
                    )
                    Toast.makeText(requireContext(), detail, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    UiErrorMessages.fromException(
                        e,
                        getString(R.string.incidencia_error_enviar)
                    ),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                pbReservas.visibility = View.GONE
            }
        }
    }

    /**
     * Sends the new state for an incident with a non-null id, then reloads. The refreshed incident
     * map is what later dialogs use.
     */
    private fun actualizarEstadoIncidencia(incidencia: Incidencia, nuevoEstado: String) {
        val incidenciaId = incidencia.id ?: return
        lifecycleScope.launch {
            pbReservas.visibility = View.VISIBLE
            try {
                val response = RetrofitClient.instance.actualizarEstadoIncidencia(
                    incidenciaId = incidenciaId,
                    body = com.example.aparkcar.models.ActualizarEstadoIncidenciaRequest(estado = nuevoEstado)
                )
                if (response.isSuccessful) {
                    Toast.makeText(requireContext(), R.string.incidencia_actualizada, Toast.LENGTH_SHORT).show()
                    cargarDatos()
                } else {
                    val detail = UiErrorMessages.fromResponse(
                        response,
                        getString(R.string.incidencia_error_actualizar)
                    )
                    Toast.makeText(requireContext(), detail, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    UiErrorMessages.fromException(
                        e,
                        getString(R.string.incidencia_error_actualizar)
                    ),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                pbReservas.visibility = View.GONE
            }
        }
    }

    /**
     * Submits the rating. On success the reload puts this reservation's id in
     * reservasValoradasIds. Known error codes map to fixed messages, and others use
     * UiErrorMessages on the error body or fall back to the numeric code.
     */
    private fun enviarValoracion(reservaId: Long, puntuacion: Int, comentario: String) {
        lifecycleScope.launch {
            pbReservas.visibility = View.VISIBLE
            try {
                val response = RetrofitClient.instance.crearValoracion(
                    com.example.aparkcar.models.ValoracionRequest(
                        reservaId = reservaId,
                        puntuacion = puntuacion,
                        comentario = comentario
                    )
                )
                if (response.isSuccessful) {
                    Toast.makeText(requireContext(), "Valoracion enviada", Toast.LENGTH_SHORT).show()

                    cargarDatos()
                } else {
                    val msgLimpio = when (response.code()) {
                        409 -> "Esta reserva ya fue valorada"
                        403 -> "Solo puedes valorar tus propias reservas"
                        400 -> "Datos de valoracion invalidos"
                        404 -> "Reserva no encontrada"
                        else -> {
                            response.errorBody()?.string()?.let { UiErrorMessages.fromBody(it) }
                                ?: "Error al enviar valoracion (${response.code()})"
                        }
                    }
                    Toast.makeText(requireContext(), msgLimpio, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    UiErrorMessages.fromException(
                        e,
                        "Error de conexion al valorar. Intenta de nuevo."
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                pbReservas.visibility = View.GONE
            }
        }
    }
}
