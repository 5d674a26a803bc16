/*
 * Shows the signed-in user's profile: greeting and email, avatar, notification badges, reputation,
 * the user's list of parking spaces, and an admin metrics card. onViewCreated binds the views and
 * handlers, then onResume loads avatar, badges, spaces, ratings and, for the admin email, metrics.
 * onResume also starts a loop that refreshes badges and spaces every 18 s until onPause cancels
 * it. Tapping a space opens a management sheet to delete, pause or resume, or reprice it. Changing
 * the avatar goes from a chooser sheet to camera (after permission) or gallery, then uploads a
 * multipart JPEG and stores the returned path in SessionManager.
 */
package com.example.aparkcar

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.aparkcar.borrarPlaza as borrarPlazaRemota
import com.example.aparkcar.ejecutarAccionBorrar as ejecutarBorradoPlaza
import com.example.aparkcar.ejecutarAccionCambiarEstado as ejecutarCambioEstado
import com.example.aparkcar.models.AnalyticsOverview
import com.example.aparkcar.models.PlazaGaraje
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The lateinit views are bound only in onViewCreated, and every loader writes to them, so onResume
 * checks that three of them are initialized before starting any load.
 */
class PerfilFragment : Fragment() {
    private lateinit var ivProfilePhoto: ImageView
    private lateinit var rvPlazas: RecyclerView
    private lateinit var tvRatingSummary: TextView
    private lateinit var tvBadgeIngresos: TextView
    private lateinit var tvBadgeAvisos: TextView
    private lateinit var tvEmptyMisPlazas: TextView
    /**
     * Handle of the periodic refresh loop. It is cancelled and replaced on every resume and
     * cleared in onPause, so at most one loop runs.
     */
    private var perfilSilentRefresh: Job? = null
    private lateinit var cardAnalyticsAdmin: CardView
    private lateinit var tvAnalyticsStatus: TextView
    private lateinit var tvKpiReservas: TextView
    private lateinit var tvKpiIngresos: TextView
    private lateinit var tvKpiIncidencias: TextView
    private lateinit var tvKpiValoracion: TextView

    private lateinit var tvPerfilSubtitle: TextView
    private lateinit var tvPlazaCount: TextView

    /**
     * Stays -1 until onViewCreated reads it from SessionManager.
     * sincronizarFotoPerfilDesdeServidor and subirFotoPerfil treat any value <= 0 as no session
     * and stop.
     */
    private var idUsuario: Long = -1
    /**
     * Holds the open management sheet. It is set when the sheet is built and cleared by the
     * sheet's dismiss listener.
     */
    private var gestionarSheet: BottomSheetDialog? = null
    /** Evita abrir varios paneles de gestión a la vez. */
    private var gestionarSheetShowing = false
    /**
     * Target of the current camera capture, created together with profileCameraFile in
     * launchProfileCameraCapture. resolverArchivoFotoPerfil compares it with the result URI to
     * reuse the captured file, and subirFotoPerfil clears both once the upload call returns.
     */
    private var profileCameraUri: Uri? = null
    private var profileCameraFile: File? = null

    /**
     * Launchers are registered as property initializers, before the fragment is created, as the
     * Activity Result API requires. Only RESULT_OK from the publishing screen reloads the list, so
     * a cancelled flow leaves it as it is.
     */
    private val publicarPlazaLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                cargarPlazasPropietario()
            }
        }
    /**
     * GetContent delivers null when the user backs out. A picked image is shown at once, before
     * the upload, so the avatar changes on screen even if the upload then fails.
     */
    private val pickProfileImage =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null) return@registerForActivityResult
            Glide.with(this).load(uri).centerCrop().into(ivProfilePhoto)
            subirFotoPerfil(uri)
        }

    /**
     * TakePicture writes into the URI given at launch and reports only a boolean, so the URI is
     * read back from profileCameraUri. The callback returns early if that field is null.
     */
    private val takeProfilePicture =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                val uri = profileCameraUri ?: return@registerForActivityResult
                Glide.with(this).load(uri).centerCrop().into(ivProfilePhoto)
                subirFotoPerfil(uri)
            }
        }

    /**
     * When permission is granted, capture starts straight away, so the user does not have to tap
     * the camera button again.
     */
    private val requestProfileCameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchProfileCameraCapture()
            } else {
                Toast.makeText(requireContext(), R.string.camara_permiso_denegado, Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_perfil, container, false)
    }

    /**
     * Binds views, wires navigation and buttons, and fills the greeting from SessionManager. All
     * network loading is left to onResume, which runs after this.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inicialización de IDs con Nombres Estandarizados
        idUsuario = SessionManager.getUserId()
        val userName = SessionManager.getUserName() ?: "Usuario"
        val userEmail = SessionManager.getUserEmail() ?: ""

        val tvNombreUsuario = view.findViewById<TextView>(R.id.tvNombreUsuario)
        tvPerfilSubtitle = view.findViewById(R.id.tvPerfilSubtitle)
        tvPlazaCount = view.findViewById(R.id.tvPlazaCount)
        // Shows a count of 0 until the first load of spaces replaces it.
        tvPlazaCount.text = getString(R.string.perfil_plaza_count_format, 0)
        tvRatingSummary = view.findViewById(R.id.tvRatingSummary)
        val btnPublicar = view.findViewById<MaterialButton>(R.id.btnPublicarPlaza)
        val btnCerrarSesion = view.findViewById<TextView>(R.id.btnCerrarSesion)
        ivProfilePhoto = view.findViewById(R.id.ivProfilePhoto)
        tvBadgeIngresos = view.findViewById(R.id.tvBadgeIngresos)
        tvBadgeAvisos = view.findViewById(R.id.tvBadgeAvisos)
        rvPlazas = view.findViewById(R.id.rvMisPlazas)
        tvEmptyMisPlazas = view.findViewById(R.id.tvEmptyMisPlazas)
        cardAnalyticsAdmin = view.findViewById(R.id.cardAnalyticsAdmin)
        tvAnalyticsStatus = view.findViewById(R.id.tvAnalyticsStatus)
        tvKpiReservas = view.findViewById(R.id.tvKpiReservas)
        tvKpiIngresos = view.findViewById(R.id.tvKpiIngresos)
        tvKpiIncidencias = view.findViewById(R.id.tvKpiIncidencias)
        tvKpiValoracion = view.findViewById(R.id.tvKpiValoracion)

        // 1. ACCIONES DE NOTIFICACIONES
        val btnIngresos = view.findViewById<CardView?>(R.id.cardIngresos)
        val btnAvisos = view.findViewById<CardView?>(R.id.cardAvisos)

        // Both cards are looked up as nullable and wired through ?., so a layout without them does
        // not crash. Each card replaces the host container with NotificacionesFragment for one
        // category and adds the transaction to the back stack, so Back returns to this screen.
        btnIngresos?.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, NotificacionesFragment.newInstance(NotificacionesFragment.CATEGORIA_INGRESOS))
                .addToBackStack(null)
                .commit()
        }

        btnAvisos?.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, NotificacionesFragment.newInstance(NotificacionesFragment.CATEGORIA_AVISOS))
                .addToBackStack(null)
                .commit()
        }

        // 2. DATOS USUARIO
        tvNombreUsuario.text = getString(R.string.perfil_saludo, userName)
        val correo = userEmail.trim()
        // The email is trimmed first, so a blank or whitespace-only email such as "  " shows the
        // generic account hint instead.
        tvPerfilSubtitle.text = correo.takeIf { it.isNotEmpty() } ?: getString(R.string.perfil_account_hint)

        ivProfilePhoto.setOnClickListener { mostrarSelectorFotoPerfil() }

        rvPlazas.layoutManager = LinearLayoutManager(context)
        // Gives the list an adapter with a no-op click before any data arrives.
        // cargarPlazasPropietario later swaps in a real one.
        rvPlazas.adapter = PlazaAdapter(emptyList()) { }

        // The metrics card is visible only when the session email matches one fixed administrator
        // email, ignoring case.
        val esAdmin = userEmail.equals("admin@correo.example", ignoreCase = true)
        cardAnalyticsAdmin.visibility = if (esAdmin) View.VISIBLE else View.GONE

        // 4. ACCIONES DE BOTONES
        btnPublicar.setOnClickListener {
            // Lanza la actividad de registro de plaza
            publicarPlazaLauncher.launch(Intent(activity, RegistrarPlazaActivity::class.java))
        }

        btnCerrarSesion.setOnClickListener {
            // Auth state is cleared before AuthActivity starts. CLEAR_TASK with NEW_TASK drops the
            // whole task, so Back cannot return here, and finish() ends the current activity.
            SessionManager.clearAuthState()
            val intent = Intent(requireContext(), AuthActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            requireActivity().finish()
        }
    }

    /**
     * Recarga los datos del perfil cada vez que la pestaña vuelve a primer plano
     * y programa un refresco silencioso periódico de avisos y plazas.
     */
    override fun onResume() {
        super.onResume()
        // Returns when the view was never bound, because every loader below writes to these
        // lateinit views.
        if (!::ivProfilePhoto.isInitialized || !::tvRatingSummary.isInitialized || !::tvPlazaCount.isInitialized) return
        cargarAvatarDesdeSesion()
        sincronizarFotoPerfilDesdeServidor()
        cargarBadgeNotificaciones()
        cargarPlazasPropietario()
        cargarResumenValoraciones(tvRatingSummary)
        // This admin check reads the email from the "AppConfig" preferences key USER_EMAIL, not
        // from SessionManager. A missing value becomes "", so metrics are not loaded.
        val prefs = requireActivity().getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val myEmail = prefs.getString("USER_EMAIL", "") ?: ""
        if (myEmail.equals("admin@correo.example", ignoreCase = true)) {
            cargarAnalyticsAdmin()
        }
        // The old loop is cancelled before a new one starts, so repeated resumes do not stack
        // loops. The new loop runs in the view's lifecycle scope. Its first tick comes after 18 s
        // because the calls above already cover the start, and each tick starts new coroutines
        // without waiting for the previous ones.
        perfilSilentRefresh?.cancel()
        perfilSilentRefresh = viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                delay(18_000L)
                cargarBadgeNotificaciones()
                cargarPlazasPropietario()
            }
        }
    }

    override fun onPause() {
        perfilSilentRefresh?.cancel()
        perfilSilentRefresh = null
        super.onPause()
    }

    /**
     * Loads the avatar path cached in the session, turned into a full URL by AppConfig.uploadsUrl.
     * With no path the gallery icon is shown, and the same icon stands in while loading and on
     * error.
     */
    private fun cargarAvatarDesdeSesion() {
        val path = SessionManager.getUserProfileUrl()
        if (path.isNullOrBlank()) {
            ivProfilePhoto.setImageResource(android.R.drawable.ic_menu_gallery)
            return
        }
        Glide.with(this)
            .load(AppConfig.uploadsUrl(path))
            .centerCrop()
            .placeholder(android.R.drawable.ic_menu_gallery)
            .error(android.R.drawable.ic_menu_gallery)
            .into(ivProfilePhoto)
    }

    /** Actualiza la ruta de la foto de perfil con la que devuelve el servidor. */
    private fun sincronizarFotoPerfilDesdeServidor() {
        // Without a valid id nothing is requested. The returned photo value is saved to the
        // session even when it is null or blank, but the image is reloaded only for a non-blank
        // path. Any exception leaves the current avatar unchanged.
        if (idUsuario <= 0) return
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = RetrofitClient.instance.obtenerUsuario(idUsuario)
                if (!resp.isSuccessful) return@launch
                val lite = resp.body()
                val url = lite?.fotoPerfilUrl
                SessionManager.saveUserProfileUrl(url) // solo actualizamos la ruta de foto
                if (!url.isNullOrBlank() && ::ivProfilePhoto.isInitialized) {
                    Glide.with(this@PerfilFragment)
                        .load(AppConfig.uploadsUrl(url))
                        .centerCrop()
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .into(ivProfilePhoto)
                }
            } catch (_: Exception) {
                // Si falla, se mantiene el avatar de la sesión
            }
        }
    }

    /**
     * A missing body or a total of 0 shows "Sin valoraciones aun". For example, media 4.26 with
     * total 12 prints "Reputacion: 4.3★ (12 valoraciones)"; the decimal separator follows the
     * default locale, so Spanish gives "4,3". A non-successful response leaves the previous text.
     */
    private fun cargarResumenValoraciones(tvRatingSummary: TextView) {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.instance.resumenValoracionesUsuario(idUsuario)
                if (response.isSuccessful) {
                    val resumen = response.body()
                    val total = resumen?.total ?: 0L
                    val media = resumen?.media ?: 0.0
                    tvRatingSummary.text = if (total > 0L) {
                        "Reputacion: %.1f★ (%d valoraciones)".format(Locale.getDefault(), media, total)
                    } else {
                        "Sin valoraciones aun"
                    }
                }
            } catch (_: Exception) {
                tvRatingSummary.text = "Sin valoraciones aun"
            }
        }
    }

    /**
     * The loading status is set before the request. A null body counts as a failure, just like an
     * error code or an exception.
     */
    private fun cargarAnalyticsAdmin() {
        lifecycleScope.launch {
            tvAnalyticsStatus.text = "Cargando metricas..."
            try {
                val response = RetrofitClient.instance.obtenerAnalyticsOverview()
                if (!response.isSuccessful || response.body() == null) {
                    tvAnalyticsStatus.text = "No se pudieron cargar metricas"
                    return@launch
                }
                val data = response.body()!!
                bindAnalytics(data)
                tvAnalyticsStatus.text = "Actualizado correctamente"
            } catch (_: Exception) {
                tvAnalyticsStatus.text = "No se pudieron cargar metricas"
            }
        }
    }

    /**
     * Figures are formatted with the Spanish locale and no grouping, so 1234.5 prints "1234,50€".
     * The "%%" prints a literal percent sign after ratioCancelacion, so 12.5 shows as "12,50%
     * cancel.".
     */
    private fun bindAnalytics(data: AnalyticsOverview) {
        tvKpiReservas.text = "${data.reservasTotal} total · ${data.reservasUltimos30Dias} en 30d"
        tvKpiIngresos.text = "%.2f€ total · %.2f€ en 30d".format(
            Locale("es", "ES"),
            data.ingresosSimuladosTotales,
            data.ingresosSimuladosUltimos30Dias
        )
        tvKpiIncidencias.text =
            "Abiertas ${data.incidenciasAbiertas} · Rev ${data.incidenciasEnRevision} · Res ${data.incidenciasResueltas}"
        tvKpiValoracion.text =
            "%.2f★ media · %.2f%% cancel.".format(
                Locale("es", "ES"),
                data.valoracionMediaGlobal,
                data.ratioCancelacion
            )
    }

    /**
     * Reloads the user's spaces and updates the count, the list and the empty message. An error
     * code or an exception resets the count to 0, shows the empty message and a toast from
     * UiErrorMessages. Because the silent refresh calls this too, a failure repeats the toast on
     * each tick.
     */
    fun cargarPlazasPropietario() {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.instance.obtenerMisPlazasPropietario()
                if (response.isSuccessful) {
                    val misPlazas = response.body() ?: emptyList()
                    tvPlazaCount.text = getString(R.string.perfil_plaza_count_format, misPlazas.size)
                    // A fresh adapter is built on every load, including each silent refresh. It is
                    // swapped in over the rows already shown, so the list keeps its place.
                    val primeraCarga = rvPlazas.adapter == null
                    rvPlazas.swapAdapter(PlazaAdapter(misPlazas) { plaza ->
                        mostrarMenuGestion(plaza)
                    }, false)
                    // Exactly one of the empty message and the list is visible at a time.
                    val vacio = misPlazas.isEmpty()
                    tvEmptyMisPlazas.visibility = if (vacio) View.VISIBLE else View.GONE
                    rvPlazas.visibility = if (vacio) View.GONE else View.VISIBLE
                    // The fade-in runs only on the first load, and only when there are rows to show.
                    if (!vacio && primeraCarga) {
                        rvPlazas.alpha = 0f
                        rvPlazas.animate().alpha(1f).setDuration(220).start()
                    }
                } else {
                    tvPlazaCount.text = getString(R.string.perfil_plaza_count_format, 0)
                    tvEmptyMisPlazas.visibility = View.VISIBLE
                    rvPlazas.visibility = View.GONE
                    Toast.makeText(requireContext(), UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("PERFIL", "Error cargando plazas: ${e.message}")
                tvPlazaCount.text = getString(R.string.perfil_plaza_count_format, 0)
                tvEmptyMisPlazas.visibility = View.VISIBLE
                rvPlazas.visibility = View.GONE
                Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds a fresh management sheet for one space each time it opens. The texts, chip, notes and
     * button visibility all come from estadoValidacion, activo and motivoRechazo. The actions run
     * in coroutines on the view lifecycle and receive the sheet so they can close it.
     */
    private fun mostrarMenuGestion(plaza: PlazaGaraje) {
        if (gestionarSheetShowing) return
        gestionarSheetShowing = true
        val dialog = BottomSheetDialog(requireContext()).also { gestionarSheet = it }
        // Resetting the flag on dismiss is what lets the next tap open a sheet. Without it, no
        // further sheet could ever open.
        dialog.setOnDismissListener {
            gestionarSheetShowing = false
            gestionarSheet = null
        }
        val bottomSheetView = layoutInflater.inflate(R.layout.layout_gestion_plaza, null)
        dialog.setContentView(bottomSheetView)

        // Once shown, the sheet is forced to 92% of the screen height, so a 2400 px screen gives
        // 2208 px. With fitToContents off, collapsed skipped and peek equal to that height, it
        // opens fully expanded. If the sheet view is not found, the default sizing stays.
        dialog.setOnShowListener { di ->
            val bottomDialog = di as BottomSheetDialog
            val sheet = bottomDialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            ) ?: return@setOnShowListener
            val altoPx = (resources.displayMetrics.heightPixels * 0.92f).toInt()
            sheet.layoutParams = sheet.layoutParams.apply {
                height = altoPx
            }
            BottomSheetBehavior.from(sheet).apply {
                isFitToContents = false
                skipCollapsed = true
                peekHeight = altoPx
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        val titulo = bottomSheetView.findViewById<TextView>(R.id.tvTituloGestion)
        val tvDireccion = bottomSheetView.findViewById<TextView>(R.id.tvGestionPlazaDireccion)
        val cardModeracion = bottomSheetView.findViewById<View>(R.id.cardNotaModeracion)
        val tvModeracion = bottomSheetView.findViewById<TextView>(R.id.tvMotivoIA)
        val chipEstado = bottomSheetView.findViewById<Chip>(R.id.chipEstadoPlaza)

        val btnEditar = bottomSheetView.findViewById<Button>(R.id.btnEditarPrecio)
        val btnPausar = bottomSheetView.findViewById<Button>(R.id.btnPausarPlaza)
        val btnEliminar = bottomSheetView.findViewById<Button>(R.id.btnEliminarPlaza)

        titulo.text = getString(R.string.gestion_plaza_title)
        val dir = plaza.direccion?.trim().orEmpty()
        tvDireccion.text = if (dir.isEmpty()) "—" else dir

        // The status is trimmed and uppercased, so " approved " counts as approved, and both the
        // English and the Spanish spellings are accepted. A space counts as paused only when it is
        // approved and not activo.
        val estatusRaw = plaza.estadoValidacion?.trim()?.uppercase().orEmpty()
        val yaAprobada = estatusRaw == "APPROVED" || estatusRaw == "APROBADA"
        val estaPausada = !plaza.activo && yaAprobada
        // The first matching branch wins. A non-blank, non-approved status such as "REJECTED"
        // shows the review text with that raw value, while an empty status falls through to the
        // generic review text.
        chipEstado.text = when {
            !yaAprobada && estatusRaw.isNotBlank() ->
                getString(R.string.gestion_plaza_estado_revision, estatusRaw)
            estaPausada -> getString(R.string.gestion_plaza_estado_publicada_pausada)
            yaAprobada -> getString(R.string.gestion_plaza_estado_publicada)
            else -> getString(R.string.gestion_plaza_estado_en_revision)
        }
        // Substrings are tested first, so any status containing REJECT or RECH gets the rejection
        // colour ahead of the paused and published colours.
        val chipColorInt = when {
            estatusRaw.contains("REJECT") || estatusRaw.contains("RECH") ->
                Color.parseColor("#B91C1C")
            estaPausada -> Color.parseColor("#B45309")
            yaAprobada -> Color.parseColor("#166534")
            else -> Color.parseColor("#334155")
        }
        chipEstado.chipBackgroundColor = ColorStateList.valueOf(chipColorInt)
        chipEstado.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        // Collects up to two moderation notes, the not-approved note and the trimmed rejection
        // reason, separated by a blank line. The card is hidden when there are none.
        val notas = mutableListOf<String>()
        if (!yaAprobada) {
            notas.add(getString(R.string.gestion_plaza_nota_sin_aprobacion))
        }
        val motivoRechazo = plaza.motivoRechazo?.trim()
        if (!motivoRechazo.isNullOrBlank()) {
            notas.add(getString(R.string.gestion_plaza_nota_rechazo_format, motivoRechazo))
        }
        if (notas.isEmpty()) {
            cardModeracion.visibility = View.GONE
        } else {
            cardModeracion.visibility = View.VISIBLE
            tvModeracion.text = notas.joinToString(separator = "\n\n")
        }

        // Edit and pause are offered only for approved spaces. The pause button's label follows
        // activo: inactive shows resume.
        btnEditar.visibility = if (yaAprobada) View.VISIBLE else View.GONE
        btnPausar.visibility = if (yaAprobada) View.VISIBLE else View.GONE
        if (yaAprobada) {
            btnPausar.text = if (!plaza.activo) {
                getString(R.string.gestion_plaza_btn_reanudar)
            } else {
                getString(R.string.gestion_plaza_btn_pausar)
            }
        }

        // Deleting needs confirmation first. It then runs on the view lifecycle scope and passes
        // the sheet to eliminarPlazaDesdeGestion.
        btnEliminar.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.gestion_eliminar_titulo)
                .setMessage(R.string.gestion_eliminar_mensaje)
                .setPositiveButton(R.string.gestion_eliminar_confirmar) { _, _ ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        eliminarPlazaDesdeGestion(plaza, dialog)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        btnPausar.setOnClickListener {
            // Resuming sends "APPROVED" and pausing sends "PAUSADA". The choice follows the label,
            // set from plaza.activo when the sheet opened and by cambiarEstadoPlaza after each change.
            val nuevoEstado =
                if (btnPausar.text.toString() == getString(R.string.gestion_plaza_btn_reanudar)) "APPROVED" else "PAUSADA"
            // The button itself is passed in, so cambiarEstadoPlaza can update the label that the
            // next tap reads.
            viewLifecycleOwner.lifecycleScope.launch {
                cambiarEstadoPlaza(plaza, nuevoEstado, btnPausar)
            }
        }

        btnEditar.setOnClickListener {
            val input = EditText(requireContext()).apply {
                inputType = EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL
                hint = getString(R.string.gestion_precio_hint)
                setText(plaza.precioHora.toString())
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.gestion_precio_titulo)
                .setView(input)
                .setPositiveButton(R.string.gestion_precio_guardar) { _, _ ->
                    val precioNuevo = input.text.toString().toDoubleOrNull() ?: plaza.precioHora
                    viewLifecycleOwner.lifecycleScope.launch {
                        actualizarPrecioPlaza(plaza, precioNuevo, dialog)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        // The sheet is shown only after every view and listener is wired.
        dialog.show()
    }

    /**
     * The two categories are fetched one after the other, each in its own try. If one fails, only
     * its badge is hidden and the other is still fetched. A non-successful response counts as 0.
     */
    private fun cargarBadgeNotificaciones() {
        lifecycleScope.launch {
            try {
                val ingresos = RetrofitClient.instance.obtenerNotificaciones(idUsuario, NotificacionesFragment.CATEGORIA_INGRESOS)
                val cantidadIngresos = if (ingresos.isSuccessful) ingresos.body()?.size ?: 0 else 0
                aplicarBadge(tvBadgeIngresos, cantidadIngresos)
            } catch (_: Exception) {
                tvBadgeIngresos.visibility = View.GONE
            }
            try {
                val avisos = RetrofitClient.instance.obtenerNotificaciones(idUsuario, NotificacionesFragment.CATEGORIA_AVISOS)
                val cantidadAvisos = if (avisos.isSuccessful) avisos.body()?.size ?: 0 else 0
                aplicarBadge(tvBadgeAvisos, cantidadAvisos)
            } catch (_: Exception) {
                tvBadgeAvisos.visibility = View.GONE
            }
        }
    }

    /**
     * The count is always written to the text, but a value of 0 hides the badge.
     */
    private fun aplicarBadge(view: TextView, valor: Int) {
        view.text = valor.toString()
        view.visibility = if (valor > 0) View.VISIBLE else View.GONE
    }

    /**
     * Creates an empty temporary .jpg in cacheDir and exposes it through FileProvider with the
     * authority packageName + ".fileprovider", which must match a provider declared in the
     * manifest. Both the file and its URI are stored before launch so the result path can find
     * them.
     */
    private fun launchProfileCameraCapture() {
        val context = requireContext()
        val file = File.createTempFile("profile_", ".jpg", context.cacheDir).apply {
            profileCameraFile = this
        }
        profileCameraUri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            file
        )
        takeProfilePicture.launch(profileCameraUri!!)
    }

    private fun mostrarSelectorFotoPerfil() {
        val sheet = BottomSheetDialog(requireContext())
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_escoger_imagen, null)
        sheetView.findViewById<TextView>(R.id.tvSubtituloEscogerImagen)
            .text = getString(R.string.imagen_fuente_subtitulo_perfil)
        sheetView.findViewById<MaterialButton>(R.id.btnImagenCamara).setOnClickListener {
            sheet.dismiss()
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                launchProfileCameraCapture()
            } else {
                requestProfileCameraPermission.launch(Manifest.permission.CAMERA)
            }
        }
        sheetView.findViewById<MaterialButton>(R.id.btnImagenGaleria).setOnClickListener {
            sheet.dismiss()
            pickProfileImage.launch("image/*")
        }
        sheet.setContentView(sheetView)
        sheet.show()
    }

    /**
     * The file goes up as a multipart part named "foto", always labelled image/jpeg whatever its
     * source. The camera fields are cleared after any response but not after an exception. On
     * success with a non-blank path, the path is saved to the session and the avatar is reloaded.
     */
    private fun subirFotoPerfil(uri: Uri) {
        if (idUsuario <= 0L) {
            Toast.makeText(requireContext(), R.string.perfil_foto_error_sesion, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                val file = resolverArchivoFotoPerfil(uri)
                if (file == null) {
                    Toast.makeText(requireContext(), R.string.perfil_foto_error_archivo, Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("foto", file.name, body)
                val response = RetrofitClient.instance.subirFotoPerfil(idUsuario, part)
                profileCameraFile = null
                profileCameraUri = null
                if (response.isSuccessful) {
                    val actualizado = response.body()
                    val urlNueva = actualizado?.fotoPerfilUrl
                    if (!urlNueva.isNullOrBlank()) {
                        SessionManager.saveUserProfileUrl(urlNueva) // solo actualizamos la ruta de foto
                        Glide.with(this@PerfilFragment)
                            .load(AppConfig.uploadsUrl(urlNueva))
                            .centerCrop()
                            .into(ivProfilePhoto)
                    }
                    Toast.makeText(requireContext(), R.string.perfil_foto_actualizada, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reuses the captured file only when the URI is the current camera URI and the file exists and
     * is non-empty. Otherwise the content is copied into a new cache file named with the current
     * time.
     */
    private fun resolverArchivoFotoPerfil(uri: Uri): File? {
        val desdeCamara = profileCameraFile?.takeIf {
            profileCameraUri == uri && it.exists() && it.length() > 0
        }
        if (desdeCamara != null) return desdeCamara

        val context = requireContext()
        val file = File(context.cacheDir, "profile_${System.currentTimeMillis()}.jpg")
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            } ?: return null
            // A zero-length copy is treated as no file.
            file.takeIf { it.length() > 0 }
        } catch (_: Exception) {
            // On a failed copy the partial file is deleted before null is returned.
            file.delete()
            null
        }
    }

    /**
     * Each of these three wrappers starts a coroutine on the fragment's lifecycleScope and hands
     * the id and sheet to a package-level function imported under an alias.
     */
    private fun ejecutarAccionBorrar(idPlaza: Long, dialog: BottomSheetDialog) {
        lifecycleScope.launch { ejecutarBorradoPlaza(idPlaza, dialog) }
    }

    /**
     * Forwards the new state string unchanged, together with the sheet.
     */
    private fun ejecutarAccionCambiarEstado(idPlaza: Long, nuevoEstado: String, dialog: BottomSheetDialog) {
        lifecycleScope.launch { ejecutarCambioEstado(idPlaza, nuevoEstado, dialog) }
    }

    /**
     * Forwards to the package-level borrarPlaza, imported as borrarPlazaRemota.
     */
    private fun borrarPlaza(idPlaza: Long, dialog: BottomSheetDialog) {
        lifecycleScope.launch { borrarPlazaRemota(idPlaza, dialog) }
    }
}
