/*
 * Shows the login screen unless the saved preferences and the session manager's tokens describe a
 * usable session, in which case it jumps straight to the main screen. Submitting the form checks
 * that both fields are non-empty, then asks the view model to log in. A coroutine collects the
 * view model's UI state and reacts to it: success stores remember-me, tokens and user data,
 * schedules the push token upload and opens the main screen. A sanction opens the blocked screen
 * with the sanction as JSON, and an error shows a toast; both then ask the view model to clear its
 * state.
 */
package com.example.aparkcar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    /**
     * The factory builds the view model around a new AuthRepository.
     */
    private val viewModel: AuthViewModel by viewModels {
        AuthViewModelFactory(AuthRepository())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // ---------- Validar sesión guardada ----------
        val prefs = getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val isLoggedIn = prefs.getBoolean("isLoggedIn", false)
        val savedUserId = prefs.getLong("USER_ID", -1L)
        val noToken = SessionManager.getAccessToken().isNullOrBlank()
        val noRefresh = SessionManager.getRefreshToken().isNullOrBlank()

        // Either token is enough: with isLoggedIn true, id 42, a blank access token and a stored
        // refresh token, this branch still opens the main screen.
        if (isLoggedIn && savedUserId > 0 && (!noToken || !noRefresh)) {
            // Sesión válida → saltar directamente al Main
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // Returning skips wiring the form on an activity that is already finishing.
            return
        } else if (isLoggedIn && savedUserId <= 0) {
            // Sesión corrupta → limpiar y quedarse en el Login
            SessionManager.clearAuthState()
        } else if (isLoggedIn && savedUserId > 0 && noToken && noRefresh) {
            // Hay id pero ningún token: forzar re-login.
            SessionManager.clearAuthState()
        }

        val tilEmail = findViewById<TextInputLayout>(R.id.tilEmail)
        val etEmail = findViewById<TextInputEditText>(R.id.etEmailLogin)
        val tilPassword = findViewById<TextInputLayout>(R.id.tilPassword)
        val etPassword = findViewById<TextInputEditText>(R.id.etPasswordLogin)
        val cbRemember = findViewById<MaterialCheckBox>(R.id.cbRememberSession)
        val btnSubmit = findViewById<AppCompatButton>(R.id.btnSubmitLogin)

        // The checkbox starts from the stored remember-me choice.
        cbRemember.isChecked = SessionManager.isRememberMeEnabled()

        btnSubmit.setOnClickListener {
            tilEmail.error = null
            tilPassword.error = null
            val email = etEmail.text.toString().trim()
            // The password is trimmed too, so leading and trailing spaces never reach login.
            val password = etPassword.text.toString().trim()

            var hasError = false

            if (email.isEmpty()) {
                tilEmail.error = "Introduce tu correo"
                hasError = true
            }

            if (password.isEmpty()) {
                tilPassword.error = "Introduce tu contraseña"
                hasError = true
            }

            // Both fields are checked before returning, so both errors can show at once.
            if (hasError) return@setOnClickListener

            viewModel.login(
                email = email,
                password = password,
                remember = cbRemember.isChecked
            )
        }

        // This collector lives as long as lifecycleScope, so states are handled even while the
        // activity is stopped.
        lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                when (state) {
                    is AuthUiState.LoginSuccess -> {
                        val auth = state.auth
                        val user = auth.usuario

                        // The checkbox is read when success arrives, not when the form was
                        // submitted.
                        SessionManager.setRememberMe(cbRemember.isChecked)
                        SessionManager.saveTokens(auth.accessToken, auth.refreshToken)
                        SessionManager.saveUserSession(
                            userId = user.id ?: -1L,
                            email = user.email,
                            name = user.nombre,
                            profileUrl = user.fotoPerfilUrl
                        )

                        Toast.makeText(
                            this@LoginActivity,
                            "Bienvenido, ${user.nombre}",
                            Toast.LENGTH_SHORT
                        ).show()

                        PushTokenRegistrar.scheduleUpload(this@LoginActivity)

                        startActivity(
                            Intent(this@LoginActivity, MainActivity::class.java)
                        )
                        finish()
                    }

                    is AuthUiState.Sanctioned -> {
                        val gson = Gson()
                        val intent = Intent(this@LoginActivity, SancionBloqueadaActivity::class.java).apply {
                            // The sanction crosses to the blocked screen as a Gson JSON string,
                            // and the appeal email is added only when present.
                            putExtra(SancionBloqueadaActivity.EXTRA_JSON, gson.toJson(state.sanction))
                            state.appealEmail?.let { putExtra(SancionBloqueadaActivity.EXTRA_APPEAL_EMAIL, it) }
                        }
                        startActivity(intent)
                        finish()
                        viewModel.clearState()
                    }

                    is AuthUiState.Error -> {
                        Toast.makeText(
                            this@LoginActivity,
                            state.message,
                            Toast.LENGTH_LONG
                        ).show()

                        viewModel.clearState()
                    }

                    else -> Unit
                }
            }
        }

    }
}
