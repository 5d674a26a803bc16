/*
 * Authentication reply with access and refresh tokens and the user; no field is nullable.
 */
package com.example.aparkcar.models

data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
    val usuario: Usuario
)
