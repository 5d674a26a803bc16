/*
 * Shows the signed-in user's notifications in a vertical list. The stored user id is read from
 * preferences, the notifications are fetched in a coroutine tied to the activity's lifecycle, and
 * the result is handed to the adapter in notice mode with no click action. A failed response
 * leaves the list without an adapter, and exceptions are only logged.
 */
package com.example.aparkcar

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

class NotificacionesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificaciones)

        val rv = findViewById<RecyclerView>(R.id.rvNotificaciones)
        rv.layoutManager = LinearLayoutManager(this)

        // Sacamos el ID del usuario
        val prefs = getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        // -1L is the fallback when no id is stored, and that value is still sent in the request.
        val userId = prefs.getLong("USER_ID", -1L)

        lifecycleScope.launch {
            try {
                val response = RetrofitClient.instance.obtenerNotificaciones(userId, null)

                if (response.isSuccessful) {
                    // A null body is treated as an empty list.
                    val lista = response.body() ?: emptyList()
                    
                    // The toast does not stop the flow: the adapter is still set below with the
                    // empty list.
                    if (lista.isEmpty()) {
                        Toast.makeText(this@NotificacionesActivity, "No tienes avisos nuevos", Toast.LENGTH_SHORT).show()
                    }

                    // false: sin importe, se muestra el aviso en esta vista
                    rv.adapter = NotificacionesAdapter(lista, false) { notificacion ->
                        // Sin acción al hacer clic en una notificación
                    }
                }
            } catch (e: Exception) {
                // Network and parsing failures land here, and nothing is shown to the user.
                Log.e("API_ERROR", "Error al cargar notificaciones", e)
            }
        }
    }
}
