package com.example.aparkcar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.databinding.ItemSearchSuggestionBinding

/**
 * Sugerencias de dirección del buscador del mapa (texto del Geocoder). [onClick] recibe la
 * dirección elegida.
 */
class SuggestionsAdapter(
    private val direcciones: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<SuggestionsAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemSearchSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val direccion = direcciones[position]
        // La primera parte ("Calle Mayor 1") como título y la dirección completa debajo.
        holder.binding.tvSuggestionName.text = direccion.substringBefore(",")
        holder.binding.tvSuggestionAddress.text = direccion
        holder.itemView.setOnClickListener { onClick(direccion) }
    }

    override fun getItemCount(): Int = direcciones.size

    class VH(val binding: ItemSearchSuggestionBinding) : RecyclerView.ViewHolder(binding.root)
}
