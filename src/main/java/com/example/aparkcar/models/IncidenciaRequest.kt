package com.example.aparkcar.models

/**
 * Request para crear una incidencia.
 */
data class IncidenciaRequest(
    val reservaId: Long,
    val tipo: String,
    val descripcion: String
)
