package com.example.aparkcar.models

/**
 * Modelo de una valoracion de una reserva.
 */
data class Valoracion(
    val id: Long? = null,
    val reservaId: Long,
    val plazaId: Long? = null,
    val autorId: Long? = null,
    val puntuacion: Int,
    val comentario: String? = null,
    val fecha: String? = null
)
