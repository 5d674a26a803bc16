/*
 * Welcome screen that inflates its view binding and wires two buttons, one opening LoginActivity
 * and the other RegisterActivity. Neither tap finishes this activity, so Back returns here.
 */
package com.example.aparkcar

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.aparkcar.databinding.ActivityAuthBinding

/**
 * Pantalla de bienvenida: lleva al login o al registro.
 */
class AuthActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnLogin.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        binding.btnGoToRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }
}
