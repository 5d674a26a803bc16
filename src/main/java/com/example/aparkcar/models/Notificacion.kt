/*
 * Holds one notification for a user, with optional links to a plaza, a reservation, an amount and
 * an address.
 */
package com.example.aparkcar.models

data class Notificacion(
    val id: Long? = null,
    val usuarioId: Long,
    val categoria: String? = null,
    val mensaje: String,
    val titulo: String? = null,
    val plazaId: Long? = null,
    val reservaId: Long? = null,
    val importe: Double? = null,
    val direccion: String? = null,
    val leida: Int = 0,
    val fecha: String
)
