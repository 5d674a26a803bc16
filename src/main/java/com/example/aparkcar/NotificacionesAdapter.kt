/*
 * Binds notifications to list rows in one of two modes fixed at construction. Income mode shows an
 * amount and splits the address into a street and a detail line. Notice mode shows only the title
 * and one short line. In both modes the date string becomes "Hoy, HH:mm" for today or month, day
 * and time otherwise, and a row click passes its notification to the callback.
 */
package com.example.aparkcar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.Notificacion
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificacionesAdapter(
    private val lista: List<Notificacion>,
    private val showImporteEnLista: Boolean,
    private val onItemClick: (Notificacion) -> Unit
) : RecyclerView.Adapter<NotificacionesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitulo: TextView = view.findViewById(R.id.tvNotiTitulo)
        val tvDireccionCorta: TextView = view.findViewById(R.id.tvNotiDireccionCorta)
        val tvDireccionDetalle: TextView = view.findViewById(R.id.tvNotiDireccionDetalle)
        val tvFecha: TextView = view.findViewById(R.id.tvFechaNotif)
        val tvImporte: TextView = view.findViewById(R.id.tvImporteNotif)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notificacion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notificacion = lista[position]
        val textoCompleto = notificacion.mensaje ?: ""
        
        if (showImporteEnLista) {
            // Extracción del importe mediante Regex o campo directo
            val regex = Regex("(\\d+\\.\\d+|\\d+)€")
            val resultado = regex.find(textoCompleto)
            // The importe field wins over the regex and is shown with two decimals, using the
            // default locale's separator.
            val importe = if (notificacion.importe != null) {
                String.format("%.2f€", notificacion.importe)
            } else {
                resultado?.value ?: "0€"
            }

            // Without direccion, the text after the first "en " is used. If there is no "en ", the
            // result is [""], so the street falls back to "Tu plaza".
            val partesDireccion = notificacion.direccion?.split(", ") ?: textoCompleto.substringAfter("en ", "").split(", ")
            val nombreCalle = partesDireccion.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() } ?: "Tu plaza"
            // For "Calle Mayor, 5, Madrid", the street is "Calle Mayor" and the detail is "5,
            // Madrid".
            val direccionCompleta = if (partesDireccion.size > 1) partesDireccion.drop(1).joinToString(", ").trim() else ""
            
            holder.tvTitulo.text = notificacion.titulo ?: "Ingreso recibido"
            holder.tvDireccionCorta.text = "Plaza en $nombreCalle"
            holder.tvImporte.text = "+${importe}"
            holder.tvImporte.visibility = View.VISIBLE
            
            // Visibility is set on both branches because recycled holders keep their previous
            // state.
            if (direccionCompleta.isNotEmpty()) {
                holder.tvDireccionDetalle.text = direccionCompleta
                holder.tvDireccionDetalle.visibility = View.VISIBLE
            } else {
                holder.tvDireccionDetalle.visibility = View.GONE
            }
        } else {
            // MODO AVISO: dirección, o primera línea del mensaje si no hay dirección
            holder.tvTitulo.text = notificacion.titulo ?: "Aviso"
            // Fallback order is a non-blank direccion, then the first non-blank message line, then
            // the first 80 characters.
            holder.tvDireccionCorta.text = notificacion.direccion?.takeIf { it.isNotBlank() } ?: textoCompleto.lineSequence().firstOrNull()?.trim()?.takeIf { it.isNotBlank() } ?: textoCompleto.take(80)
            holder.tvDireccionDetalle.visibility = View.GONE
            holder.tvImporte.visibility = View.GONE
        }

        // Formato de fecha simple (Hoy, HH:mm o fecha corta)
        holder.tvFecha.text = notificacion.fecha?.let { fechaIso ->
            try {
                // Today is computed in the device's time zone and compared as a prefix, so fecha
                // must start with yyyy-MM-dd.
                val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                if (fechaIso.startsWith(hoy)) {
                    "Hoy, ${fechaIso.substring(11, 16)}"
                } else {
                    // Keeps characters 5 to 15 of the ISO string, giving "MM-dd HH:mm".
                    fechaIso.replace("T", " ").take(16).substring(5)
                }
            } catch (e: Exception) {
                // The substring calls throw on strings that are too short, and this catch returns
                // only the date part.
                fechaIso.take(10)
            }
        } ?: "Recién"

        // The listener is set on every bind, which replaces the one from the holder's earlier
        // item.
        holder.itemView.setOnClickListener {
            onItemClick(notificacion)
        }
    }

    override fun getItemCount(): Int = lista.size
}
