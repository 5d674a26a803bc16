/*
 * Renders a list of parking reservations as cards, each showing the spot's address, size, dates,
 * price, status, rating, payment, refund and incident state. The caller supplies the list plus
 * lookup functions for spot data, rating eligibility and incidents, and callbacks for the clicks.
 * onCreateViewHolder inflates a card and ReservaViewHolder caches its views. onBindViewHolder then
 * fills every part of the card, delegating date formatting and the payment and rating sections to
 * private helpers. Every visibility, text and enabled flag is set on each bind, so a recycled card
 * never keeps the previous reservation's state.
 */
package com.example.aparkcar

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.Incidencia
import com.example.aparkcar.models.PlazaGaraje
import com.example.aparkcar.models.Reserva
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Only the list, the history flag and the item and cancel callbacks are required. The defaults
 * turn the other features off: no spot data, rating button hidden, no incident shown and no-op
 * callbacks. esHistorial applies to the whole list, not to single items.
 */
class ReservasAdapter(
    private val reservas: List<Reserva>,
    private val esHistorial: Boolean,
    private val onItemClick: (Reserva) -> Unit,
    private val onCancelClick: (Reserva) -> Unit,
    private val plazaInfoProvider: (Long) -> PlazaGaraje? = { _ -> null },
    private val canRate: (Reserva) -> Boolean = { _ -> false },
    private val isRated: (Reserva) -> Boolean = { _ -> false },
    private val onRateClick: (Reserva) -> Unit = { _ -> },
    private val incidenciaProvider: (Reserva) -> Incidencia? = { _ -> null },
    private val onIncidentClick: (Reserva) -> Unit = { _ -> }
) : RecyclerView.Adapter<ReservasAdapter.ReservaViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservaViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reserva, parent, false)
        return ReservaViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReservaViewHolder, position: Int) {
        val r = reservas[position]
        val plazaInfo = plazaInfoProvider(r.plazaId)
        // A missing or blank address falls back to the spot id, so plazaId 7 shows "Plaza #7".
        val direccion = plazaInfo?.direccion?.takeIf { it.isNotBlank() } ?: "Plaza #${r.plazaId}"
        val dimensiones = plazaInfo?.dimensiones?.takeIf { it.isNotBlank() }
        holder.tvDireccion.text = direccion
        holder.tvMeta.text = dimensiones?.let { "Tamano: $it" } ?: "Tamano: estandar"
        holder.tvFecha.text = formatearRangoFecha(r.fechaInicio, r.fechaFin)
        // Uses the default locale with two decimals, so 12.5 becomes "12.50€", or "12,50€" in
        // locales that use a comma.
        holder.tvPrecio.text = "${String.format("%.2f", r.costeTotal)}€"
        holder.tvEmpieza.text = "Empieza: ${formatearFechaDetallada(r.fechaInicio)}"
        holder.tvTermina.text = "Termina: ${formatearFechaDetallada(r.fechaFin)}"
        bindRatingInfo(holder, plazaInfo)

        // A null status becomes "UNKNOWN", which reaches the else branch and is shown as written.
        val estado = r.estado ?: "UNKNOWN"
        // Branch order matters. CANCELLED is checked before esHistorial, so a cancelled
        // reservation in the history list still reads "Cancelada". Any other status in history,
        // including CONFIRMED, reads "Finalizada".
        val (textoEstado, colorTextoRes, fondoRes, iconoRes) = when {
            estado == "CANCELLED" ->
                EstadoUi("Cancelada", android.R.color.holo_red_dark, R.drawable.bg_status_cancelled, android.R.drawable.ic_delete)
            esHistorial ->
                EstadoUi("Finalizada", R.color.aparkcar_text_muted, R.drawable.bg_status_expired, android.R.drawable.ic_menu_recent_history)
            estado == "CONFIRMED" ->
                EstadoUi("Confirmada", R.color.aparkcar_primary_dark, R.drawable.bg_status_confirmed, android.R.drawable.checkbox_on_background)
            else ->
                EstadoUi(estado, R.color.aparkcar_text_muted, R.drawable.bg_status_expired, android.R.drawable.ic_dialog_info)
        }
        holder.tvEstado.text = textoEstado
        holder.tvEstado.setTextColor(ContextCompat.getColor(holder.itemView.context, colorTextoRes))
        holder.tvEstado.setBackgroundResource(fondoRes)
        holder.ivEstadoIcon.setImageResource(iconoRes)
        holder.ivEstadoIcon.setColorFilter(ContextCompat.getColor(holder.itemView.context, colorTextoRes))
        // The address and price colors are set again on every bind, so recycled cards do not keep
        // an earlier color.
        holder.tvDireccion.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_text))
        holder.tvPrecio.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_text))
        // Dims history and cancelled cards. The value is always assigned, so a reused card returns
        // to full opacity.
        holder.itemView.alpha = if (esHistorial || estado == "CANCELLED") 0.9f else 1.0f

        // The start time is read in the default time zone. A null, empty or malformed value gives
        // null, which makes started and moreThanOneHourAway both false.
        val startMillis = runCatching {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(r.fechaInicio ?: "")?.time
        }.getOrNull()
        val now = System.currentTimeMillis()
        val started = startMillis != null && now >= startMillis
        // For example, a start 45 minutes from now gives a difference of 2,700,000 ms, which is
        // under 3,600,000, so the cancel button stays hidden.
        val moreThanOneHourAway = startMillis != null && (startMillis - now) >= 60 * 60 * 1000L
        // Solo se puede cancelar una reserva confirmada que empiece dentro de más de una hora.
        val canCancel = !esHistorial && estado == "CONFIRMED" && !started && moreThanOneHourAway

        holder.btnCancelarReserva.visibility = if (canCancel) View.VISIBLE else View.GONE

        // Being rated takes priority over being eligible, so a rated reservation always shows a
        // disabled "Ya valorada" button.
        val alreadyRated = isRated(r)
        val canRateNow = canRate(r)
        when {
            alreadyRated -> {
                holder.btnValorarReserva.visibility = View.VISIBLE
                holder.btnValorarReserva.text = "Ya valorada"
                holder.btnValorarReserva.isEnabled = false
                holder.btnValorarReserva.strokeColor =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_border)
                    )
                holder.btnValorarReserva.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_text_muted)
                )
            }
            canRateNow -> {
                holder.btnValorarReserva.visibility = View.VISIBLE
                holder.btnValorarReserva.text = "Valorar"
                holder.btnValorarReserva.isEnabled = true
                holder.btnValorarReserva.strokeColor =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_primary)
                    )
                holder.btnValorarReserva.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_primary)
                )
            }
            else -> {
                holder.btnValorarReserva.visibility = View.GONE
            }
        }

        // Only a non-blank incident status counts as an existing incident. Otherwise the button
        // offers to report a new one.
        val incidencia = incidenciaProvider(r)
        val estadoIncidencia = incidencia?.estado
        if (!estadoIncidencia.isNullOrBlank()) {
            holder.tvIncidenciaEstado.visibility = View.VISIBLE
            holder.tvIncidenciaEstado.text = "Incidencia: ${estadoIncidenciaUi(estadoIncidencia)}"
            // The comparison ignores case, so "resolved" also disables the button.
            if ("RESOLVED".equals(estadoIncidencia, ignoreCase = true)) {
                holder.btnReportarIncidencia.text = "Resuelta"
                holder.btnReportarIncidencia.isEnabled = false
            } else {
                holder.btnReportarIncidencia.text = "Gestionar"
                holder.btnReportarIncidencia.isEnabled = true
            }

            // Anything other than OPEN or IN_REVIEW, including RESOLVED and unknown values, gets
            // the success styling.
            when (estadoIncidencia.uppercase(Locale.ROOT)) {
                "OPEN" -> {
                    holder.tvIncidenciaEstado.setBackgroundResource(R.drawable.bg_status_cancelled)
                    holder.tvIncidenciaEstado.setTextColor(
                        ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_dark)
                    )
                }
                "IN_REVIEW" -> {
                    holder.tvIncidenciaEstado.setBackgroundResource(R.drawable.bg_status_refund_simulated)
                    holder.tvIncidenciaEstado.setTextColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_primary_dark)
                    )
                }
                else -> {
                    holder.tvIncidenciaEstado.setBackgroundResource(R.drawable.bg_status_payment_simulated)
                    holder.tvIncidenciaEstado.setTextColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_success_text)
                    )
                }
            }
        } else {
            // The label's color and background are left alone here because the label is hidden.
            holder.tvIncidenciaEstado.visibility = View.GONE
            holder.btnReportarIncidencia.text = "Incidencia"
            holder.btnReportarIncidencia.isEnabled = true
        }

        bindPaymentInfo(holder, r)

        // Listeners are attached again on every bind so each lambda captures the reservation now
        // shown, not the one the card held before recycling.
        holder.itemView.setOnClickListener { onItemClick(r) }
        holder.btnCancelarReserva.setOnClickListener { onCancelClick(r) }
        // Clicks are forwarded only while the button is enabled, matching the enabled flags set
        // above.
        holder.btnValorarReserva.setOnClickListener {
            if (holder.btnValorarReserva.isEnabled) {
                onRateClick(r)
            }
        }
        holder.btnReportarIncidencia.setOnClickListener {
            if (holder.btnReportarIncidencia.isEnabled) {
                onIncidentClick(r)
            }
        }
    }

    override fun getItemCount(): Int = reservas.size

    // Produces a header such as "<weekday> <day> <month>, 09:00 - 11:30". Only the end's time is
    // shown, not its date. If the start does not parse, the raw text or "Fecha no disponible" is
    // returned. If only the end fails, just the header is returned.
    private fun formatearRangoFecha(inicioIso: String?, finIso: String?): String {
        val formatoIso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // The parse exception is caught by runCatching, so bad input becomes null instead of a
        // crash.
        val inicio = runCatching { formatoIso.parse(inicioIso ?: "") }.getOrNull() ?: return (inicioIso ?: "Fecha no disponible")
        val cabecera = SimpleDateFormat("EEE dd MMM, HH:mm", Locale("es", "ES")).format(inicio)
        val fin = runCatching { formatoIso.parse(finIso ?: "") }.getOrNull() ?: return cabecera
        return "$cabecera - ${SimpleDateFormat("HH:mm", Locale("es", "ES")).format(fin)}"
    }

    private fun formatearFechaDetallada(iso: String?): String {
        val formatoIso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // An unparseable or null value shows the placeholder "--/-- --:--" instead of a date.
        val date = runCatching { formatoIso.parse(iso ?: "") }.getOrNull() ?: return "--/-- --:--"
        return SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "ES")).format(date)
    }

    // Payment and refund are independent, so a card can show both rows, one row or neither. Each
    // row is hidden unless its exact status string matches.
    private fun bindPaymentInfo(holder: ReservaViewHolder, reserva: Reserva) {
        val pagoEstado = reserva.pagoEstado ?: ""
        val reembolsoEstado = reserva.reembolsoEstado ?: ""

        if (pagoEstado == "PAID_SIMULATED") {
            holder.lytPagoInfo.visibility = View.VISIBLE
            // A missing or blank reference is shown as "-".
            val ref = reserva.pagoReferencia?.takeIf { it.isNotBlank() } ?: "-"
            holder.tvPagoInfo.text = "Pago simulado OK · $ref"
        } else {
            holder.lytPagoInfo.visibility = View.GONE
        }

        // Both refund statuses share one row. Only the label tells a partial refund from a full
        // one.
        if (reembolsoEstado == "REFUND_SIMULATED" || reembolsoEstado == "PARTIAL_REFUND_SIMULATED") {
            val etiqueta = if (reembolsoEstado == "PARTIAL_REFUND_SIMULATED") {
                "Reembolso simulado parcial"
            } else {
                "Reembolso simulado total"
            }
            val ref = reserva.reembolsoReferencia?.takeIf { it.isNotBlank() } ?: "-"
            holder.lytReembolsoInfo.visibility = View.VISIBLE
            holder.tvReembolsoInfo.text = "$etiqueta · $ref"
        } else {
            holder.lytReembolsoInfo.visibility = View.GONE
        }
    }

    // A missing spot, a null average or a count of zero or less all show "Sin valoraciones" with
    // muted styling, and the method returns early.
    private fun bindRatingInfo(holder: ReservaViewHolder, plaza: PlazaGaraje?) {
        val media = plaza?.valoracionMedia
        val total = plaza?.valoracionesTotal ?: 0L

        if (media == null || total <= 0L) {
            holder.tvPlazaValoracion.text = "Sin valoraciones"
            holder.tvPlazaValoracion.setBackgroundResource(R.drawable.bg_status_expired)
            holder.tvPlazaValoracion.setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_text_muted)
            )
            return
        }

        // Uses the Spanish locale, so an average of 4.2 from 8 ratings reads "4,2★ (8)".
        holder.tvPlazaValoracion.text = String.format(
            Locale("es", "ES"),
            "%.1f★ (%d)",
            media,
            total
        )

        // Thresholds are checked from high to low, so each average lands in one band. For example,
        // 4.2 fails the 4.5 check and matches 3.5, getting the confirmed style. 2.0 falls to the
        // red style.
        when {
            media >= 4.5 -> {
                holder.tvPlazaValoracion.setBackgroundResource(R.drawable.bg_status_payment_simulated)
                holder.tvPlazaValoracion.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_success_text)
                )
            }
            media >= 3.5 -> {
                holder.tvPlazaValoracion.setBackgroundResource(R.drawable.bg_status_confirmed)
                holder.tvPlazaValoracion.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_primary_dark)
                )
            }
            media >= 2.5 -> {
                holder.tvPlazaValoracion.setBackgroundResource(R.drawable.bg_status_refund_simulated)
                holder.tvPlazaValoracion.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.aparkcar_primary_dark)
                )
            }
            else -> {
                holder.tvPlazaValoracion.setBackgroundResource(R.drawable.bg_status_cancelled)
                holder.tvPlazaValoracion.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_dark)
                )
            }
        }
    }

    // A data class so onBindViewHolder can destructure its four values, text plus three resource
    // ids, in one declaration.
    private data class EstadoUi(
        val texto: String,
        val colorTexto: Int,
        val fondoRes: Int,
        val iconRes: Int
    )

    // Matching ignores case. Unknown statuses are shown lowercased, so "ESCALATED" becomes
    // "escalated".
    private fun estadoIncidenciaUi(estado: String): String {
        return when (estado.uppercase(Locale.ROOT)) {
            "OPEN" -> "abierta"
            "IN_REVIEW" -> "en revision"
            "RESOLVED" -> "resuelta"
            else -> estado.lowercase(Locale.ROOT)
        }
    }

    // Looks up every card view once per inflation, so binding does no further findViewById calls.
    // Each id must exist in item_reserva, because the properties are declared non-null.
    class ReservaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDireccion: TextView = view.findViewById(R.id.tvItemDireccion)
        val tvFecha: TextView = view.findViewById(R.id.tvItemFecha)
        val tvMeta: TextView = view.findViewById(R.id.tvItemMeta)
        val tvPrecio: TextView = view.findViewById(R.id.tvItemPrecio)
        val tvEstado: TextView = view.findViewById(R.id.tvItemEstado)
        val tvPlazaValoracion: TextView = view.findViewById(R.id.tvPlazaValoracion)
        val ivEstadoIcon: ImageView = view.findViewById(R.id.ivEstadoIcon)
        val tvEmpieza: TextView = view.findViewById(R.id.tvEmpieza)
        val tvTermina: TextView = view.findViewById(R.id.tvTermina)
        val lytPagoInfo: LinearLayout = view.findViewById(R.id.lytPagoInfo)
        val tvPagoInfo: TextView = view.findViewById(R.id.tvPagoInfo)
        val lytReembolsoInfo: LinearLayout = view.findViewById(R.id.lytReembolsoInfo)
        val tvReembolsoInfo: TextView = view.findViewById(R.id.tvReembolsoInfo)
        val btnCancelarReserva: Button = view.findViewById(R.id.btnCancelarReserva)
        val btnValorarReserva: MaterialButton = view.findViewById(R.id.btnValorarReserva)
        val btnReportarIncidencia: MaterialButton = view.findViewById(R.id.btnReportarIncidencia)
        val tvIncidenciaEstado: TextView = view.findViewById(R.id.tvIncidenciaEstado)
    }
}
