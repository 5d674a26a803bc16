/*
 * Holds a user record; nombre and email are required, and rol defaults to CONDUCTOR.
 */
package com.example.aparkcar.models

data class Usuario(
    val id: Long? = null,
    val nombre: String,
    val email: String,
    val password: String? = null,
    val rol: String? = "CONDUCTOR",
    val fotoPerfilUrl: String? = null
)
