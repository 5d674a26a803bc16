/*
 * Sends a rating for a reservation; a successful status records the id in reservasValoradasIds and
 * calls filtrarReservas, and any failure shows a UiErrorMessages Toast.
 */
package com.example.aparkcar

import android.widget.Toast
import com.example.aparkcar.models.ValoracionRequest

internal suspend fun MisReservasFragment.enviarValoracionRemota(reservaId: Long, puntuacion: Int, comentario: String) {
        try {
            // coerceIn clamps the score to 1..5, e.g. 0 is sent as 1 and 7 as 5.
            val request = ValoracionRequest(reservaId, puntuacion.coerceIn(1, 5), comentario)
            val response = RetrofitClient.instance.crearValoracion(request)
            if (response.isSuccessful) {
                // The id is recorded only after a successful status, so a failed send leaves the
                // reservation unrated.
                reservasValoradasIds = reservasValoradasIds + reservaId
                filtrarReservas()
                Toast.makeText(requireContext(), "Valoracion enviada. Gracias", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        }
    }
