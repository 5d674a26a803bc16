/*
 * Holds a reduced user record with a required id and nullable nombre and email.
 */
package com.example.aparkcar.models

import com.google.gson.annotations.SerializedName

data class UsuarioLite(
    val id: Long,
    val nombre: String? = null,
    val email: String? = null,
    @SerializedName("fotoPerfilUrl")
    val fotoPerfilUrl: String? = null
)
