/*
 * Adapter for a photo carousel: it keeps a list of image URLs, inflates one item_carrusel_foto
 * page per URL and has Glide load each into the page's ImageView, center-cropped. The default
 * garage drawable shows while loading and when a load fails.
 */
package com.example.aparkcar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Páginas del carrusel de fotos de una plaza (ViewPager2). Las URLs llegan ya absolutas.
 */
class CarruselFotosAdapter(
    private val urls: List<String>
) : RecyclerView.Adapter<CarruselFotosAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_carrusel_foto, parent, false)
        return VH(v)
    }

    /**
     * Calling into() on a recycled holder replaces any Glide load still pending for that view, so
     * a page never ends up with a stale image.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        Glide.with(holder.foto.context)
            .load(urls[position])
            .centerCrop()
            .placeholder(R.drawable.garaje_defecto)
            .error(R.drawable.garaje_defecto)
            .into(holder.foto)
    }

    override fun getItemCount(): Int = urls.size

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val foto: ImageView = view.findViewById(R.id.ivCarruselFoto)
    }
}
