/*
 * Carries an error response with code, message, motivo, an epoch-millisecond end time and appeal
 * fields; permanente defaults to false.
 */
package com.example.aparkcar.models

data class SanctionErrorResponse(
    val code: String? = null,
    val message: String? = null,
    val motivo: String? = null,
    val hastaEpochMs: Long? = null,
    val permanente: Boolean = false,
    val apelacionEstado: String? = null,
    val apelacionRespuesta: String? = null,
    val apelacionCreadaEpochMs: Long? = null
)
