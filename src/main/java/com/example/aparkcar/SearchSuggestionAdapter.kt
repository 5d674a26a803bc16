/*
 * Shows a fixed list of location suggestions, each row with its name above its full address, and
 * passes a tapped row's suggestion to onClick. The list is taken at construction and nothing here
 * changes it, so showing new suggestions needs a new adapter.
 */
package com.example.aparkcar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.databinding.ItemSearchSuggestionBinding

/**
 * Sugerencias de ubicación (nombre y dirección completa). [onClick] recibe la elegida.
 */
class SearchSuggestionAdapter(
    private val sugerencias: List<LocationSuggestion>,
    private val onClick: (LocationSuggestion) -> Unit
) : RecyclerView.Adapter<SearchSuggestionAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemSearchSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val sugerencia = sugerencias[position]
        holder.binding.tvSuggestionName.text = sugerencia.name
        holder.binding.tvSuggestionAddress.text = sugerencia.fullAddress
        // The listener is set again on every bind and captures this position's suggestion, so a
        // recycled row never reports the item it showed before.
        holder.itemView.setOnClickListener { onClick(sugerencia) }
    }

    override fun getItemCount(): Int = sugerencias.size

    class VH(val binding: ItemSearchSuggestionBinding) : RecyclerView.ViewHolder(binding.root)
}
