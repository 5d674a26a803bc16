/*
 * Binds location suggestions to the list. Picking one finds the address whose street name, or
 * admin area when the street is null, equals the suggestion's name. It then zooms there, fills the
 * search box and hides the list.
 */
package com.example.aparkcar

import android.location.Address
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

/** Muestra u oculta las sugerencias de búsqueda y mueve la cámara al elegir una. */
fun mostrarSugerenciasBusqueda(
    suggestions: List<LocationSuggestion>,
    rvSuggestions: RecyclerView,
    addresses: List<Address>?,
    activity: MainActivity,
    etSearch: EditText
) {
    if (suggestions.isNotEmpty()) {
        rvSuggestions.visibility = View.VISIBLE
        rvSuggestions.adapter = SearchSuggestionAdapter(suggestions) { selected ->
            val selectedAddress = addresses?.find {
                (it.thoroughfare ?: it.adminArea) == selected.name
            }
            // A suggestion with no matching address does nothing and leaves the list open.
            if (selectedAddress != null) {
                val latLng = LatLng(selectedAddress.latitude, selectedAddress.longitude)
                // El mapa puede no estar listo todavía
                val map = try {
                    // Reading the map before it is initialized throws, so the catch yields null
                    // and the camera move is skipped.
                    activity.mMap
                } catch (e: UninitializedPropertyAccessException) {
                    null
                }
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                etSearch.setText(selected.name)
                rvSuggestions.visibility = View.GONE
            }
        }
    } else {
        rvSuggestions.visibility = View.GONE
    }
}
