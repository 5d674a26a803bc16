/*
 * Waits 300 ms, asks the geocoder for up to five places matching the query, and turns each into a
 * LocationSuggestion. It then hands both the suggestions and the raw results to
 * mostrarSugerenciasBusqueda on the main thread.
 */
package com.example.aparkcar

import android.location.Geocoder
import android.util.Log
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun geocodeSuggestions(
    geocoder: Geocoder,
    query: String,
    rvSuggestions: RecyclerView,
    activity: MainActivity,
    etSearch: EditText
) {
    // Espera breve para no consultar en cada pulsación
    delay(300)
    // A failing lookup is only logged, and no suggestions are shown for this query.
    try {
        val resultados = geocoder.getFromLocationName(query, 5)
        val sugerencias = resultados?.map {
            LocationSuggestion(
                name = it.thoroughfare ?: it.adminArea ?: "Ubicación",
                fullAddress = "${it.thoroughfare ?: ""}, ${it.adminArea ?: ""}"
            )
        } ?: emptyList()
        withContext(Dispatchers.Main) {
            mostrarSugerenciasBusqueda(sugerencias, rvSuggestions, resultados, activity, etSearch)
        }
    } catch (e: Exception) {
        Log.e("GEOCODER", "Error: ${e.message}")
    }
}
