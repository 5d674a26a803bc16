package com.example.aparkcar

import android.widget.TextView

import com.example.aparkcar.models.PlazaGaraje

/** Carga valoraciones y muestra la valoración media de la plaza seleccionada. */
suspend fun mostrarValoracionPlaza(plaza: PlazaGaraje, activity: MainActivity, tvValoracion: TextView) {
    // Calculo la media real desde las valoraciones; si falla, uso los datos de la plaza
    try {
        val valRes = RetrofitClient.instance.listarValoracionesPlaza(plaza.id)
        if (valRes.isSuccessful) {
            val list = valRes.body() ?: emptyList()
            // No reviews gives a null average and a count of 0.
            if (list.isEmpty()) {
                activity.applyRatingBadge(tvValoracion, null, 0)
            } else {
                // Example: ratings 4, 5 and 3 average to 4.0.
                val avg = list.map { it.puntuacion }.average()
                activity.applyRatingBadge(tvValoracion, avg, list.size)
            }
            return
        }
    } catch (e: Exception) { }
    // Reached on a non-success response or any exception; falls back to the figures stored on the
    // plaza.
    activity.applyRatingBadge(tvValoracion, plaza.valoracionMedia, plaza.valoracionesTotal.toInt())
}
