/*
 * Holds a reservation linking a conductorId to a plazaId, with total cost, status, and optional
 * payment and refund fields.
 */
package com.example.aparkcar.models

/**
 * Only conductorId, plazaId and costeTotal are required; estado defaults to CONFIRMED.
 */
data class Reserva(
    val id: Long? = null,
    val conductorId: Long,
    val plazaId: Long,
    val fechaInicio: String? = null,
    val fechaFin: String? = null,
    val costeTotal: Double,
    val estado: String? = "CONFIRMED",

    val pagoEstado: String? = null,
    val pagoReferencia: String? = null,
    val pagoFecha: String? = null,

    val reembolsoEstado: String? = null,
    val reembolsoReferencia: String? = null,
    val reembolsoFecha: String? = null
)
