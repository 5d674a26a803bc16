/*
 * Lists the signed-in user's bookings. On creation it reads the stored user id, fetches that
 * user's bookings through RetrofitClient inside lifecycleScope, and binds them to a
 * ReservasAdapter. The first callback of that adapter opens a dialog showing a QR ticket built
 * from the booking. The adapter is created only for a non-empty list, so on a missing id, an empty
 * list, an API error or an exception the RecyclerView is left with no adapter.
 */
package com.example.aparkcar

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.Reserva
import kotlinx.coroutines.launch

class MisReservasActivity : AppCompatActivity() {
    private lateinit var rv: RecyclerView
    /**
     * Assigned only after a non-empty response; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ReservasAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_reservas)

        rv = findViewById(R.id.rvMisReservas)
        rv.layoutManager = LinearLayoutManager(this)

        cargarDatosDesdeAPI()

    }

    private fun cargarDatosDesdeAPI() {
        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // 1. Obtenemos el ID del usuario de SharedPreferences
                val sharedPref = getSharedPreferences("AppConfig", MODE_PRIVATE)
                val idUsuario = sharedPref.getLong("USER_ID", -1L)

                Log.d("DEBUG_RESERVAS", "Solicitando reservas para el ID de Usuario: $idUsuario")

                // -1 is the default given to getLong, so it means no id was ever stored; the user
                // gets no message in that case.
                if (idUsuario == -1L) {
                    Log.w("DEBUG_RESERVAS", "ID de usuario no encontrado")
                    return@launch
                }

                // 2. Llamada a Retrofit
                val response = RetrofitClient.instance.obtenerReservasUsuario(idUsuario)

                if (response.isSuccessful) {
                    // A successful response with a null body is treated as an empty list.
                    val misReservas = response.body() ?: emptyList()

                    Log.d("DEBUG_RESERVAS", "Recibidas ${misReservas.size} reservas")

                    if (misReservas.isEmpty()) {
                        Toast.makeText(this@MisReservasActivity, "No tienes reservas registradas", Toast.LENGTH_SHORT).show()
                    } else {
                        // 3. Configuramos el Adapter
                        adapter = ReservasAdapter(misReservas, false, { reserva ->
                            mostrarTicketDesdeHistorial(reserva)
                        }, { })
                        rv.adapter = adapter
                        Log.d("DEBUG_RESERVAS", "Adapter vinculado con éxito")
                    }
                } else {
                    // Non-successful HTTP codes are only logged; nothing is shown to the user.
                    Log.e("DEBUG_RESERVAS", "Error API: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("DEBUG_RESERVAS", "EXCEPCIÓN: ${e.message}")
                // Other failures, such as network errors, show a user-facing text chosen by
                // UiErrorMessages.
                Toast.makeText(this@MisReservasActivity, UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Función para mostrar el ticket desde el historial
    private fun mostrarTicketDesdeHistorial(reserva: Reserva) {
        val dialogoTicket = android.app.AlertDialog.Builder(this).create()
        // With a null parent the root layout params of the ticket view are dropped; the dialog
        // supplies its own container.
        val vistaTicket = layoutInflater.inflate(R.layout.view_ticket_reserva, null)

        // Generar QR con los datos del historial
        val qr = generarCodigoQR("RESERVA_ID: ${reserva.id} | PLAZA: ${reserva.plazaId}")

        vistaTicket.findViewById<android.widget.ImageView>(R.id.ivTicketQr).setImageBitmap(qr)
        vistaTicket.findViewById<TextView>(R.id.tvTicketDireccion).text = "Plaza #${reserva.plazaId}"
        // Formatear el precio
        val precioTexto = String.format("%.2f", reserva.costeTotal)
        vistaTicket.findViewById<TextView>(R.id.tvTicketPrecio).text = "Total: ${precioTexto}€"

        dialogoTicket.setView(vistaTicket)
        dialogoTicket.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "CERRAR")
        { dialog, _ -> dialog.dismiss() }
        dialogoTicket.show()
    }

    private fun generarCodigoQR(texto: String): android.graphics.Bitmap? {
        return try {
            val matrix = com.google.zxing.MultiFormatWriter().encode(
                texto,
                com.google.zxing.BarcodeFormat.QR_CODE,
                500,
                500
            )
            // The bitmap size matches the 500×500 matrix so each matrix cell maps to one pixel;
            // true cells are drawn black.
            val bitmap = android.graphics.Bitmap.createBitmap(500, 500, android.graphics.Bitmap.Config.RGB_565)
            for (x in 0 until 500) {
                for (y in 0 until 500) {
                    bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
                }
            }
            bitmap
        } catch (e: Exception) {
            Log.e("QR_ERROR", "Error generando QR: ${e.message}")
            // Null is returned instead of throwing, so the ticket still opens without a QR code.
            null
        }
    }
}
