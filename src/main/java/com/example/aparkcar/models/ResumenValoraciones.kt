package com.example.aparkcar.models

/**
 * Resumen de valoraciones de una plaza o de un propietario: media null cuando no hay ninguna.
 */
data class ResumenValoraciones(
    val media: Double? = null,
    val total: Long = 0
)
