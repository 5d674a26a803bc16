/*
 * Binds local image URIs to removable thumbnails, each with an optional error line taken from a
 * parallel list at the same position. The adapter never edits its lists: the remove button only
 * reports the current index through onRemove, so the owner must update the lists and notify the
 * adapter.
 */
package com.example.aparkcar

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** Adaptador para miniaturas locales (URIs), con botón para quitar y texto de error por elemento. */
class GaleriaUriAdapter(
    private val items: List<Uri>,
    private val errores: List<String?>,
    private val onRemove: (Int) -> Unit
) : RecyclerView.Adapter<GaleriaUriAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_galeria_uri_thumb, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val uri = items[position]
        Glide.with(holder.thumb.context)
            .load(uri)
            .centerCrop()
            .into(holder.thumb)

        holder.btnQuitar.setOnClickListener {
            // Read at click time rather than captured at bind, so the index stays correct after
            // earlier removals; NO_POSITION during a pending removal is ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onRemove(pos)
            }
        }

        // A missing or blank entry counts as no error, so errores may be shorter than items.
        val err = errores.getOrNull(position)?.takeIf { it.isNotBlank() }
        if (err != null) {
            holder.tvError.visibility = View.VISIBLE
            holder.tvError.text = err
        } else {
            // Both branches set visibility and text because recycled holders keep the previous
            // item's state.
            holder.tvError.visibility = View.GONE
            holder.tvError.text = ""
        }
    }

    override fun getItemCount(): Int = items.size

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.ivGaleriaThumb)
        val btnQuitar: ImageView = view.findViewById(R.id.btnGaleriaQuitar)
        val tvError: TextView = view.findViewById(R.id.tvGaleriaItemError)
    }
}
