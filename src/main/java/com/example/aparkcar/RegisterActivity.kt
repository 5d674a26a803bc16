/*
 * Collects a name, email and password for a new account, checks locally that none is blank, and
 * passes them to the AuthViewModel's register call. The result comes back later through uiState,
 * which onCreate collects. RegisterSuccess shows a confirmation toast, opens LoginActivity and
 * closes this screen. Error shows the message and then clears the state.
 */
package com.example.aparkcar

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aparkcar.databinding.ActivityRegisterBinding
import kotlinx.coroutines.launch

/**
 * Registro de usuario: nombre, correo y contraseña. Al crearse la cuenta vuelve al login.
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding

    /**
     * The view model is created lazily through the factory with a new AuthRepository, and the
     * viewModels delegate keeps the same instance across configuration changes.
     */
    private val viewModel: AuthViewModel by viewModels {
        AuthViewModelFactory(AuthRepository())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The back button and the go-to-login link both just finish this activity rather than
        // start a new one.
        binding.btnBack.setOnClickListener { finish() }
        binding.tvGoToLogin.setOnClickListener { finish() }

        binding.btnRegistrar.setOnClickListener {
            // Earlier errors are cleared first, so a field fixed since the last attempt no longer
            // shows its message.
            binding.tilNombre.error = null
            binding.tilEmail.error = null
            binding.tilPassword.error = null
            val nombre = binding.etNombre.text.toString().trim()
            val email = binding.etEmail.text.toString().trim()
            // The password is trimmed like the other fields, so leading or trailing spaces typed
            // into it are not sent.
            val password = binding.etPassword.text.toString().trim()

            var hasError = false

            if (nombre.isEmpty()) {
                binding.tilNombre.error = "Introduce tu nombre"
                hasError = true
            }

            if (email.isEmpty()) {
                binding.tilEmail.error = "Introduce tu correo"
                hasError = true
            }

            if (password.isEmpty()) {
                binding.tilPassword.error = "Introduce tu contraseña"
                hasError = true
            }

            // Se comprueban los tres campos antes de salir, para mostrar todos los errores.
            if (hasError) return@setOnClickListener

            // Validation passed; the outcome does not come back from this call but arrives later
            // as a uiState value.
            viewModel.register(nombre, email, password)
        }

        // The collector runs in lifecycleScope, so it stops when the activity is destroyed; any
        // state other than success or error falls to the else branch and is ignored.
        lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                when (state) {
                    is AuthUiState.RegisterSuccess -> {
                        Toast.makeText(
                            this@RegisterActivity,
                            "Cuenta creada. Ya puedes iniciar sesión",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Login is opened with a new intent and this screen finishes, so backing
                        // out of login does not return to the filled-in form.
                        startActivity(Intent(this@RegisterActivity, LoginActivity::class.java))
                        finish()
                    }

                    is AuthUiState.Error -> {
                        Toast.makeText(
                            this@RegisterActivity,
                            state.message,
                            Toast.LENGTH_LONG
                        ).show()
                        // Se limpia para no repetir el mismo error.
                        viewModel.clearState()
                    }

                    else -> Unit
                }
            }
        }
    }
}
