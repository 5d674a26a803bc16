package com.example.aparkcar

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.example.aparkcar.models.PlazaGaraje

/**
 * Carga galería de fotos y configura el carrusel según el número de imágenes.
 */
suspend fun cargarCarruselFotosPlaza(
    plaza: PlazaGaraje,
    urls: MutableList<String>,
    viewPager: ViewPager2,
    dots: LinearLayout,
    tvContador: TextView,
    ivFoto: ImageView,
    activity: MainActivity
) {
    // Si hay más de una imagen en galería, uso el carrusel
    try {
        // Gallery URLs are appended after any entries the caller already put in the list.
        val galRes = RetrofitClient.instance.listarFotosGaleria(plaza.id)
        if (galRes.isSuccessful) {
            for (f in galRes.body() ?: emptyList()) {
                urls.add(AppConfig.uploadsUrl(f.fotoUrl))
            }
        }
    } catch (e: Exception) {
        Log.w("CARRUSEL", "Error cargando galeria: ${e.message}")
    }

    // Zero or one URL keeps the plain ImageView, including when the gallery load failed and the
    // list held at most one entry.
    if (urls.size <= 1) {
        // Si hay una sola imagen, la muestro normal
        viewPager.visibility = View.GONE
        dots.visibility = View.GONE
        tvContador.visibility = View.GONE
        ivFoto.visibility = View.VISIBLE
        return
    }

    ivFoto.visibility = View.GONE
    viewPager.visibility = View.VISIBLE
    viewPager.adapter = CarruselFotosAdapter(urls)
    activity.renderDotsCarrusel(dots, urls.size, 0)
    tvContador.visibility = View.VISIBLE
    tvContador.text = activity.getString(R.string.carrusel_contador_format, 1, urls.size)

    // Each call registers another callback on this ViewPager2.
    viewPager.registerOnPageChangeCallback(
        CarruselPageChangeCallback(activity, dots, urls, tvContador)
    )
}
