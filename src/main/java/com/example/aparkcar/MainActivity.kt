/*
 * Hosts the main map screen. It admits only a stored session, shows garage spaces from the server
 * as map markers, and switches between the map and two fragment tabs from a bottom bar. Both
 * onMapReady and selecting the map tab call cargarPlazasDesdeServidorJava, which stores the list
 * in allPlazas, loads favourite ids and then calls renderPlazasOnMap. That method clears the map
 * and re-adds a marker for each space that passes the chip and dialog filters held in fields. A
 * marker tap opens a bottom sheet with ratings, a photo carousel, a favourite toggle and a route
 * to the booking screen, while address search geocodes typed text to suggest places and move the
 * camera.
 */
package com.example.aparkcar

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.example.aparkcar.models.PlazaGaraje
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onCreate delivers the map to
 * onMapReady.
 */
class MainActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so every use goes through ?. or an early return, and map calls
     * made before then do nothing.
     */
    var mMap: GoogleMap? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Compared in onRequestPermissionsResult to tell the location request apart from the
     * notification request, which uses 9912.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1

    private lateinit var fragmentContainerRef: FrameLayout
    private lateinit var mapViewRef: View
    private lateinit var cardMapZoomRef: View
    private lateinit var searchContainerRef: View
    private lateinit var cardFilterBarRef: View
    lateinit var tvMapEmpty: TextView
    lateinit var pbMapLoading: ProgressBar
    /**
     * Holds the current debounced geocoder lookup, so a new keystroke, a suggestion pick or a tab
     * change can cancel it before it shows stale suggestions.
     */
    var searchJob: Job? = null
    /**
     * Posts fragment swaps to the main looper. pendingFragmentRunnable keeps the last posted swap
     * so it can be removed before it runs.
     */
    private val mainNavHandler = Handler(Looper.getMainLooper())
    private var pendingFragmentRunnable: Runnable? = null
    /**
     * The chips are nullable and read with ?. throughout, so a missing chip counts as unchecked in
     * renderPlazasOnMap.
     */
    private var chipPrecioEconomico: Chip? = null
    private var chipCercanas: Chip? = null
    private var chipFavoritas: Chip? = null
    private var chipTopValoradas: Chip? = null
    private var chipAdvancedFilters: Chip? = null
    /**
     * The last list returned by the server. Filters never change it; renderPlazasOnMap derives the
     * visible markers from it on each call.
     */
    var allPlazas: List<PlazaGaraje> = emptyList()
    /**
     * Plaza ids the user has marked as favourite. toggleFavorite changes it only after a
     * successful server response, and cargarFavoritosDesdeBackend replaces it as a whole.
     */
    private var favoriteIds: MutableSet<Long> = mutableSetOf()
    /**
     * Set only by enableMyLocation. While it is null, isNearUser lets every plaza through, so the
     * "Cercanas" chip then filters nothing.
     */
    private var lastKnownLatLng: LatLng? = null
    /**
     * Null means no limit. These four fields are set by the advanced filter dialog, and
     * minRatingFilter is also set by the top-rated chip.
     */
    private var minPriceFilter: Double? = null
    private var maxPriceFilter: Double? = null
    private var dimensionFilter: String? = null
    private var minRatingFilter: Double? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The session is accepted only if the flag is set, the id is positive and at least one
        // token is present. For example, USER_ID -1 or a missing flag sends the user to
        // AuthActivity.
        val sharedPref = getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val isLoggedIn = sharedPref.getBoolean("isLoggedIn", false)
        val userId = sharedPref.getLong("USER_ID", -1L)
        val hasAccessToken = !SessionManager.getAccessToken().isNullOrBlank()
        val hasRefreshToken = !SessionManager.getRefreshToken().isNullOrBlank()
        if (!isLoggedIn || userId <= 0 || (!hasAccessToken && !hasRefreshToken)) {
            SessionManager.clearAuthState(false)
            // The NEW_TASK and CLEAR_TASK flags empty the back stack, so back from the login
            // screen cannot return here.
            val intent = Intent(this, AuthActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            // onCreate returns before setContentView, so none of the lateinit views are set.
            // onDestroy reads only the handler and the nullable runnable, so it still works after
            // this early exit.
            finish()
            return
        }

        setContentView(R.layout.activity_main)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
        // versions no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    9912
                )
            }
        }
        // Runs on every creation of the activity, after the session check passed.
        PushTokenRegistrar.scheduleUpload(this)

        // 1. Inicializar el motor de Google Places con tu API KEY
        if (AppConfig.mapsApiKey.isNotBlank() && !Places.isInitialized()) {
            // The check on isInitialized keeps a second onCreate, such as after rotation, from
            // initializing Places again. With a blank key, Places is left uninitialized.
            Places.initialize(applicationContext, AppConfig.mapsApiKey)
        }

        // 2. Inicializar el GPS
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // 3. Cargar el Mapa
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // The map arrives later through onMapReady. Until then mMap stays null and marker loading
        // waits.
        mapFragment.getMapAsync(this)

        // --- 4. IDENTIFICAR ELEMENTOS DE LA INTERFAZ ---
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val fragmentContainer = findViewById<FrameLayout>(R.id.fragment_container)
        fragmentContainerRef = fragmentContainer
        val mainRoot = findViewById<ConstraintLayout>(R.id.mainRoot)
        mapViewRef = findViewById(R.id.mapFragment)
        cardMapZoomRef = findViewById(R.id.cardMapZoom)
        searchContainerRef = findViewById(R.id.searchContainer)
        cardFilterBarRef = findViewById(R.id.cardFilterBar)

        val etSearchPlace = findViewById<EditText>(R.id.etSearchPlace)
        val btnClearSearch = findViewById<ImageButton>(R.id.btnClearSearch)
        val rvSearchSuggestions = findViewById<RecyclerView>(R.id.rvSearchSuggestions)
        pbMapLoading = findViewById(R.id.pbMapLoading)
        tvMapEmpty = findViewById(R.id.tvMapEmpty)

        findViewById<MaterialButton>(R.id.btnMapZoomIn).setOnClickListener {
            mMap?.animateCamera(CameraUpdateFactory.zoomIn())
        }
        findViewById<MaterialButton>(R.id.btnMapZoomOut).setOnClickListener {
            mMap?.animateCamera(CameraUpdateFactory.zoomOut())
        }
        chipPrecioEconomico = findViewById(R.id.chipPrecioEconomico)
        chipCercanas = findViewById(R.id.chipCercanas)
        chipFavoritas = findViewById(R.id.chipFavoritas)
        chipTopValoradas = findViewById(R.id.chipTopValoradas)
        chipAdvancedFilters = findViewById(R.id.chipAdvancedFilters)

        // Must run after the views are looked up, because it reads their current margins and
        // paddings as base values.
        applySystemInsets(
            root = mainRoot,
            searchContainer = searchContainerRef,
            fragmentContainer = fragmentContainer,
            bottomNavigation = bottomNav
        )

        // Toggling any of these chips only re-filters allPlazas. No network call is made.
        chipPrecioEconomico?.setOnCheckedChangeListener { _, _ -> renderPlazasOnMap() }
        chipCercanas?.setOnCheckedChangeListener { _, _ -> renderPlazasOnMap() }
        chipFavoritas?.setOnCheckedChangeListener { _, _ -> renderPlazasOnMap() }
        // Checking the chip forces a 4.0 minimum. Unchecking it clears the minimum only if it is
        // still 4.0, so a 3.0 minimum set in the dialog survives when the chip is unchecked.
        chipTopValoradas?.setOnCheckedChangeListener { _, isChecked ->
            minRatingFilter = when {
                isChecked -> 4.0
                minRatingFilter == 4.0 -> null
                else -> minRatingFilter
            }
            renderPlazasOnMap()
        }
        chipAdvancedFilters?.setOnClickListener { abrirDialogoFiltrosAvanzados() }

        // --- 5. LÓGICA DEL AUTOCOMPLETADO ---
        val geocoder = Geocoder(this, Locale.getDefault())

        // --- LÓGICA DEL AUTOCOMPLETADO MEJORADA ---
        etSearchPlace.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The clear button follows the raw text, so "  " shows it even though the trimmed
            // query is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s.toString().trim()
                btnClearSearch.isVisible = s.toString().isNotEmpty()

                // Ocultamos sugerencias si hay menos de 3 letras para evitar llamadas innecesarias
                if (query.length < 3) {
                    searchJob?.cancel() // una búsqueda pendiente de un texto más largo ya no vale
                    rvSearchSuggestions.visibility = View.GONE
                    return
                }

                // --- IMPLEMENTACIÓN DEL DEBOUNCE (Efecto Rebote) ---
                // Cancelamos la corrutina anterior si el usuario siguió escribiendo
                searchJob?.cancel()
                // Debounce: typing "Mad" then "Madr" within 500 ms cancels the first job during
                // its delay, so only "Madr, España" reaches the geocoder.
                searchJob = lifecycleScope.launch {
                    delay(500) // Esperamos 500ms antes de disparar la búsqueda

                    // 1. Filtro de Geografía (España)
                    // Añadimos España explícitamente si el usuario no lo puso
                    val searchQuery = if (!query.contains("España", ignoreCase = true)) {
                        "$query, España"
                    } else {
                        query
                    }

                    try {
                        // 2. Geocoder para obtener direcciones reales
                        // Ponemos 5 resultados para que si el primero es un país entero, el segundo sea una calle
                        // The lookup goes over the network, so it runs off the main thread.
                        val resultados = withContext(Dispatchers.IO) { geocoder.getFromLocationName(searchQuery, 5) }

                        // Results are reduced to distinct first address lines, so five matches
                        // that share one line give a single suggestion.
                        if (!resultados.isNullOrEmpty()) {
                            // 3. Limpieza de direcciones repetidas o vacías
                            val addresses = resultados
                                .filter { it.getAddressLine(0) != null }
                                .map { it.getAddressLine(0) }
                                .distinct()
                                .toList()

                            if (addresses.isNotEmpty()) {
                                rvSearchSuggestions.visibility = View.VISIBLE
                                // A new adapter is built for each result set and replaces the
                                // previous list.
                                val adapter = SuggestionsAdapter(addresses) { seleccionada ->
                                    etSearchPlace.setText(seleccionada)
                                    searchJob?.cancel() // setText volvería a buscar y a abrir la lista
                                    rvSearchSuggestions.visibility = View.GONE
                                    buscarDireccionEnMapa(seleccionada)
                                }
                                rvSearchSuggestions.adapter = adapter
                                rvSearchSuggestions.layoutManager = LinearLayoutManager(this@MainActivity)
                            } else {
                                rvSearchSuggestions.visibility = View.GONE
                            }
                        } else {
                            rvSearchSuggestions.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        // Si se cancela la coroutina o falla el Geocoder, ocultamos la lista
                        rvSearchSuggestions.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        // Clearing the text also fires onTextChanged with an empty query, which cancels any
        // pending lookup.
        btnClearSearch.setOnClickListener {
            etSearchPlace.text?.clear()
            rvSearchSuggestions.visibility = View.GONE
            etSearchPlace.requestFocus()
        }

        // Runs a direct lookup on the search key and ignores empty text. Returning false leaves
        // the event unconsumed, so the default IME handling still runs.
        etSearchPlace.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val direccion = etSearchPlace.text.toString().trim()
                if (direccion.isNotEmpty()) {
                    rvSearchSuggestions.visibility = View.GONE
                    buscarDireccionEnMapa(direccion)
                }
            }
            false
        }

        // --- 6. NAVEGACIÓN ENTRE PESTAÑAS ---
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Cancelling the pending swap stops a fragment from being committed into the
                // hidden container after the user has come back to the map.
                R.id.nav_mapa -> {
                    cancelPendingFragmentSwap()
                    showMapTabUi()
                    true
                }

                // The lambda builds a new fragment only when the posted swap actually runs.
                R.id.nav_reservas -> {
                    showFragmentTabUi { MisReservasFragment() }
                    true
                }

                R.id.nav_perfil -> {
                    showFragmentTabUi { PerfilFragment() }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Removes the posted runnable, if any, before it runs, and forgets it.
     */
    private fun cancelPendingFragmentSwap() {
        pendingFragmentRunnable?.let { mainNavHandler.removeCallbacks(it) }
        pendingFragmentRunnable = null
    }

    /**
     * Every return to the map clears the markers and reloads plazas from the server. If the map is
     * not ready yet, onMapReady does the load instead. The fragment container is hidden, not
     * emptied, so its fragment stays attached.
     */
    private fun showMapTabUi() {
        searchContainerRef.isVisible = true
        cardFilterBarRef.isVisible = true
        mapViewRef.isVisible = true
        cardMapZoomRef.isVisible = true
        fragmentContainerRef.isGone = true
        mMap?.let {
            it.clear()
            cargarPlazasDesdeServidorJava()
        }
    }

    /**
     * Oculta la UI del mapa, muestra el contenedor de fragments y aplaza el cambio de fragment
     * a una publicación posterior en el hilo principal.
     */
    private fun showFragmentTabUi(create: () -> Fragment) {
        // With quick taps, such as Reservas then Perfil, the first posted swap is removed, so only
        // the last tab's fragment is committed.
        cancelPendingFragmentSwap()
        searchContainerRef.isGone = true
        cardFilterBarRef.isGone = true
        mapViewRef.isGone = true
        cardMapZoomRef.isGone = true
        fragmentContainerRef.isVisible = true
        // Suggestions are hidden too, and a pending search is cancelled, so a list left open on the
        // map tab does not show over the fragment.
        searchJob?.cancel()
        findViewById<RecyclerView>(R.id.rvSearchSuggestions).isGone = true
        val runnable = Runnable {
            pendingFragmentRunnable = null
            // Committing after the state is saved throws IllegalStateException, so in that case
            // the swap is skipped rather than attempted.
            if (isFinishing || supportFragmentManager.isStateSaved) return@Runnable
            try {
                // Flushes any earlier queued transaction first, so this replace is applied on top
                // of it.
                supportFragmentManager.executePendingTransactions()
                supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_container, create())
                    .commit()
            } catch (e: IllegalStateException) {
                // Any IllegalStateException that still occurs is logged and the tab's content is
                // left unchanged.
                Log.w("MainActivity", "Cambio de pestaña omitido: ${e.message}")
            }
        }
        pendingFragmentRunnable = runnable
        mainNavHandler.post(runnable)
    }

    /**
     * Drops a posted swap so it cannot touch the fragment manager of a destroyed activity.
     */
    override fun onDestroy() {
        cancelPendingFragmentSwap()
        super.onDestroy()
    }

    /**
     * Ajusta márgenes y paddings a las barras del sistema (estado, recorte y navegación).
     */
    private fun applySystemInsets(
        root: View,
        searchContainer: View,
        fragmentContainer: View,
        bottomNavigation: View
    ) {
        // The base values are read once, outside the listener. Insets can be dispatched many
        // times, and adding to the current values would make the spacing grow each time.
        val baseSearchTopMargin = (searchContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val baseFragmentTopPadding = fragmentContainer.paddingTop
        val baseBottomNavBottomPadding = bottomNavigation.paddingBottom
        // 8 dp in pixels. For example, at density 2.75 this is 22 px.
        val safeSpacingPx = (8 * resources.displayMetrics.density).toInt()

        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val statusInsets = insets.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
            )
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            (searchContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // For example, a base margin of 16 px with a 24 px status bar gives 40 px.
                topMargin = baseSearchTopMargin + statusInsets.top
            }.also { searchContainer.layoutParams = it }

            // The top padding also adds safeSpacingPx, so a fragment's first row sits 8 dp below
            // the status bar.
            fragmentContainer.setPadding(
                fragmentContainer.paddingLeft,
                baseFragmentTopPadding + statusInsets.top + safeSpacingPx,
                fragmentContainer.paddingRight,
                fragmentContainer.paddingBottom
            )

            bottomNavigation.setPadding(
                bottomNavigation.paddingLeft,
                bottomNavigation.paddingTop,
                bottomNavigation.paddingRight,
                baseBottomNavBottomPadding + navigationInsets.bottom
            )

            insets
        }
        // Requests a dispatch so the listener runs even if insets were already delivered before it
        // was set.
        ViewCompat.requestApplyInsets(root)
    }

    /**
     * Used for typed searches and picked suggestions. It does not add ", España" as the suggestion
     * lookup does.
     */
    private fun buscarDireccionEnMapa(direccion: String) {
        val geocoder = Geocoder(this, Locale.getDefault())
        lifecycleScope.launch {
            try {
                // Only the first match is used, zoomed to 15. If the map is not ready, nothing moves.
                // The lookup goes over the network, so it runs off the main thread.
                val resultados = withContext(Dispatchers.IO) { geocoder.getFromLocationName(direccion, 1) }
                if (!resultados.isNullOrEmpty()) {
                    val location = resultados[0]
                    val latLng = LatLng(location.latitude, location.longitude)
                    mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                } else {
                    Toast.makeText(this@MainActivity, "Lugar no encontrado", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("MAPA_BUSQUEDA", "Error: ${e.message}")
                Toast.makeText(this@MainActivity, "Error en el servicio de búsqueda", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Runs once the map exists. It centers on the user and loads markers, which the map tab also
     * reloads later.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        enableMyLocation()
        cargarPlazasDesdeServidorJava()

        // Configurar el clic en los marcadores de parking
        mMap?.setOnMarkerClickListener { marker ->
            val plaza = marker.tag as? PlazaGaraje
            // Markers without a PlazaGaraje tag do nothing on tap. Returning true consumes the
            // tap, so the map's default info window and camera move do not happen.
            if (plaza != null) mostrarDetallePlaza(plaza)
            true
        }
    }

    /**
     * Builds a new sheet on each marker tap. Its views are filled first from the plaza object,
     * then some are refreshed by the rating, gallery and favourite requests it starts.
     */
    private fun mostrarDetallePlaza(plaza: PlazaGaraje) {
        val bottomSheetDialog = BottomSheetDialog(this)
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_plaza, null)
        bottomSheetDialog.setContentView(bottomSheetView)

        val tvTitulo = bottomSheetView.findViewById<TextView>(R.id.tvTituloPlaza)
        val tvPrecio = bottomSheetView.findViewById<TextView>(R.id.tvPrecioPlaza)
        val tvValoracion = bottomSheetView.findViewById<TextView>(R.id.tvValoracionPlaza)
        val ivFoto = bottomSheetView.findViewById<ImageView>(R.id.ivFotoPlaza)
        val tvAviso = bottomSheetView.findViewById<TextView>(R.id.tvAvisoImagen)
        val btnReservar = bottomSheetView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnReservar)
        val btnFavorito = bottomSheetView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnFavorito)

        // A null price unit is not possible here, but a null direccion or dimensiones falls back
        // to fixed text, such as "2.5€ / hora • Estándar".
        tvTitulo.text = plaza.direccion ?: "Garaje sin dirección"
        tvPrecio.text = "${plaza.precioHora}€ / hora • ${plaza.dimensiones ?: "Estándar"}"
        // Shows the rating stored on the plaza at once. The request below replaces it with the
        // server summary, and if that request fails or is unsuccessful, the first badge stays.
        applyRatingBadge(tvValoracion, plaza.valoracionMedia, plaza.valoracionesTotal.toInt())

        // Cargar valoracion agregada de la plaza
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.instance.obtenerResumenValoracionesPorPlaza(plaza.id)
                if (response.isSuccessful) {
                    val resumen = response.body()
                    val media = resumen?.media
                    val total = resumen?.total?.toInt() ?: 0
                    withContext(Dispatchers.Main) {
                        applyRatingBadge(tvValoracion, media, total)
                    }
                }
            } catch (_: Exception) { }
        }

        val viewPagerFotos = bottomSheetView.findViewById<ViewPager2>(R.id.vpFotosPlaza)
        val lytDots = bottomSheetView.findViewById<android.widget.LinearLayout>(R.id.lytDotsFotosPlaza)
        val tvContadorFotos = bottomSheetView.findViewById<TextView>(R.id.tvContadorFotos)

        // Loads the main photo into ivFoto as an immediate image. cargarCarruselFotosPlaza then
        // hides ivFoto as soon as it has at least one URL.
        if (!plaza.fotoUrl.isNullOrEmpty()) {
            tvAviso.visibility = View.GONE
            val urlFinal = AppConfig.uploadsUrl(plaza.fotoUrl)

            Glide.with(this)
                .load(urlFinal)
                .centerCrop()
                .placeholder(R.drawable.garaje_defecto)
                .error(R.drawable.garaje_defecto)
                .into(ivFoto)
        } else {
            tvAviso.visibility = View.VISIBLE
            ivFoto.setImageResource(R.drawable.garaje_defecto)
        }
        cargarCarruselFotosPlaza(plaza, ivFoto, viewPagerFotos, lytDots, tvContadorFotos)

        // The label is recomputed from favoriteIds after each toggle. A toggle that leaves the set
        // unchanged leaves the label unchanged.
        btnFavorito.text = if (isFavorite(plaza.id)) "Quitar de favoritos" else "Anadir a favoritos"
        btnFavorito.setOnClickListener {
            lifecycleScope.launch {
                try {
                    // Network errors thrown by toggleFavorite are caught below and reported with a
                    // toast.
                    toggleFavorite(plaza.id)
                    btnFavorito.text = if (isFavorite(plaza.id)) "Quitar de favoritos" else "Anadir a favoritos"
                    val msg = if (isFavorite(plaza.id)) "Plaza anadida a favoritos" else "Plaza eliminada de favoritos"
                    Toast.makeText(this@MainActivity, msg, Toast.LENGTH_SHORT).show()
                    // The map is redrawn only when the Favoritas filter is on, since only then can
                    // a toggle change which markers show.
                    if (chipFavoritas?.isChecked == true) renderPlazasOnMap()
                } catch (_: Exception) {
                    Toast.makeText(this@MainActivity, "No se pudo actualizar favoritos", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Passes the plaza fields as extras under these keys, then closes the sheet.
        btnReservar.setOnClickListener {
            val intent = Intent(this, DetallePlazaActivity::class.java)
            intent.putExtra("PLAZA_ID", plaza.id)
            intent.putExtra("DIRECCION", plaza.direccion)
            intent.putExtra("PRECIO", plaza.precioHora)
            intent.putExtra("FOTO", plaza.fotoUrl)
            intent.putExtra("DIMENSIONES", plaza.dimensiones)
            startActivity(intent)
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * Builds the carousel list. The main photo comes first, then gallery URLs not already present,
     * with every URL passed through AppConfig.uploadsUrl before comparison.
     */
    private fun cargarCarruselFotosPlaza(
        plaza: PlazaGaraje,
        ivFoto: ImageView,
        viewPager: ViewPager2,
        dots: android.widget.LinearLayout,
        tvContador: TextView
    ) {
        val fotos = mutableListOf<String>()
        if (!plaza.fotoUrl.isNullOrBlank()) {
            fotos.add(AppConfig.uploadsUrl(plaza.fotoUrl))
        }

        lifecycleScope.launch {
            try {
                val response = RetrofitClient.instance.listarFotosGaleria(plaza.id)
                if (response.isSuccessful) {
                    // Blank URLs are dropped. For example, main "a.jpg" with a gallery of "a.jpg",
                    // "b.jpg" and "" gives two pages.
                    val fotosBackend = response.body().orEmpty()
                        .mapNotNull { it.fotoUrl?.takeIf { url -> url.isNotBlank() } }
                        .map { url -> AppConfig.uploadsUrl(url) }
                    fotosBackend.forEach { url ->
                        if (!fotos.contains(url)) fotos.add(url)
                    }
                }
            } catch (_: Exception) {
                // Mantiene al menos la URL principal si falla la carga de fotos_plaza.
            }

            withContext(Dispatchers.Main) {
                // The list is empty only when there is no main photo and the gallery gave nothing,
                // so the default image is shown in place of the pager.
                if (fotos.isEmpty()) {
                    tvContador.visibility = View.GONE
                    viewPager.visibility = View.GONE
                    dots.visibility = View.GONE
                    ivFoto.visibility = View.VISIBLE
                    ivFoto.setImageResource(R.drawable.garaje_defecto)
                    return@withContext
                }

                tvContador.visibility = View.VISIBLE
                dots.visibility = View.VISIBLE
                ivFoto.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                viewPager.adapter = CarruselFotosAdapter(fotos)
                // With one photo, renderDotsCarrusel hides the dots, but the counter still shows
                // "1 / 1".
                renderDotsCarrusel(dots, fotos.size, 0)

                fun actualizarContador(position: Int) {
                    // Position is 0-based, so page index 2 of 3 shows "3 / 3". minOf keeps the
                    // number from going above the total.
                    val actual = minOf(position + 1, fotos.size)
                    tvContador.text = "$actual / ${fotos.size}"
                    renderDotsCarrusel(dots, fotos.size, position)
                }
                actualizarContador(0)

                // Each sheet has its own pager, so this callback is registered once per pager.
                viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) = actualizarContador(position)
                })
            }
        }
    }

    /**
     * Rebuilds all dots on each page change rather than updating the old ones. Totals of 0 or 1
     * hide the container.
     */
    fun renderDotsCarrusel(container: android.widget.LinearLayout, total: Int, selectedIndex: Int) {
        container.removeAllViews()
        if (total <= 1) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        val density = resources.displayMetrics.density
        // Sizes in pixels from dp. For example, at density 2 the selected dot is 18 px, the others
        // 14 px, with 10 px gaps.
        val sizeActive = (9 * density).toInt()
        val sizeInactive = (7 * density).toInt()
        val spacing = (5 * density).toInt()
        for (index in 0 until total) {
            val dot = View(this)
            val isSelected = index == selectedIndex
            val size = if (isSelected) sizeActive else sizeInactive
            val params = android.widget.LinearLayout.LayoutParams(size, size).apply {
                // The gap goes only before the second and later dots, so the row has no leading
                // margin.
                if (index > 0) marginStart = spacing
                gravity = Gravity.CENTER_VERTICAL
            }
            dot.layoutParams = params
            val bgRes = if (isSelected) R.drawable.tab_dot_active else R.drawable.tab_dot_inactive
            dot.background = androidx.core.content.ContextCompat.getDrawable(this, bgRes)
            container.addView(dot)
        }
    }

    /**
     * Shows the spinner and hides the empty message, then fetches on IO. All view changes switch
     * back to Main.
     */
    private fun cargarPlazasDesdeServidorJava() {
        pbMapLoading.visibility = View.VISIBLE
        tvMapEmpty.visibility = View.GONE

        // Carga las plazas en segundo plano y actualiza el mapa en el hilo principal
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.instance.obtenerPlazas()
                withContext(Dispatchers.Main) {
                    pbMapLoading.visibility = View.GONE
                    if (response.isSuccessful) {
                        // A null body counts as an empty list, which then shows the empty message
                        // through renderPlazasOnMap.
                        allPlazas = response.body().orEmpty()
                        // Favourites are awaited before rendering, so the Favoritas filter sees
                        // the current set on this first draw.
                        cargarFavoritosDesdeBackend()
                        renderPlazasOnMap()
                    } else {
                        // On failure allPlazas keeps its previous list, and the markers are not
                        // redrawn here.
                        tvMapEmpty.visibility = View.VISIBLE
                        Toast.makeText(this@MainActivity, "Error al cargar plazas: ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    pbMapLoading.visibility = View.GONE
                    tvMapEmpty.visibility = View.VISIBLE
                    Log.e("MainActivity", "Error al cargar plazas: ${e.message}")
                    Toast.makeText(this@MainActivity, "Error de conexión", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * With permission, it centers the camera on the last known location. Without permission, it
     * asks for it, and onRequestPermissionsResult calls this method again when it is granted.
     */
    private fun enableMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {

            mMap?.isMyLocationEnabled = true

            // lastLocation can yield null, for example when no fix is cached. Then the fixed
            // coordinates below are used and also stored for the nearby filter.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                val currentLatLng = if (location != null) {
                    LatLng(location.latitude, location.longitude)
                } else {
                    // Si el GPS falla, usamos las coordenadas de respaldo
                    LatLng(40.3235, -3.8656)
                }

                // Guardamos la ubicación para que el botón "Cercanas" tenga un referente
                lastKnownLatLng = currentLatLng

                // Movemos la cámara al usuario
                mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14f))
            }
        } else {
            // Solicitud de permisos
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied location request falls through both branches, so the map stays without the
        // user's position and lastKnownLatLng stays null.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation()
        } else if (requestCode == 9912) {
            // Android drops a request made while another one is showing, so the map's location
            // request, made while this notification one was pending, is made again now.
            mMap?.let { enableMyLocation() }
        }
    }

    /**
     * Public so other code can trigger a redraw after a filter or favourite change. It does
     * nothing until the map exists.
     */
    fun renderPlazasOnMap() {
        val map = mMap ?: return
        // Removes every marker before re-adding, so repeated calls never stack duplicate markers.
        map.clear()
        // All filters are combined with AND, and any filter that is off lets every plaza through.
        // For example, with "Económico" on and a 2.0 minimum price, only spaces priced from 2.0 to
        // 3.0 per hour remain.
        val plazasFiltradas = allPlazas.filter { plaza ->
            val cumplePrecioEconomico = if (chipPrecioEconomico?.isChecked == true) plaza.precioHora <= 3.0 else true
            val cumpleFavoritas = if (chipFavoritas?.isChecked == true) isFavorite(plaza.id) else true
            val cumpleCercanas = if (chipCercanas?.isChecked == true) isNearUser(plaza) else true
            val cumpleMinPrice = minPriceFilter?.let { plaza.precioHora >= it } ?: true
            val cumpleMaxPrice = maxPriceFilter?.let { plaza.precioHora <= it } ?: true
            // A blank value counts as no filter. A plaza with null dimensiones never matches a set
            // dimension.
            val cumpleDimension = dimensionFilter?.takeIf { it.isNotBlank() }?.let {
                plaza.dimensiones.equals(it, ignoreCase = true)
            } ?: true
            // Plazas without a rating count as 0.0, so they fail any positive minimum rating.
            val cumpleRating = minRatingFilter?.let { (plaza.valoracionMedia ?: 0.0) >= it } ?: true
            cumplePrecioEconomico && cumpleFavoritas && cumpleCercanas && cumpleMinPrice && cumpleMaxPrice && cumpleDimension && cumpleRating
        }
        // The empty message appears both when the server returned nothing and when the filters
        // removed everything.
        tvMapEmpty.visibility = if (plazasFiltradas.isEmpty()) View.VISIBLE else View.GONE
        plazasFiltradas.forEach { plaza ->
            val posicion = LatLng(plaza.latitud, plaza.longitud)
            // The plaza is stored as the marker's tag, which the click listener in onMapReady
            // reads back.
            map.addMarker(
                MarkerOptions()
                    .position(posicion)
                    .title("${plaza.precioHora}€/hora")
                    .snippet(plaza.direccion)
            )?.tag = plaza
        }
    }
    /**
     * Uses the straight-line distance in metres from Location.distanceBetween, with a 3000 m
     * limit. For example, a plaza 2.5 km away passes and one 3.2 km away does not.
     */
    private fun isNearUser(plaza: PlazaGaraje): Boolean {
        val userLatLng = lastKnownLatLng ?: return true
        val result = FloatArray(1)
        android.location.Location.distanceBetween(
            userLatLng.latitude, userLatLng.longitude,
            plaza.latitud, plaza.longitud,
            result
        )
        return result[0] <= 3000f
    }

    /**
     * Reads only the in-memory set, with no network call.
     */
    fun isFavorite(plazaId: Long): Boolean = favoriteIds.contains(plazaId)

    /**
     * Suspends on the API call, and any exception reaches the caller. The local set changes only
     * on a successful response, and nothing happens without a positive stored user id.
     */
    suspend fun toggleFavorite(plazaId: Long) {
        val sharedPref = getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val userId = sharedPref.getLong("USER_ID", -1L)
        if (userId <= 0L) return

        if (!favoriteIds.contains(plazaId)) {
            val response = RetrofitClient.instance.agregarFavorito(userId, plazaId)
            if (response.isSuccessful) {
                favoriteIds.add(plazaId)
            }
        } else {
            val response = RetrofitClient.instance.eliminarFavorito(userId, plazaId)
            if (response.isSuccessful) {
                favoriteIds.remove(plazaId)
            }
        }
    }

    /**
     * Replaces the whole set on success. runCatching swallows failures, so the previous set stays
     * and no error reaches the caller.
     */
    suspend fun cargarFavoritosDesdeBackend() {
        val sharedPref = getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        val userId = sharedPref.getLong("USER_ID", -1L)
        if (userId <= 0L) return

        runCatching {
            val response = RetrofitClient.instance.obtenerFavoritos(userId)
            if (response.isSuccessful) {
                favoriteIds = response.body().orEmpty().map { it.plazaId }.toMutableSet()
            }
        }
    }

    /**
     * Opens a dialog filled with the current filters. "Aplicar" reads every field back and
     * "Limpiar" resets them all, and both then redraw the map.
     */
    private fun abrirDialogoFiltrosAvanzados() {
        val view = layoutInflater.inflate(R.layout.dialog_map_filters, null)
        val etMinPrice = view.findViewById<EditText>(R.id.etMinPrice)
        val etMaxPrice = view.findViewById<EditText>(R.id.etMaxPrice)
        val spDimension = view.findViewById<AutoCompleteTextView>(R.id.spDimensionFilter)
        val spRating = view.findViewById<AutoCompleteTextView>(R.id.spRatingFilter)

        // A null filter shows as an empty field, which reads back as null when applied.
        etMinPrice.setText(minPriceFilter?.toString().orEmpty())
        etMaxPrice.setText(maxPriceFilter?.toString().orEmpty())

        val dimensiones = listOf("TODAS", "PEQUENA", "MEDIANA", "GRANDE")
        spDimension.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, dimensiones))
        // Passing false to setText sets the text without filtering the dropdown, so all options
        // stay listed.
        spDimension.setText(dimensionFilter ?: "TODAS", false)

        val ratings = listOf("TODAS", "1★+", "2★+", "3★+", "4★+", "5★")
        spRating.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, ratings))
        // A 3.0 minimum shows as "3★+". No filter shows as "TODAS".
        spRating.setText(minRatingFilter?.let { "${it.toInt()}★+" } ?: "TODAS", false)

        AlertDialog.Builder(this)
            .setView(view)
            .setNegativeButton("Limpiar") { _, _ ->
                minPriceFilter = null
                maxPriceFilter = null
                dimensionFilter = null
                minRatingFilter = null
                chipTopValoradas?.isChecked = false
                renderPlazasOnMap()
            }
            .setPositiveButton("Aplicar") { _, _ ->
                minPriceFilter = etMinPrice.text?.toString()?.toDoubleOrNull()
                // Text that is not a number, including an empty field, gives null, meaning no
                // limit.
                maxPriceFilter = etMaxPrice.text?.toString()?.toDoubleOrNull()
                dimensionFilter = spDimension.text?.toString()
                    ?.takeIf { it.isNotBlank() && it != "TODAS" }
                // Stripping the star marks turns "4★+" into 4.0 and "5★" into 5.0, while "TODAS"
                // does not parse and becomes null.
                minRatingFilter = spRating.text?.toString()
                    ?.replace("★+", "")
                    ?.replace("★", "")
                    ?.toDoubleOrNull()
                // Keeps the chip in step with the dialog. Changing its state fires the chip
                // listener, which leaves a non-4.0 minimum as it is.
                chipTopValoradas?.isChecked = (minRatingFilter == 4.0)
                renderPlazasOnMap()
            }
            .show()
    }

    /**
     * Public because the detail sheet calls it twice: first with the plaza's own values, then with
     * the server summary. A null average or a count of zero shows the neutral badge.
     */
    fun applyRatingBadge(tvValoracion: TextView, media: Double?, total: Int) {
        if (media == null || total <= 0) {
            tvValoracion.text = "Sin valoraciones aun"
            tvValoracion.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.aparkcar_text_muted))
            tvValoracion.background = createRatingBadgeBackground("#ECEFF3")
            return
        }
        // Colour tiers by average. For example, 4.6 gets the first pair, 3.5 the second, 2.5 the
        // third, and 2.4 the last.
        val (bg, textColor) = when {
            media >= 4.5 -> "#DCFCE7" to "#166534"
            media >= 3.5 -> "#DBEAFE" to "#1D4ED8"
            media >= 2.5 -> "#FEF3C7" to "#92400E"
            else -> "#FEE2E2" to "#B91C1C"
        }
        // The Spanish locale gives a comma decimal. For example, 4.3 with 12 ratings shows "4,3★
        // (12)".
        tvValoracion.text = String.format(Locale("es", "ES"), "%.1f★ (%d)", media, total)
        tvValoracion.setTextColor(android.graphics.Color.parseColor(textColor))
        tvValoracion.background = createRatingBadgeBackground(bg)
    }

    private fun createRatingBadgeBackground(hexColor: String): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A radius far larger than the badge height gives fully rounded ends at any badge
            // size.
            cornerRadius = 999f
            setColor(android.graphics.Color.parseColor(hexColor))
        }
    }
}
