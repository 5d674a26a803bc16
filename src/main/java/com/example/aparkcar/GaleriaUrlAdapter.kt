/*
 * Binds already uploaded plaza photos to thumbnails, passing each stored fotoUrl through
 * AppConfig.uploadsUrl before Glide loads it center-cropped.
 */
package com.example.aparkcar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.aparkcar.models.FotoPlaza

/**
 * Adaptador para miniaturas ya publicadas (URL remota).
 * [onClick] opcional se invoca al pulsar una miniatura.
 */
class GaleriaUrlAdapter(
    private val items: List<FotoPlaza>,
    private val onClick: ((FotoPlaza) -> Unit)? = null
) : RecyclerView.Adapter<GaleriaUrlAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_galeria_url_thumb, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val foto = items[position]
        Glide.with(holder.thumb.context)
            .load(AppConfig.uploadsUrl(foto.fotoUrl))
            .centerCrop()
            .into(holder.thumb)
        // The listener is set again on each bind, so a recycled holder reports its current photo;
        // with no onClick, a tap does nothing.
        holder.itemView.setOnClickListener { onClick?.invoke(foto) }
    }

    override fun getItemCount(): Int = items.size

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.ivGaleriaUrlThumb)
    }
}
