/*
 * Sends a new state for one incidence to the server; on a successful response with a body it
 * stores the server's incidence, calls filtrarReservas and shows a Toast, while an error status or
 * thrown exception shows a UiErrorMessages Toast instead.
 */
package com.example.aparkcar

import android.widget.Toast
import com.example.aparkcar.models.ActualizarEstadoIncidenciaRequest
import com.example.aparkcar.models.Incidencia

internal suspend fun MisReservasFragment.actualizarEstadoIncidenciaRemoto(incidenciaId: Long, nuevoEstado: String, incidencia: Incidencia) {
        try {
            val response = RetrofitClient.instance.actualizarEstadoIncidencia(incidenciaId, ActualizarEstadoIncidenciaRequest(nuevoEstado))
            if (response.isSuccessful && response.body() != null) {
                // The key is the passed incidence's reservaId, not incidenciaId, so the returned
                // copy replaces that reservation's entry in a newly built map.
                incidenciasByReservaId = incidenciasByReservaId + (incidencia.reservaId to response.body()!!)
                filtrarReservas()
                Toast.makeText(requireContext(), "Incidencia actualizada", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        }
    }
