/*
 * Shows a list of Reserva items in a RecyclerView, one row each with the booked time range, the
 * state, and the id with the total cost. Lists go in through ListAdapter, and DiffCallback decides
 * which rows to rebind by matching ids and then comparing the items for equality.
 */
package com.example.aparkcar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.Reserva
import java.text.SimpleDateFormat
import java.util.Locale

class TramosOcupadosAdapter :
    ListAdapter<Reserva, TramosOcupadosAdapter.TramoViewHolder>(DiffCallback) {

    class TramoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHorario: TextView = view.findViewById(R.id.tvTramoHorario)
        val tvEstado: TextView = view.findViewById(R.id.tvTramoEstado)
        val tvDetalle: TextView = view.findViewById(R.id.tvTramoDetalle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TramoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tramo_ocupado, parent, false)
        return TramoViewHolder(view)
    }

    override fun onBindViewHolder(holder: TramoViewHolder, position: Int) {
        val r = getItem(position)
        val inicio = DateUtils.parseIso(r.fechaInicio)
        val fin = DateUtils.parseIso(r.fechaFin)
        // A new formatter is built on each bind, and month names follow the device locale. For
        // example, a start of 5 March 14:30 shows as "05 Mar · 14:30" in an English locale.
        val fmt = SimpleDateFormat("dd MMM · HH:mm", Locale.getDefault())

        holder.tvHorario.text = "${fmt.format(inicio.time)} - ${fmt.format(fin.time)}"
        // A null estado is shown as "CONFIRMED".
        holder.tvEstado.text = r.estado ?: "CONFIRMED"
        // A null id shows as "#-". The cost always gets two decimals in the device locale, so 3.5
        // shows as "3,50€" in a Spanish locale and as "3.50€" in an English one.
        holder.tvDetalle.text =
            "Reserva #${r.id ?: "-"} · ${String.format(Locale.getDefault(), "%.2f", r.costeTotal)}€"
    }

    companion object {
        private val DiffCallback = object : DiffUtil.ItemCallback<Reserva>() {
            // Two items that both have a null id count as the same item.
            override fun areItemsTheSame(oldItem: Reserva, newItem: Reserva) = oldItem.id == newItem.id
            // This relies on Reserva's equals: any difference it reports makes the row rebind.
            override fun areContentsTheSame(oldItem: Reserva, newItem: Reserva) = oldItem == newItem
        }
    }
}
