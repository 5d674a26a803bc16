package com.example.aparkcar.models

/**
 * Modelo de Favorito
 */
data class Favorito(
    val id: Long? = null,
    val usuarioId: Long,
    val plazaId: Long
)
