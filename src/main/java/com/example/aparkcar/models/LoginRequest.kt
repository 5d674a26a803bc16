package com.example.aparkcar.models

/**
 * Request para el endpoint de login
 */
data class LoginRequest(
    val email: String,
    val password: String,
    val rememberMe: Boolean = false
)
