package com.example.aparkcar

import com.example.aparkcar.models.PlazaGaraje

import com.google.android.material.button.MaterialButton

/** Cambia el estado de favorito y actualiza el botón y el mapa. */
suspend fun alternarFavoritoPlaza(activity: MainActivity, plaza: PlazaGaraje, btnFavorito: MaterialButton) {
    activity.toggleFavorite(plaza.id)
    // The label uses the state read back after toggling.
    val nowFav = activity.isFavorite(plaza.id)
    btnFavorito.text = if (nowFav) "Quitar de favoritos" else "Anadir a favoritos"
    activity.renderPlazasOnMap()
}
