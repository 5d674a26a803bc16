package com.example.aparkcar.models

/**
 * Request para renovar la sesion con el refresh token.
 */
data class RefreshTokenRequest(
    val refreshToken: String
)
