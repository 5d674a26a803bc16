/*
 * Shows a fixed list of PlazaGaraje items in a RecyclerView, one item_mi_plaza row each, with its
 * address and hourly price. The adapter never calls any notify method, so later changes to the
 * list are not pushed to the view.
 */
package com.example.aparkcar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.PlazaGaraje

class MisPlazasAdapter(
    private val plazas: List<PlazaGaraje>
) : RecyclerView.Adapter<MisPlazasAdapter.ViewHolder>() {

    // El ViewHolder: Guarda las referencias a los elementos visuales del diseño XML
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDireccion: TextView = view.findViewById(R.id.tvItemDireccion)
        val tvPrecio: TextView = view.findViewById(R.id.tvItemPrecio)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is passed
        // only so its layout params apply.
        val vista = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mi_plaza, parent, false)
        return ViewHolder(vista)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val garaje = plazas[position]
        holder.tvDireccion.text = garaje.direccion
        // The price is printed with its default string form and no rounding or formatting.
        holder.tvPrecio.text = "${garaje.precioHora}€/hora"
    }

    override fun getItemCount(): Int = plazas.size
}
