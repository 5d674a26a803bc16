/*
 * Turns a plaza-list response into map state. It hides the loading spinner first. A failed or
 * bodiless response shows the empty message and a toast. Otherwise it stores the list, loads
 * favourites and draws the markers.
 */
package com.example.aparkcar

import android.view.View
import android.widget.Toast

import com.example.aparkcar.models.PlazaGaraje

import retrofit2.Response

/** Guarda las plazas y las pinta en el mapa si la respuesta es correcta. */
suspend fun aplicarPlazasRecibidas(activity: MainActivity, response: Response<List<PlazaGaraje>>) {
    activity.pbMapLoading.visibility = View.GONE
    if (!response.isSuccessful || response.body() == null) {
        activity.tvMapEmpty.visibility = View.VISIBLE
        Toast.makeText(activity, "No se pudieron cargar las plazas", Toast.LENGTH_SHORT).show()
        return
    }
    activity.allPlazas = response.body() ?: emptyList()
    activity.cargarFavoritosDesdeBackend()
    // A successful but empty list stops here, before drawing.
    if (activity.allPlazas.isEmpty()) {
        activity.tvMapEmpty.visibility = View.VISIBLE
        return
    }
    activity.renderPlazasOnMap()
}
