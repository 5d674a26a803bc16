/*
 * Creates an incidence for a reservation on the server; a successful response with a body is
 * stored in incidenciasByReservaId before filtrarReservas and a confirmation Toast, and failures
 * or exceptions show a UiErrorMessages Toast.
 */
package com.example.aparkcar

import android.widget.Toast
import com.example.aparkcar.models.IncidenciaRequest

internal suspend fun MisReservasFragment.enviarIncidenciaRemota(reservaId: Long, tipo: String, descripcion: String) {
        try {
            val request = IncidenciaRequest(reservaId, tipo, descripcion)
            val response = RetrofitClient.instance.crearIncidencia(request)
            if (response.isSuccessful && response.body() != null) {
                // Keyed by the reservaId argument, so a later incidence for the same reservation
                // replaces the earlier entry.
                incidenciasByReservaId = incidenciasByReservaId + (reservaId to response.body()!!)
                filtrarReservas()
                Toast.makeText(requireContext(), "Incidencia enviada", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        }
    }
