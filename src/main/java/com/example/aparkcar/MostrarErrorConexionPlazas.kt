/*
 * Network-failure path for loading plazas: it stops the spinner, shows the empty-map message, logs
 * the exception message and warns the user with a toast.
 */
package com.example.aparkcar

import android.util.Log
import android.view.View
import android.widget.Toast

/** Maneja errores de red al cargar las plazas. */
fun mostrarErrorConexionPlazas(activity: MainActivity, e: Exception) {
    activity.pbMapLoading.visibility = View.GONE
    activity.tvMapEmpty.visibility = View.VISIBLE
    Log.e("MAPA", "Error de conexión: ${e.message}")
    Toast.makeText(activity, "Error de conexión con el servidor", Toast.LENGTH_SHORT).show()
}
