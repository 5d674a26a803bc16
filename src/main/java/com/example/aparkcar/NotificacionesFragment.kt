/*
 * Shows a list of notifications for one category, income or notices, chosen by the Bundle argument
 * that newInstance sets. onCreateView sets the titles and wires the views with an empty adapter.
 * onResume loads the list and starts an 18-second silent polling loop, which onPause cancels.
 * cargarNotificaciones reads the user id from shared preferences, calls the API, totals amounts
 * for income lists and swaps in a new adapter. Tapping an item opens a dialog whose buttons either
 * fetch a parking spot and open its detail screen or go to the reservations screen.
 */
package com.example.aparkcar

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.Notificacion
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NotificacionesFragment : Fragment() {
    private lateinit var rv: RecyclerView
    private lateinit var pbNotificaciones: View
    private lateinit var lytEmptyStateNotif: View
    private lateinit var lytNotifSkeleton: View
    private lateinit var btnEmptyNotifAction: View
    private lateinit var adapter: NotificacionesAdapter
    /**
     * Kept so startSkeleton can cancel a running pulse before starting another, and so a finished
     * non-silent load can stop it.
     */
    private var skeletonAnimator: ObjectAnimator? = null
    /**
     * Polling job: set in onResume and cleared in onPause.
     */
    private var notifPoll: Job? = null

    companion object {
        private const val ARG_CATEGORIA = "categoria"
        const val CATEGORIA_AVISOS = "AVISOS"
        const val CATEGORIA_INGRESOS = "INGRESO"

        /**
         * The category string is stored unchanged and later sent as-is to the API.
         */
        fun newInstance(categoriaApi: String) = NotificacionesFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORIA, categoriaApi) }
        }
    }

    /**
     * If the arguments or the key are missing, this falls back to CATEGORIA_INGRESOS, so a
     * fragment built without newInstance shows income.
     */
    private val categoriaApi: String
        get() = arguments?.getString(ARG_CATEGORIA) ?: CATEGORIA_INGRESOS

    /**
     * Exact match only: any other value, such as "AVISOS", gives the notices layout.
     */
    private val esListaIngresos: Boolean
        get() = categoriaApi == CATEGORIA_INGRESOS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notificaciones, container, false)
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbarNotificaciones)
        toolbar.title = if (esListaIngresos) "Ingresos" else "Avisos"
        toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }

        view.findViewById<View>(R.id.cardKpiIngresos).visibility =
            if (esListaIngresos) View.VISIBLE else View.GONE

        val tvTitulo = view.findViewById<TextView>(R.id.tvNotificacionesTituloHero)
        val tvSub = view.findViewById<TextView>(R.id.tvNotificacionesSubtituloHero)
        val tvHistorial = view.findViewById<TextView>(R.id.tvHistorialLabel)
        if (esListaIngresos) {
            tvTitulo.text = getString(R.string.notif_hero_ingresos_title)
            tvSub.text = getString(R.string.notif_hero_ingresos_sub)
            tvHistorial.text = getString(R.string.notif_hist_ingresos)
        } else {
            tvTitulo.text = getString(R.string.notif_hero_avisos_title)
            tvSub.text = getString(R.string.notif_hero_avisos_sub)
            tvHistorial.text = getString(R.string.notif_hist_avisos)
        }

        rv = view.findViewById(R.id.rvNotificaciones)
        rv.layoutManager = LinearLayoutManager(requireContext())
        pbNotificaciones = view.findViewById(R.id.pbNotificaciones)
        lytEmptyStateNotif = view.findViewById(R.id.lytEmptyStateNotif)
        btnEmptyNotifAction = view.findViewById(R.id.btnEmptyNotifAction)
        lytNotifSkeleton = view.findViewById(R.id.lytNotifSkeleton)

        // Placeholder adapter with an empty list and a no-op click, so the RecyclerView has an
        // adapter before the first load; each successful load replaces it.
        adapter = NotificacionesAdapter(emptyList(), esListaIngresos) { }
        rv.adapter = adapter

        // Added to the back stack, so Back returns to this list.
        btnEmptyNotifAction.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PerfilFragment())
                .addToBackStack(null)
                .commit()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        if (view == null) return
        cargarNotificaciones()
        // Cancels a previous loop so repeated resumes never run two pollers at once.
        notifPoll?.cancel()
        // Silent refresh every 18 seconds while the view is active
        notifPoll = viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                delay(18_000)
                cargarNotificaciones(silent = true)
            }
        }
    }

    override fun onPause() {
        notifPoll?.cancel()
        notifPoll = null
        super.onPause()
    }

    private fun cargarNotificaciones(silent: Boolean = false) {
        val prefs = requireActivity().getSharedPreferences("AppConfig", android.content.Context.MODE_PRIVATE)
        // Falls back to -1 when no id is stored, and that value is still sent to the API.
        val userId = prefs.getLong("USER_ID", -1L)

        lifecycleScope.launch {
            // Silent refreshes leave the spinner, skeleton and empty state untouched, so the
            // screen does not flicker during polling.
            if (!silent) {
                pbNotificaciones.visibility = View.VISIBLE
                lytNotifSkeleton.visibility = View.VISIBLE
                lytEmptyStateNotif.visibility = View.GONE
                startSkeleton()
            }

            try {
                // The inner catch handles request and parsing failures; the outer finally hides
                // the loading UI whether the call succeeds, fails or throws.
                try {
                    Log.d("DEBUG_NOTIF", "Notificaciones categoria=$categoriaApi usuario=$userId")
                    val response = RetrofitClient.instance.obtenerNotificaciones(userId, categoriaApi)
                    if (response.isSuccessful) {
                        // A null body is treated as an empty list, which shows the empty state.
                        val lista = response.body() ?: emptyList()
                        if (esListaIngresos) {
                            // Null amounts count as zero: importes 10.5, null and 4.25 give 14.75,
                            // shown as "14.75€". String.format uses the default locale, so the
                            // decimal separator may be a comma.
                            val total = lista.sumOf { it.importe ?: 0.0 }
                            view?.findViewById<TextView>(R.id.tvTotalIngresos)?.text =
                                String.format("%.2f", total) + "€"
                        }
                        // Builds a new adapter with the fresh list and a click handler that opens
                        // the actions dialog; the earlier adapter is dropped.
                        adapter = NotificacionesAdapter(lista, esListaIngresos) { mostrarAccionesNotificacion(it) }
                        rv.adapter = adapter
                        lytEmptyStateNotif.visibility = if (lista.isEmpty()) View.VISIBLE else View.GONE
                        rv.visibility = if (lista.isEmpty()) View.GONE else View.VISIBLE
                        // The list fades in over 220 ms on every successful load, silent refreshes
                        // included.
                        rv.alpha = 0f
                        rv.animate().alpha(1f).setDuration(220).start()
                    } else {
                        Log.e("DEBUG_NOTIF", "Error API: ${response.code()}")
                        // An HTTP error shows the empty state even on a silent refresh, while the
                        // previous list stays in the RecyclerView.
                        lytEmptyStateNotif.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    Log.e("DEBUG_NOTIF", "Excepción: ${e.message}")
                    // Thrown exceptions show the empty state only on visible loads, so a polling
                    // failure keeps the current list on its own.
                    if (!silent) lytEmptyStateNotif.visibility = View.VISIBLE
                }
            } finally {
                if (!silent) {
                    pbNotificaciones.visibility = View.GONE
                    lytNotifSkeleton.visibility = View.GONE
                    skeletonAnimator?.cancel()
                }
            }
        }
    }

    private fun mostrarAccionesNotificacion(notificacion: Notificacion) {
        // Uppercased and trimmed, so case and surrounding spaces don't matter. A null category
        // becomes an empty string, which matches no keyword.
        val cat = notificacion.categoria?.uppercase()?.trim().orEmpty()
        val accionPrincipal = when {
            // Substring match: "RESERVA_CONFIRMADA" or "nueva incidencia" both get the
            // reservations button.
            cat.contains("RESERVA") || cat.contains("INCIDENCIA") || cat.contains("VALORACION") ->
                "Ir a reservas"
            else -> null
        }

        val builder = AlertDialog.Builder(requireContext())
            .setTitle(notificacion.titulo ?: "Notificacion")
            .setMessage(notificacion.mensaje)
            .setNegativeButton("Cerrar", null)
            .setPositiveButton("Ver detalle") { _, _ -> abrirDetalleDesdeNotificacion(notificacion) }

        // The neutral button is added only for matching categories; other notifications get just
        // Close and View detail.
        if (accionPrincipal != null) {
            builder.setNeutralButton(accionPrincipal) { _, _ ->
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, MisReservasFragment())
                    .addToBackStack(null)
                    .commit()
            }
        }

        builder.show()
    }

    private fun abrirDetalleDesdeNotificacion(notificacion: Notificacion) {
        // When the notification has no plazaId, the View detail button does nothing.
        val plazaId = notificacion.plazaId
        if (plazaId != null) {
            lifecycleScope.launch {
                try {
                    val response = RetrofitClient.instance.obtenerPlazaPorId(plazaId)
                    // Both an HTTP success and a non-null body are required before the detail
                    // screen opens; otherwise a short toast is shown.
                    if (response.isSuccessful && response.body() != null) {
                        val garaje = response.body()!!
                        // Passes the spot's fields as extras under fixed keys, so these key
                        // strings must match what the detail activity reads.
                        val intent = Intent(requireContext(), DetallePlazaActivity::class.java).apply {
                            putExtra("PLAZA_ID", garaje.id)
                            putExtra("DIRECCION", garaje.direccion)
                            putExtra("PRECIO", garaje.precioHora)
                            putExtra("FOTO", garaje.fotoUrl)
                            putExtra("DIMENSIONES", garaje.dimensiones)
                        }
                        startActivity(intent)
                    } else {
                        Toast.makeText(requireContext(), "No se pudo abrir la plaza", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "Error al abrir detalle", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun startSkeleton() {
        // Cancels the old animator first so two pulses never fight over the same alpha.
        skeletonAnimator?.cancel()
        // Alpha pulses between 0.45 and 1 every 700 ms, reversing on each repeat, until cancelled
        // in the load's finally block.
        skeletonAnimator = ObjectAnimator.ofFloat(lytNotifSkeleton, "alpha", 0.45f, 1f).apply {
            duration = 700
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            start()
        }
    }
}
