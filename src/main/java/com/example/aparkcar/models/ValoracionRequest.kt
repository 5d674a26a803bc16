package com.example.aparkcar.models

/**
 * Request para valorar una reserva terminada (puntuacion 1..5).
 */
data class ValoracionRequest(
    val reservaId: Long,
    val puntuacion: Int,
    val comentario: String? = null
)
