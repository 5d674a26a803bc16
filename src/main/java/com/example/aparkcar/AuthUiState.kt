/*
 * Sealed states of an auth flow. Sanctioned carries the server's sanction payload plus an optional
 * appeal email, and Error carries a displayable message.
 */
package com.example.aparkcar

import com.example.aparkcar.models.AuthResponse
import com.example.aparkcar.models.SanctionErrorResponse

sealed class AuthUiState {
    data object Idle : AuthUiState()
    data object Loading : AuthUiState()
    data class LoginSuccess(val auth: AuthResponse) : AuthUiState()
    data object RegisterSuccess : AuthUiState()
    data class Sanctioned(val sanction: SanctionErrorResponse, val appealEmail: String?) : AuthUiState()
    data class Error(val message: String) : AuthUiState()
}
