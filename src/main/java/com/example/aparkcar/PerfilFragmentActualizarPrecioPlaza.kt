/*
 * Sends a new price for a garage plaza to the server. On success it confirms with a toast, closes
 * the sheet and reloads the owner's plazas. On an HTTP error it shows a message built from the
 * response.
 */
package com.example.aparkcar

import android.widget.Toast
import com.example.aparkcar.models.PlazaGaraje
import com.google.android.material.bottomsheet.BottomSheetDialog

internal suspend fun PerfilFragment.actualizarPrecioPlaza(
        plaza: PlazaGaraje,
        nuevoPrecio: Double,
        bottomSheet: BottomSheetDialog,
    ) {
        // The call suspends, so callers must run this inside a coroutine, and any exception it
        // throws passes through to the caller.
        val response = RetrofitClient.instance.actualizarPrecio(plaza.id, nuevoPrecio)
        if (response.isSuccessful) {
            Toast.makeText(
                context,
                getString(R.string.gestion_precio_actualizado),
                Toast.LENGTH_SHORT,
            ).show()
            bottomSheet.dismiss()
            cargarPlazasPropietario()
        } else {
            Toast.makeText(context, UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
        }
}
