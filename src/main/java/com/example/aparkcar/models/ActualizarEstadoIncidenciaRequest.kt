package com.example.aparkcar.models

/**
 * Request para mover una incidencia a IN_REVIEW o RESOLVED.
 */
data class ActualizarEstadoIncidenciaRequest(
    val estado: String
)
