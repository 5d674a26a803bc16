/*
 * Shows the screen for a user blocked by a sanction: it reads a JSON error payload from the
 * launching intent, displays its message, reason and latest appeal, and lets the user send an
 * appeal or refresh the sanction status. onCreate fills the views from the extras and wires three
 * buttons. The send path validates the form, calls enviarApelacionSancion, and then either swaps
 * the form for a confirmation card or re-enables the button and shows an error toast. The refresh
 * path reads the email from etEmail, queries consultarEstadoSancion, and either redraws the same
 * views or returns to AuthActivity. Both network calls run in lifecycleScope and restore their
 * button label when they finish.
 */
package com.example.aparkcar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.aparkcar.models.ApelacionSancionRequest
import com.example.aparkcar.models.SanctionErrorResponse
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

class SancionBloqueadaActivity : AppCompatActivity() {

    /**
     * Intent extra keys that launchers of this screen must use; both extras are optional.
     */
    companion object {
        /**
         * Holds the raw JSON string parsed into SanctionErrorResponse; if it is missing or cannot
         * be parsed, every field falls back to its default text or hidden state.
         */
        const val EXTRA_JSON = "extra_sancion_json"
        const val EXTRA_APPEAL_EMAIL = "extra_sancion_appeal_email"
    }

    private val gson = Gson()

    /**
     * Assigned in onCreate before the refresh button is wired, so actualizarEstadoSancion always
     * finds it initialised.
     */
    private lateinit var etEmail: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sancion_bloqueada)

        val rawJson = intent.getStringExtra(EXTRA_JSON).orEmpty()
        val emailExtra = intent.getStringExtra(EXTRA_APPEAL_EMAIL).orEmpty()

        // runCatching keeps a malformed payload from crashing the screen; any parse failure leaves
        // payload null.
        val payload = runCatching {
            gson.fromJson(rawJson, SanctionErrorResponse::class.java)
        }.getOrNull()

        // A blank message counts as missing, so the fallback string is shown instead of an empty
        // summary.
        findViewById<TextView>(R.id.tvSancionResumen).text = payload?.message?.takeIf { it.isNotBlank() }
            ?: getString(R.string.sancion_body_fallback)

        val motivo = payload?.motivo?.trim().orEmpty()
        val tvMotivo = findViewById<TextView>(R.id.tvSancionMotivo)
        // The reason line is hidden entirely rather than shown as an empty label.
        if (motivo.isNotEmpty()) {
            tvMotivo.text = getString(R.string.sancion_motivo_format, motivo)
            tvMotivo.visibility = View.VISIBLE
        } else {
            tvMotivo.visibility = View.GONE
        }

        mostrarUltimaApelacionSiHay(payload)

        val tilEmail = findViewById<TextInputLayout>(R.id.tilEmailApelacion)
        etEmail = findViewById(R.id.etEmailApelacion)
        val tilDescripcion = findViewById<TextInputLayout>(R.id.tilDescripcionApelacion)
        val etDescripcion = findViewById<TextInputEditText>(R.id.etDescripcionApelacion)
        val btnEnviar = findViewById<MaterialButton>(R.id.btnEnviarApelacion)
        val btnActualizarEstado = findViewById<MaterialButton>(R.id.btnActualizarEstado)

        if (emailExtra.isNotBlank()) {
            etEmail.setText(emailExtra)
        }

        btnActualizarEstado.setOnClickListener {
            actualizarEstadoSancion(btnActualizarEstado)
        }

        btnEnviar.setOnClickListener {
            // Clears the errors left by the previous attempt, so only the current failures are
            // shown.
            tilEmail.error = null
            tilDescripcion.error = null

            val email = etEmail.text?.toString()?.trim().orEmpty()
            val descripcion = etDescripcion.text?.toString()?.trim().orEmpty()

            // Both checks always run, so both fields can show errors together. For example, "a@b"
            // with description "short" (5 characters, under 10) fails only the description check.
            var ok = true
            if (email.isBlank() || '@' !in email) {
                tilEmail.error = getString(R.string.sancion_appeal_email_invalid)
                ok = false
            }
            if (descripcion.length < 10) {
                tilDescripcion.error = getString(R.string.sancion_appeal_description_too_short)
                ok = false
            }
            if (!ok) return@setOnClickListener

            // Disabling the button blocks duplicate submissions while the request is in flight.
            btnEnviar.isEnabled = false
            btnEnviar.setText(R.string.sancion_appeal_sending)

            lifecycleScope.launch {
                // Exceptions become a failed result, so a null response below means the call
                // threw, while a non-null response may still be an HTTP error.
                val result = runCatching {
                    RetrofitClient.getInstance().enviarApelacionSancion(
                        ApelacionSancionRequest(
                            email.lowercase(),
                            descripcion,
                        )
                    )
                }

                val response = result.getOrNull()
                // Success needs HTTP 2xx and a body with ok == true. A 2xx reply with ok false
                // falls through to the error branch, where errorBody is null and the generic
                // message is shown.
                if (response != null && response.isSuccessful && response.body()?.ok == true) {
                    mostrarApelacionEnviada(response.body()?.mensaje)
                    // The button stays disabled here because the form is hidden on success.
                    return@launch
                }

                btnEnviar.isEnabled = true
                btnEnviar.setText(R.string.sancion_appeal_send)

                when {
                    // The exception's own message is shown when it has one.
                    response == null -> {
                        val msg = result.exceptionOrNull()?.message
                            ?: getString(R.string.sancion_appeal_error_generic)
                        Toast.makeText(
                            this@SancionBloqueadaActivity,
                            msg,
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                    else -> {
                        // The error body stream can be read only once, so it is read into a string
                        // here.
                        val errRaw = response.errorBody()?.string().orEmpty()
                        val msg = extraerMensajeError(errRaw) ?: getString(R.string.sancion_appeal_error_generic)
                        Toast.makeText(this@SancionBloqueadaActivity, msg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        findViewById<MaterialButton>(R.id.btnVolverLogin).setOnClickListener {
            startActivity(Intent(this, AuthActivity::class.java).apply {
                // Clearing the task removes this blocked screen from the back stack.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }
    }

    /**
     * Hides the card when the payload has no state, reply or date. Otherwise it joins whatever
     * parts exist with blank lines; for example, state "pendiente" alone yields a single line with
     * the translated label.
     */
    private fun mostrarUltimaApelacionSiHay(payload: SanctionErrorResponse?) {
        val card = findViewById<View>(R.id.cardUltimaApelacion)
        val tv = findViewById<TextView>(R.id.tvUltimaApelacionDetalle)

        val createdMs = payload?.apelacionCreadaEpochMs
        val estado = payload?.apelacionEstado?.trim().orEmpty()
        val respuesta = payload?.apelacionRespuesta?.trim().orEmpty()

        if (estado.isEmpty() && respuesta.isEmpty() && createdMs == null) {
            card.visibility = View.GONE
            return
        }

        val partes = mutableListOf<String>()
        if (estado.isNotEmpty()) {
            partes.add(getString(R.string.sancion_apel_estado_format, etiquetaEstadoApelacion(estado)))
        }
        val fecha = formatEpochMs(createdMs)
        if (fecha.isNotEmpty()) {
            partes.add(getString(R.string.sancion_apel_enviada_format, fecha))
        }
        if (respuesta.isNotEmpty()) {
            partes.add(getString(R.string.sancion_apel_respuesta_format, respuesta))
        }
        tv.text = partes.joinToString("\n\n")
        card.visibility = View.VISIBLE
    }

    /**
     * Matching ignores case; an unknown state is shown exactly as received.
     */
    private fun etiquetaEstadoApelacion(raw: String): String =
        when (raw.uppercase()) {
            "PENDIENTE" -> getString(R.string.sancion_apel_estado_pendiente)
            "REVISADA" -> getString(R.string.sancion_apel_estado_revisada)
            "RECHAZADA" -> getString(R.string.sancion_apel_estado_rechazada)
            else -> raw
        }

    /**
     * A null timestamp returns "", and the caller then skips the date line. The output uses a
     * fixed Spanish locale and the Europe/Madrid zone whatever the device settings are.
     */
    private fun formatEpochMs(ms: Long?): String {
        val safe = ms ?: return ""
        return try {
            val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "ES"))
            fmt.timeZone = TimeZone.getTimeZone("Europe/Madrid")
            fmt.format(Date(safe))
        } catch (_: Exception) {
            ""
        }
    }

    private fun actualizarEstadoSancion(btn: MaterialButton) {
        // Lowercased in the same way as the appeal request, so both calls send the same form of
        // the address.
        val email = etEmail.text?.toString()?.trim().orEmpty().lowercase()
        if (email.isBlank() || '@' !in email) {
            Toast.makeText(this, R.string.sancion_apel_email_para_actualizar, Toast.LENGTH_SHORT).show()
            return
        }
        btn.isEnabled = false
        btn.setText(R.string.sancion_apel_refreshing)
        lifecycleScope.launch {
            val response = runCatching {
                RetrofitClient.getInstance().consultarEstadoSancion(email)
            }.getOrNull()

            // The button is restored before branching, whatever the outcome.
            btn.isEnabled = true
            btn.setText(R.string.sancion_apel_refresh)

            val body = response?.body()
            when {
                response != null && response.isSuccessful -> {
                    // A non-blank code other than "OK" means the block still applies, so the views
                    // are redrawn with the same rules as onCreate. A null body, a blank code or
                    // "OK" is treated as the sanction being lifted.
                    if (body != null && body.code != "OK" && !body.code.isNullOrBlank()) {
                        findViewById<TextView>(R.id.tvSancionResumen).text =
                            body.message?.takeIf { it.isNotBlank() }
                                ?: getString(R.string.sancion_body_fallback)
                        val motivo = body.motivo?.trim().orEmpty()
                        val tvMotivo = findViewById<TextView>(R.id.tvSancionMotivo)
                        if (motivo.isNotEmpty()) {
                            tvMotivo.text = getString(R.string.sancion_motivo_format, motivo)
                            tvMotivo.visibility = View.VISIBLE
                        } else {
                            tvMotivo.visibility = View.GONE
                        }
                        mostrarUltimaApelacionSiHay(body)
                    } else {
                        Toast.makeText(
                            this@SancionBloqueadaActivity,
                            R.string.sancion_apel_levantada,
                            Toast.LENGTH_LONG,
                        ).show()
                        startActivity(
                            Intent(this@SancionBloqueadaActivity, AuthActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                        )
                        finish()
                    }
                }
                else -> {
                    // Reached on an exception or a non-2xx reply; the screen is left unchanged.
                    Toast.makeText(
                        this@SancionBloqueadaActivity,
                        R.string.sancion_apel_refresh_error,
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
        }
    }

    /**
     * Replaces the form with the confirmation card; a blank server message falls back to the
     * default text.
     */
    private fun mostrarApelacionEnviada(mensaje: String?) {
        findViewById<View>(R.id.apelacionForm).visibility = View.GONE
        findViewById<View>(R.id.apelacionEnviadaCard).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvApelacionEnviada).text = mensaje?.takeIf { it.isNotBlank() }
            ?: getString(R.string.sancion_appeal_success_default)
    }

    /**
     * Expects a JSON object with a string "error" field. Non-object input, a missing or non-string
     * field, or a blank value all return null, and the caller then uses the generic message.
     */
    private fun extraerMensajeError(raw: String): String? =
        runCatching {
            gson.fromJson(raw, Map::class.java)
                ?.get("error") as? String
        }.getOrNull()?.takeIf { it.isNotBlank() }
}
