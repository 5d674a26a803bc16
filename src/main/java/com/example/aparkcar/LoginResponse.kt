/*
 * Holds a login result as a success flag and a message.
 */
package com.example.aparkcar

data class LoginResponse(
    val success: Boolean,
    val message: String
)
