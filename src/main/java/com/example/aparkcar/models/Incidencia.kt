package com.example.aparkcar.models

/**
 * Modelo para una incidencia reportada desde una reserva.
 */
data class Incidencia(
    val id: Long? = null,
    val reservaId: Long,
    val plazaId: Long,
    val reportadorId: Long,
    val destinatarioId: Long,
    val tipo: String,
    val descripcion: String,
    val estado: String,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
)
