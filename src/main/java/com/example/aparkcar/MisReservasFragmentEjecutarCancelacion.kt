/*
 * Asks the server to cancel one reservation; on success it shows a confirmation Toast and calls
 * cargarDatos, otherwise it shows a UiErrorMessages Toast.
 */
package com.example.aparkcar

import android.widget.Toast

internal suspend fun MisReservasFragment.ejecutarCancelacionRemota(reservaId: Long) {
        try {
            val response = RetrofitClient.instance.cancelarReserva(reservaId)
            // Only the status code is checked here; the response body is never read.
            if (response.isSuccessful) {
                Toast.makeText(requireContext(), "Reserva cancelada", Toast.LENGTH_SHORT).show()
                cargarDatos()
            } else {
                Toast.makeText(requireContext(), UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        }
    }
