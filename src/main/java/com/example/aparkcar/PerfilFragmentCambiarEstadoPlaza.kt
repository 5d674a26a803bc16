/*
 * Switches a plaza's publication state on the server and mirrors the change locally. The model's
 * estado is updated, the pause button's label is flipped, and the owner's list is reloaded.
 * Exceptions from the call are logged and shown.
 */
package com.example.aparkcar

import android.util.Log
import android.widget.Button
import android.widget.Toast
import com.example.aparkcar.models.PlazaGaraje

internal suspend fun PerfilFragment.cambiarEstadoPlaza(
        plaza: PlazaGaraje,
        nuevoEstado: String,
        btnPausar: Button,
    ) {
        try {
            val response = RetrofitClient.instance.actualizarEstado(plaza.id, nuevoEstado)
            if (response.isSuccessful) {
                // The local model is changed only after the server accepts the new state.
                plaza.estado = nuevoEstado
                Toast.makeText(
                    context,
                    getString(R.string.gestion_plaza_anuncio_actualizado),
                    Toast.LENGTH_SHORT,
                ).show()
                // For example, "PAUSADA" makes the button offer to resume, and any other string
                // makes it offer to pause.
                btnPausar.text =
                    if (nuevoEstado == "PAUSADA") {
                        getString(R.string.gestion_plaza_btn_reanudar)
                    } else {
                        getString(R.string.gestion_plaza_btn_pausar)
                    }
                cargarPlazasPropietario()
            }
        } catch (e: Exception) {
            // The plaza state and the button label stay unchanged, and the user is told why.
            Log.e("DEPURAR", "Error: ${e.message}")
            // The button's context is never null, unlike the fragment's nullable context.
            Toast.makeText(btnPausar.context, UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        }
}
