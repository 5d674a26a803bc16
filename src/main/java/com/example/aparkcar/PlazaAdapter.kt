/*
 * Shows a fixed list of PlazaGaraje items as rows in a RecyclerView, each with address, hourly
 * price, size, photo, a status chip and a manage button. onCreateViewHolder inflates the item
 * layout, and ViewHolder keeps the row's child views. onBindViewHolder then fills those views from
 * the item at the given position. The chip's text and colours come from estadoValidacion combined
 * with activo. The button hands the bound item to the onGestionarClick callback.
 */
package com.example.aparkcar

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.aparkcar.models.PlazaGaraje
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import java.util.Locale

class PlazaAdapter(
    private val plazas: List<PlazaGaraje>,
    private val onGestionarClick: (PlazaGaraje) -> Unit
) : RecyclerView.Adapter<PlazaAdapter.ViewHolder>() {

    /**
     * Looks up each child view once per inflated row, so later binds of recycled rows reuse these
     * references instead of searching the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val foto: ImageView = view.findViewById(R.id.ivPlazaFoto)
        val direccion: TextView = view.findViewById(R.id.tvDireccion)
        val precio: TextView = view.findViewById(R.id.tvPrecio)
        val dimensiones: TextView = view.findViewById(R.id.tvDimensionesLabel)
        val chipEstado: Chip = view.findViewById(R.id.chipEstadoPlaza)
        val btnGestionar: MaterialButton = view.findViewById(R.id.btnGestionar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_plaza_perfil, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plaza = plazas[position]
        val ctx = holder.itemView.context
        val fotoUrl = AppConfig.uploadsUrl(plaza.fotoUrl)

        // A null or blank address falls back to the generic section title string.
        holder.direccion.text = plaza.direccion?.takeIf { it.isNotBlank() }
            ?: ctx.getString(R.string.perfil_plaza_section_title)

        // The Spanish locale uses a decimal comma, so a precioHora of 3.5 shows as "3,50 €/h".
        holder.precio.text = String.format(Locale("es", "ES"), "%.2f €/h", plaza.precioHora)

        // A null or blank value gives "Espacio: estándar". Otherwise the text is prefixed, so
        // "2x5m" becomes "Espacio: 2x5m".
        holder.dimensiones.text = plaza.dimensiones
            ?.takeIf { it.isNotBlank() }
            ?.let { "Espacio: $it" }
            ?: "Espacio: estándar"

        // The placeholder shows while loading and the error drawable shows if the load fails.
        // thumbnail(0.2f) first shows a copy at a fifth of the size.
        Glide.with(ctx)
            .load(fotoUrl)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .thumbnail(0.2f)
            .placeholder(R.drawable.bg_perfil_hero)
            .error(android.R.drawable.ic_menu_gallery)
            .into(holder.foto)

        // Trims and upper-cases the status without locale rules, so " approved " becomes
        // "APPROVED". A null status becomes "", which matches no branch until else.
        val estado = plaza.estadoValidacion?.trim()?.uppercase(Locale.ROOT).orEmpty()
        val estadoAprobado = estado == "APPROVED" || estado == "APROBADA"
        // Both flags need an approved status and differ only on activo, so at most one of them is
        // true.
        val publicada = estadoAprobado && plaza.activo
        val pausada = estadoAprobado && !plaza.activo

        // Branches are checked in order and the first match wins. "RECHAZADA" contains "RECH" and
        // shows as denied. An unknown or empty status shows as processing.
        val (chipTexto, chipFondo, chipColorTexto) = when {
            publicada -> Triple(
                ctx.getString(R.string.chip_estado_publicada_activa),
                R.color.aparkcar_success_bg,
                R.color.aparkcar_success_text
            )
            pausada -> Triple(
                ctx.getString(R.string.chip_estado_publicada_pausada),
                R.color.aparkcar_warning_bg,
                R.color.aparkcar_warning_text
            )
            estado.contains("REJECT") || estado.contains("RECH") -> Triple(
                ctx.getString(R.string.chip_estado_denegada),
                R.color.aparkcar_surface_alt,
                android.R.color.holo_red_dark
            )
            estado == "MANUAL_REVIEW" -> Triple(
                ctx.getString(R.string.chip_estado_revision),
                R.color.aparkcar_warning_bg,
                R.color.aparkcar_warning_text
            )
            else -> Triple(
                ctx.getString(R.string.chip_estado_procesando),
                R.color.aparkcar_surface_alt,
                R.color.aparkcar_text_muted
            )
        }

        holder.chipEstado.text = chipTexto
        holder.chipEstado.chipBackgroundColor =
            ColorStateList.valueOf(ContextCompat.getColor(ctx, chipFondo))
        holder.chipEstado.setTextColor(ContextCompat.getColor(ctx, chipColorTexto))
        // Turning off checking and clicking makes the chip a plain label, so taps neither toggle
        // it nor trigger anything.
        holder.chipEstado.isCheckable = false
        holder.chipEstado.isClickable = false

        holder.btnGestionar.text = ctx.getString(R.string.perfil_plaza_gestionar)
        holder.btnGestionar.contentDescription = ctx.getString(R.string.perfil_plaza_gestionar)

        // The lambda captures the plaza bound at this moment. The listener is replaced each time
        // the row is bound again.
        holder.btnGestionar.setOnClickListener {
            // Briefly disable the button to avoid double taps
            holder.btnGestionar.isEnabled = false
            // Re-enables the button 650 ms later through the button's own message queue.
            holder.btnGestionar.postDelayed(
                { holder.btnGestionar.isEnabled = true },
                650L
            )
            onGestionarClick(plaza)
        }
    }

    override fun getItemCount(): Int = plazas.size
}
