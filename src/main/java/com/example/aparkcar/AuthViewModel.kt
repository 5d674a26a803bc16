package com.example.aparkcar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Estado de las pantallas de login y registro. Los mensajes de error son los del servidor
 * (AuthRepository) o, si falla la conexión, los de UiErrorMessages.
 */
class AuthViewModel(private val repository: AuthRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun login(email: String, password: String, remember: Boolean) {
        _uiState.value = AuthUiState.Loading
        viewModelScope.launch {
            repository.login(email, password, remember)
                .onSuccess { _uiState.value = AuthUiState.LoginSuccess(it) }
                .onFailure { e ->
                    _uiState.value = if (e is SanctionBlockedException) {
                        AuthUiState.Sanctioned(e.sanction, email)
                    } else {
                        AuthUiState.Error(mensajeDeError(e))
                    }
                }
        }
    }

    fun register(nombre: String, email: String, password: String) {
        _uiState.value = AuthUiState.Loading
        viewModelScope.launch {
            repository.register(nombre, email, password)
                .onSuccess { _uiState.value = AuthUiState.RegisterSuccess }
                .onFailure { _uiState.value = AuthUiState.Error(mensajeDeError(it)) }
        }
    }

    fun clearState() {
        _uiState.value = AuthUiState.Idle
    }

    // AuthRepository falla con IllegalStateException (error()) cuando el servidor responde con
    // un mensaje; cualquier otra excepción es de red o de formato.
    private fun mensajeDeError(e: Throwable): String =
        if (e is IllegalStateException && !e.message.isNullOrBlank()) e.message!!
        else UiErrorMessages.fromException(e)
}

class AuthViewModelFactory(private val repository: AuthRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(repository) as T
}
