package com.example.aparkcar.models

/**
 * Token de mensajeria push que se registra en el servidor.
 */
data class FcmTokenBody(
    val token: String
)
