/*
 * Sets a plaza's state by id. On success it closes the dialog and reloads the owner's plazas.
 */
package com.example.aparkcar

import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog

internal suspend fun PerfilFragment.ejecutarAccionCambiarEstado(
        id: Long,
        estado: String,
        dialog: BottomSheetDialog,
    ) {
        val response = RetrofitClient.instance.actualizarEstado(id, estado)
        if (response.isSuccessful) {
            // The toast depends on the state sent: "PAUSADA" reads as hidden, and any other value
            // reads as visible.
            val msg = if (estado == "PAUSADA") "Plaza ocultada" else "Plaza visible"
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            cargarPlazasPropietario()
        }
}
