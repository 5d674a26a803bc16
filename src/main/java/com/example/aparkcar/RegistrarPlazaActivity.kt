/*
 * Collects a parking-spot listing and publishes it: an address with coordinates from Google Places
 * autocomplete, a price, a size, an ownership document, a main photo and up to six gallery photos.
 * Publishing first sends one multipart request with the JSON data, the document and the main
 * photo, then uploads each gallery photo separately against the returned plaza id. galeriaUris and
 * galeriaErrores are index-aligned lists shared with the adapter, and galeriaSubidas records
 * photos already uploaded. When a gallery upload fails, the plaza id is kept in
 * plazaIdPendienteSubirGaleria and saved across recreation, so the next press of the publish
 * button only retries the gallery.
 */
package com.example.aparkcar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class RegistrarPlazaActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; the picker and camera callbacks write to these views, and those
     * callbacks only fire after onCreate has run.
     */
    private lateinit var tvNombreDoc: TextView
    private lateinit var ivPreview: ImageView
    
    /**
     * Set only by selectDocLauncher; while it is null, publishing stops at the missing-files
     * check.
     */
    private var uriDocumento: Uri? = null
    /**
     * Main photo, sent as the "foto" part of the create request; it comes from either the content
     * picker or a camera capture.
     */
    private var uriFoto: Uri? = null
    
    /**
     * These views are nullable and are read with safe calls, so a layout without one of them skips
     * that step instead of crashing.
     */
    private var tilPrecio: com.google.android.material.textfield.TextInputLayout? = null
    private var tilTamano: com.google.android.material.textfield.TextInputLayout? = null
    private var pbPublicando: com.google.android.material.progressindicator.CircularProgressIndicator? = null
    private var btnFinalizar: android.widget.Button? = null

    // Variables para Google Places
    private lateinit var placesLauncher: ActivityResultLauncher<Intent>
    /**
     * publicarEnServidor reads direccionSeleccionada and the two coordinates, not this field's
     * text; they change only when a Places result arrives.
     */
    private var etDireccion: EditText? = null
    private var tilDireccion: com.google.android.material.textfield.TextInputLayout? = null
    private var direccionSeleccionada: String = ""
    /**
     * 0.0 for both latitude and longitude is treated by publicarEnServidor as "no place chosen
     * yet".
     */
    private var latitudSeleccionada: Double = 0.0
    private var longitudSeleccionada: Double = 0.0

    /**
     * Registered as a property initializer, which runs during construction, before the activity
     * starts, as the Activity Result API requires. GetContent gives null when the user backs out,
     * and then the previous photo stays.
     */
    private val selectFotoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            uriFoto = uri
            ivPreview.setImageURI(uri)
            limpiarErrorFotoMapa()
        }
    }

    /**
     * TakePicture reports only a Boolean, so the FileProvider URI handed to the camera is
     * remembered here to know where the picture was written.
     */
    private var cameraCaptureUri: Uri? = null

    /**
     * On failure or cancel the earlier main photo stays untouched; on success the captured file
     * replaces it and clears its error label.
     */
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
            if (success) {
                val uri = cameraCaptureUri
                if (uri != null) {
                    uriFoto = uri
                    ivPreview.setImageURI(uri)
                    limpiarErrorFotoMapa()
                }
            }
        }

    /**
     * Asked only when the camera button finds the permission missing; if it is granted, the
     * capture starts right away without reopening the sheet.
     */
    private val requestCameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchCameraCapture()
            } else {
                Toast.makeText(this, R.string.camara_permiso_denegado, Toast.LENGTH_SHORT).show()
            }
        }

    // --- LÓGICA GALERÍA DE FOTOS ---
    private val galeriaUris = mutableListOf<Uri>()
    /**
     * One slot per entry in galeriaUris, null meaning no error; the adapter holds these same list
     * instances, so writes here show after a notify call.
     */
    private val galeriaErrores = mutableListOf<String?>()
    /** Photos already uploaded to the created plaza; a gallery retry skips them. */
    private val galeriaSubidas = mutableSetOf<Uri>()
    /**
     * The adapter receives both lists by reference plus a removal callback that passes the tapped
     * position.
     */
    private val galeriaAdapter = GaleriaUriAdapter(galeriaUris, galeriaErrores) { index -> quitarFotoGaleria(index) }
    private lateinit var rvGaleria: RecyclerView
    /**
     * Temporary target for a gallery camera capture; the result callback clears it after each use.
     */
    private var galeriaCameraUri: Uri? = null

    /**
     * Non-null once the server has created the plaza but at least one gallery photo failed; it
     * switches publishing into gallery-only retry mode and changes the button label.
     */
    private var plazaIdPendienteSubirGaleria: Long? = null

    private var tvErrorFotoMapa: TextView? = null
    private var tvErrorGaleria: TextView? = null
    private var scrollRegistrar: NestedScrollView? = null

    /**
     * Adds the capture only when the camera reports success and a target was set, then clears the
     * target either way so a later result cannot reuse it.
     */
    private val takeGaleriaPicture =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
            val uri = galeriaCameraUri
            if (success && uri != null) {
                agregarFotoGaleria(uri)
            }
            galeriaCameraUri = null
        }

    private val requestGaleriaCameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                launchGaleriaCameraCapture()
            } else {
                Toast.makeText(this, R.string.camara_permiso_denegado, Toast.LENGTH_SHORT).show()
            }
        }

    private val pickGaleriaPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            agregarFotoGaleria(uri)
        }
    }

    /**
     * Refuses a seventh photo with a toast when MAX_GALERIA (6) are already listed. Otherwise it
     * appends a null error slot together with the URI so both lists keep the same length, clears
     * the gallery summary error and reveals the list.
     */
    private fun agregarFotoGaleria(uri: Uri) {
        if (galeriaUris.size >= MAX_GALERIA) {
            Toast.makeText(this, R.string.galeria_max_fotos, Toast.LENGTH_SHORT).show()
            return
        }
        galeriaUris.add(uri)
        galeriaErrores.add(null)
        limpiarErrorGaleriaResumen()
        rvGaleria.visibility = View.VISIBLE
        galeriaAdapter.notifyItemInserted(galeriaUris.size - 1)
    }

    /**
     * Removes the photo and its error slot at the same index. Example: removing index 1 from four
     * photos leaves three, and notifyItemRangeChanged(1, 2) rebinds the two items that moved down.
     * The list hides once it is empty.
     */
    private fun quitarFotoGaleria(index: Int) {
        // A stale position from a rebinding adapter is ignored rather than throwing.
        if (index in galeriaUris.indices) {
            galeriaUris.removeAt(index)
            if (index in galeriaErrores.indices) galeriaErrores.removeAt(index)
            galeriaAdapter.notifyItemRemoved(index)
            galeriaAdapter.notifyItemRangeChanged(index, galeriaUris.size - index)
            if (galeriaUris.isEmpty()) {
                rvGaleria.visibility = View.GONE
                limpiarErrorGaleriaResumen()
            }
        }
    }

    /**
     * Creates an empty temporary JPEG in cacheDir and exposes it through the FileProvider
     * authority "<package>.fileprovider"; getUriForFile throws if no provider with that authority
     * covers the file's directory.
     */
    private fun launchGaleriaCameraCapture() {
        val photoFile = File.createTempFile("plaza_galeria_", ".jpg", cacheDir)
        val authority = "$packageName.fileprovider"
        val photoUri = FileProvider.getUriForFile(this, authority, photoFile)
        galeriaCameraUri = photoUri
        takeGaleriaPicture.launch(photoUri)
    }

    /**
     * Shares the bottom-sheet layout with the main-photo picker but wires its buttons to the
     * gallery launchers; the sheet is dismissed before either action starts.
     */
    private fun mostrarSelectorFotoGaleria() {
        val dialog = BottomSheetDialog(this)
        val contentView = layoutInflater.inflate(R.layout.bottom_sheet_escoger_imagen, null)
        contentView.findViewById<TextView>(R.id.tvSubtituloEscogerImagen).text =
            getString(R.string.imagen_fuente_subtitulo_anuncio)
        contentView.findViewById<MaterialButton>(R.id.btnImagenCamara).setOnClickListener {
            dialog.dismiss()
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                launchGaleriaCameraCapture()
            } else {
                requestGaleriaCameraPermission.launch(Manifest.permission.CAMERA)
            }
        }
        contentView.findViewById<MaterialButton>(R.id.btnImagenGaleria).setOnClickListener {
            dialog.dismiss()
            pickGaleriaPhoto.launch("image/*")
        }
        dialog.setContentView(contentView)
        dialog.show()
    }

    /**
     * Same capture steps as the gallery version, but the result goes to the main photo through
     * takePictureLauncher.
     */
    private fun launchCameraCapture() {
        val photoFile = File.createTempFile("plaza_", ".jpg", cacheDir)
        val authority = "$packageName.fileprovider"
        val photoUri = FileProvider.getUriForFile(this, authority, photoFile)
        cameraCaptureUri = photoUri
        takePictureLauncher.launch(photoUri)
    }

    /**
     * Offers camera or device content for the main photo, checking the camera permission before
     * any capture.
     */
    private fun mostrarSelectorFotoPlaza() {
        val dialog = BottomSheetDialog(this)
        val contentView = layoutInflater.inflate(R.layout.bottom_sheet_escoger_imagen, null)
        contentView.findViewById<TextView>(R.id.tvSubtituloEscogerImagen).text =
            getString(R.string.imagen_fuente_subtitulo_anuncio)
        contentView.findViewById<MaterialButton>(R.id.btnImagenCamara).setOnClickListener {
            dialog.dismiss()
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                launchCameraCapture()
            } else {
                requestCameraPermission.launch(Manifest.permission.CAMERA)
            }
        }
        contentView.findViewById<MaterialButton>(R.id.btnImagenGaleria).setOnClickListener {
            dialog.dismiss()
            selectFotoLauncher.launch("image/*")
        }
        dialog.setContentView(contentView)
        dialog.show()
    }

    private fun limpiarErrorFotoMapa() {
        tvErrorFotoMapa?.visibility = View.GONE
        tvErrorFotoMapa?.text = ""
    }

    /**
     * Does nothing if the label view is absent; otherwise it shows the message and scrolls the
     * label into view.
     */
    private fun mostrarErrorFotoMapa(mensaje: String) {
        val tv = tvErrorFotoMapa ?: return
        tv.visibility = View.VISIBLE
        tv.text = mensaje
        scrollIntoView(tv)
    }

    private fun limpiarErrorGaleriaResumen() {
        tvErrorGaleria?.visibility = View.GONE
        tvErrorGaleria?.text = ""
    }

    /**
     * Makes galeriaErrores exactly as long as galeriaUris and then empties every slot, so each
     * publish attempt starts without old per-photo errors. Example: three photos but one error
     * slot gets two null slots appended, then all three are set to null and rebound.
     */
    private fun sincronizarYVaciarErroresGaleria() {
        while (galeriaErrores.size < galeriaUris.size) galeriaErrores.add(null)
        while (galeriaErrores.size > galeriaUris.size) galeriaErrores.removeAt(galeriaErrores.lastIndex)
        for (i in galeriaErrores.indices) galeriaErrores[i] = null
        if (galeriaUris.isNotEmpty()) {
            galeriaAdapter.notifyItemRangeChanged(0, galeriaUris.size)
        }
    }

    /**
     * Posting waits until the next layout pass, so the just-shown label already has its size and
     * position. The view's drawing rect is converted to the scroll view's coordinates, and the
     * scroll moves by its top minus 120 pixels; a top of 900 gives smoothScrollBy(0, 780).
     */
    private fun scrollIntoView(v: View) {
        val sv = scrollRegistrar ?: return
        sv.post {
            val rect = Rect()
            v.getDrawingRect(rect)
            sv.offsetDescendantRectToMyCoords(v, rect)
            sv.smoothScrollBy(0, rect.top - 120)
        }
    }

    /**
     * The label follows plazaIdPendienteSubirGaleria, so it must be called after every change to
     * that field.
     */
    private fun updatePublicarButtonLabel() {
        btnFinalizar?.text = if (plazaIdPendienteSubirGaleria != null) {
            getString(R.string.registrar_plaza_btn_reintentar_galeria)
        } else {
            getString(R.string.registrar_plaza_btn_publicar)
        }
    }

    /**
     * A blank maps key closes the screen before any listener is set up, because the address search
     * cannot work without Places.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registrar_plaza)

        if (AppConfig.mapsApiKey.isBlank()) {
            Toast.makeText(
                this,
                "Configura MAPS_API_KEY en local.properties",
                Toast.LENGTH_LONG
            ).show()
            finish()
            return
        }

        // Places is initialized once per process with a Spanish locale; the check avoids
        // initializing it again on each activity creation.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, AppConfig.mapsApiKey, Locale("es", "ES"))
        }

        // Inicializa las referencias de la vista
        ivPreview = findViewById(R.id.ivPreviewFoto)
        tvNombreDoc = findViewById(R.id.tvNombreDoc)
        val btnDoc = findViewById<Button>(R.id.btnSubirDocumento)
        val btnFoto = findViewById<Button>(R.id.btnHacerFoto)

        btnFinalizar = findViewById(R.id.btnFinalizarPublicacion)
        pbPublicando = findViewById(R.id.pbPublicando)
        tilPrecio = findViewById(R.id.tilPrecio)
        tilTamano = findViewById(R.id.tilTamano)
        tilDireccion = findViewById(R.id.tilDireccion)
        etDireccion = findViewById(R.id.etDireccion)
        tvErrorFotoMapa = findViewById(R.id.tvErrorFotoMapa)
        tvErrorGaleria = findViewById(R.id.tvErrorGaleria)
        scrollRegistrar = findViewById(R.id.scrollRegistrarPlaza)

        // Configurar el desplegable (Dropdown) de dimensiones
        val opciones = arrayOf("PEQUEÑA", "MEDIANA", "GRANDE")
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, opciones)
        val autoCompleteTextView = findViewById<AutoCompleteTextView>(R.id.spinnerDimensiones)
        autoCompleteTextView.setAdapter(adapter)
        // A click opens the list even when the field is empty, since an AutoCompleteTextView
        // otherwise shows suggestions only while typing.
        autoCompleteTextView.setOnClickListener { autoCompleteTextView.showDropDown() }

        // --- CONFIGURACION DE GOOGLE PLACES ---
        placesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val place = Autocomplete.getPlaceFromIntent(result.data!!)
                
                // 1. Obtener la direccion
                direccionSeleccionada = place.address ?: place.name ?: ""
                etDireccion?.setText(direccionSeleccionada)
                tilDireccion?.error = null
                
                // 2. Capturar Coordenadas
                place.latLng?.let { latLng ->
                    latitudSeleccionada = latLng.latitude
                    longitudSeleccionada = latLng.longitude
                    android.util.Log.d("PLACES", "Ubicación capturada: $latitudSeleccionada, $longitudSeleccionada")
                }
            } else if (result.resultCode != Activity.RESULT_CANCELED && result.data != null) {
                val status = Autocomplete.getStatusFromIntent(result.data!!)
                android.util.Log.e("PLACES", "Error al buscar: $status")
                Toast.makeText(this, "Error en buscador de Google", Toast.LENGTH_SHORT).show()
            }
        }

        // Only NAME, ADDRESS and LAT_LNG are requested, which are exactly the fields the result
        // callback reads.
        val abrirBuscador = {
            val fields = listOf(com.google.android.libraries.places.api.model.Place.Field.NAME, com.google.android.libraries.places.api.model.Place.Field.ADDRESS, com.google.android.libraries.places.api.model.Place.Field.LAT_LNG)
            val intent = com.google.android.libraries.places.widget.Autocomplete.IntentBuilder(
                com.google.android.libraries.places.widget.model.AutocompleteActivityMode.FULLSCREEN, fields
            ).setHint("Buscar dirección").build(this)
            placesLauncher.launch(intent)
        }

        etDireccion?.setOnClickListener { abrirBuscador() }
        tilDireccion?.setEndIconOnClickListener { abrirBuscador() }

        // Acciones de los botones de carga
        btnDoc.setOnClickListener {
            // OpenDocument takes a list of MIME types: PDF, legacy Word and DOCX documents.
            selectDocLauncher.launch(
                arrayOf(
                    "application/pdf",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                )
            )
        }
        btnFoto.setOnClickListener {
            mostrarSelectorFotoPlaza()
        }

        // --- INICIALIZAR GALERIA ---
        rvGaleria = findViewById(R.id.rvGaleriaPlaza)
        // Horizontal strip of thumbnails; it stays hidden until a first photo is added.
        rvGaleria.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvGaleria.adapter = galeriaAdapter
        
        // The limit is checked before the sheet opens, and again in agregarFotoGaleria when a
        // photo actually arrives.
        findViewById<MaterialButton>(R.id.btnAddFotoGaleria).setOnClickListener {
            if (galeriaUris.size >= MAX_GALERIA) {
                Toast.makeText(this, R.string.galeria_max_fotos, Toast.LENGTH_SHORT).show()
            } else {
                mostrarSelectorFotoGaleria()
            }
        }

        btnFinalizar?.setOnClickListener {
            publicarEnServidor()
        }
        // A plaza created before the screen was recreated keeps its id, so publish retries only the
        // gallery.
        if (savedInstanceState?.containsKey("PLAZA_PENDIENTE_GALERIA") == true) {
            // containsKey is checked first because getLong returns 0 for a missing key, which
            // would look like a real plaza id.
            plazaIdPendienteSubirGaleria = savedInstanceState.getLong("PLAZA_PENDIENTE_GALERIA")
        }
        // Runs after the restore so a recreated screen shows the retry label straight away.
        updatePublicarButtonLabel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when non-null, which is what makes the containsKey test in onCreate mean
        // "retry pending".
        plazaIdPendienteSubirGaleria?.let { outState.putLong("PLAZA_PENDIENTE_GALERIA", it) }
    }

    // Lanzadores de archivos
    private val selectDocLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            uriDocumento = uri
            tvNombreDoc.text = "✅ Documento listo (PDF/Word)"
            tvNombreDoc.setTextColor(ContextCompat.getColor(this, R.color.aparkcar_primary_dark))
        }
    }

    // --- FUNCION MAESTRA PARA PUBLICAR ---
    private fun publicarEnServidor() {
        tilPrecio?.error = null
        tilTamano?.error = null
        tilDireccion?.error = null

        // 1. Verificar Sesión
        val sharedPref = getSharedPreferences("AppConfig", MODE_PRIVATE)
        // The logged-in user id is read from the "AppConfig" preferences; the -1 default or any id
        // of 0 or below counts as no session.
        val idReal = sharedPref.getLong("USER_ID", -1L)

        if (idReal <= 0L) {
            Toast.makeText(this, "Sesion expirada. Vuelve a iniciar sesion", Toast.LENGTH_SHORT).show()
            SessionManager.clearAuthState()
            SessionNavigation.redirectToAuthIfNeeded()
            return
        }

        // Reintento solo de galeria (plaza ya creada)
        if (plazaIdPendienteSubirGaleria != null) {
            lifecycleScope.launch {
                setPublicando(true)
                try {
                    // If the user removed every photo before retrying, nothing is left to upload,
                    // so the pending id is dropped and the screen closes as a success.
                    if (galeriaUris.isNotEmpty()) {
                        limpiarErrorGaleriaResumen()
                        sincronizarYVaciarErroresGaleria()
                        // The id is read before the suspending upload; it stays non-null until
                        // this branch clears it.
                        val id = plazaIdPendienteSubirGaleria!!
                        val ok = subirGaleriaTrasCrear(id)
                        if (ok) {
                            plazaIdPendienteSubirGaleria = null
                            updatePublicarButtonLabel()
                            Toast.makeText(this@RegistrarPlazaActivity, "¡Plaza publicada! Validando propiedad...", Toast.LENGTH_LONG).show()
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            Toast.makeText(this@RegistrarPlazaActivity, R.string.registrar_plaza_plaza_creada_galeria_pendiente, Toast.LENGTH_LONG).show()
                            // The pending id is kept, so another press retries again, skipping the
                            // photos that already went up.
                            tvErrorGaleria?.let { scrollIntoView(it) }
                        }
                    } else {
                        plazaIdPendienteSubirGaleria = null
                        updatePublicarButtonLabel()
                        Toast.makeText(this@RegistrarPlazaActivity, R.string.registrar_plaza_galeria_omitida, Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                        finish()
                    }
                } catch (e: Exception) {
                    android.util.Log.e("GALERIA_RETRY", "Error: ${e.message}")
                    Toast.makeText(this@RegistrarPlazaActivity, UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
                } finally {
                    setPublicando(false)
                }
            }
            return
        }

        // 2. Recolección y Limpieza de Datos
        limpiarErrorFotoMapa()
        limpiarErrorGaleriaResumen()
        sincronizarYVaciarErroresGaleria()

        val txtPrecio = findViewById<EditText>(R.id.etPrecio).text.toString()
        // Blank input becomes "0", and unparseable text becomes 0.0. Example: "3.5" gives 3.5, but
        // "3,5" or "abc" give 0.0, which the price check below rejects.
        val precioFinal = txtPrecio.ifEmpty { "0" }.toDoubleOrNull() ?: 0.0

        // Obtenemos el texto directamente del AutoCompleteTextView
        val dimensionesSel = findViewById<AutoCompleteTextView>(R.id.spinnerDimensiones).text.toString()

        // The checks run in order (address, files, coordinates, price, size), and each failure
        // returns before any request is sent.
        if (direccionSeleccionada.isEmpty()) {
            tilDireccion?.error = "Selecciona una dirección"
            Toast.makeText(this, "Selecciona una dirección", Toast.LENGTH_SHORT).show()
            return
        }

        // 3. Validación de archivos y coordenadas Google
        if (uriDocumento == null || uriFoto == null) {
            Toast.makeText(this, "Faltan datos o archivos", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Validación de coordenadas obligatoria
        if (latitudSeleccionada == 0.0 && longitudSeleccionada == 0.0) {
            Toast.makeText(this, "Selecciona la direccion desde el buscador para capturar coordenadas", Toast.LENGTH_LONG).show()
            return
        }

        // Validación de precio
        if (precioFinal <= 0.0) {
            tilPrecio?.error = "Introduce un precio válido"
            Toast.makeText(this, "Introduce un precio valido por hora", Toast.LENGTH_SHORT).show()
            return
        }
        if (dimensionesSel.isBlank()) {
            tilTamano?.error = "Selecciona un tamaño"
            return
        }

        // 4. Hilo de Ejecución (Coroutines)
        lifecycleScope.launch {
            setPublicando(true)
            try {
                // Creamos el JSON con los datos inicializados arriba (textos escapados)
                val jsonString = """
                {
                    "direccion": ${JSONObject.quote(direccionSeleccionada)},
                    "precioHora": ${precioFinal},
                    "propietarioId": $idReal,
                    "dimensiones": ${JSONObject.quote(dimensionesSel)},
                    "latitud": $latitudSeleccionada,
                    "longitud": $longitudSeleccionada
                }
                """.trimIndent()

                android.util.Log.d("DEPURACION_FINAL", "JSON Enviado: $jsonString")

                val jsonPart = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
                // Both files are read fully into memory before the request; either read failing
                // yields null and the request is not sent.
                val docPart = prepararArchivoPart("documento", uriDocumento!!)
                val fotoPart = prepararArchivoPart("foto", uriFoto!!)

                if (docPart != null && fotoPart != null) {
                    val response = RetrofitClient.instance.crearPlaza(jsonPart, docPart, fotoPart)

                    if (response.isSuccessful) {
                        val nuevaPlaza = response.body()
                        val newId = nuevaPlaza?.id
                        
                        // The gallery is uploaded only after the plaza exists and its id is known,
                        // because each photo is posted against that id.
                        if (newId != null && galeriaUris.isNotEmpty()) {
                            val todosBien = subirGaleriaTrasCrear(newId)
                            if (todosBien) {
                                plazaIdPendienteSubirGaleria = null
                                updatePublicarButtonLabel()
                                Toast.makeText(this@RegistrarPlazaActivity, "¡Plaza publicada! Validando propiedad...", Toast.LENGTH_LONG).show()
                                setResult(RESULT_OK)
                                finish()
                            } else {
                                // Storing the id switches the next press into gallery-only retry
                                // mode instead of creating the plaza a second time.
                                plazaIdPendienteSubirGaleria = newId
                                updatePublicarButtonLabel()
                                Toast.makeText(this@RegistrarPlazaActivity, R.string.registrar_plaza_plaza_creada_galeria_pendiente, Toast.LENGTH_LONG).show()
                                tvErrorGaleria?.let { scrollIntoView(it) }
                            }
                        } else {
                            plazaIdPendienteSubirGaleria = null
                            updatePublicarButtonLabel()
                            Toast.makeText(this@RegistrarPlazaActivity, "¡Plaza publicada! Validando propiedad...", Toast.LENGTH_LONG).show()
                            setResult(RESULT_OK)
                            finish()
                        }
                    } else {
                        // The server message is turned into display text; if it looks like a
                        // main-photo problem, it is also shown under the photo and scrolled into
                        // view.
                        val msg = UiErrorMessages.fromResponse(response)
                        if (UiErrorMessages.looksLikePlazaMainPhotoError(msg)) {
                            mostrarErrorFotoMapa(msg)
                        } else {
                            limpiarErrorFotoMapa()
                        }
                        Toast.makeText(this@RegistrarPlazaActivity, msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    // Only a failed main-photo read gets its own label; a failed document read is
                    // reported by the toast alone.
                    if (fotoPart == null) {
                        mostrarErrorFotoMapa(getString(R.string.registrar_plaza_error_leer_foto_mapa))
                    } else {
                        limpiarErrorFotoMapa()
                    }
                    Toast.makeText(this@RegistrarPlazaActivity, "Error al procesar los archivos", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                android.util.Log.e("CONEXION", "Error: ${e.message}")
                Toast.makeText(this@RegistrarPlazaActivity, UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
            } finally {
                setPublicando(false)
            }
        }
    }

    /**
     * While publishing, the button is disabled, so a second press cannot start another request,
     * and the progress indicator is shown.
     */
    private fun setPublicando(publicando: Boolean) {
        btnFinalizar?.isEnabled = !publicando
        pbPublicando?.visibility = if (publicando) View.VISIBLE else View.GONE
    }

    /**
     * Uploads the gallery photos that have not gone up yet one by one to an already created plaza.
     * It returns true only when none failed, and an empty gallery returns true. Per-photo messages
     * go into galeriaErrores at the same index, so the adapter can show them on the matching
     * thumbnail.
     */
    private suspend fun subirGaleriaTrasCrear(newId: Long): Boolean {
        // Re-aligns the error list with the photos and clears it, so after this run only this
        // run's failures are shown.
        while (galeriaErrores.size < galeriaUris.size) galeriaErrores.add(null)
        while (galeriaErrores.size > galeriaUris.size) galeriaErrores.removeAt(galeriaErrores.lastIndex)
        for (i in galeriaErrores.indices) galeriaErrores[i] = null
        if (galeriaUris.isNotEmpty()) {
            galeriaAdapter.notifyItemRangeChanged(0, galeriaUris.size)
        }
        if (galeriaUris.isEmpty()) return true
        var ok = 0
        var fail = 0
        // Snapshot of the photos uploaded in earlier attempts; a retry skips them.
        val yaSubidas = galeriaSubidas.toSet()
        // Goes over a copy, since the user may add or remove photos while an upload is suspended.
        // A photo removed meanwhile is skipped, and each error goes to the photo's current position.
        for ((i, uri) in galeriaUris.toList().withIndex()) {
            // Skips photos uploaded before and photos the user removed while an earlier upload was
            // suspended.
            if (uri in yaSubidas || uri !in galeriaUris) continue
            // The number comes from the snapshot position and the total from the current list; for
            // the second of three photos it shows 2 and 3.
            Toast.makeText(this, getString(R.string.galeria_subiendo_format, i + 1, galeriaUris.size), Toast.LENGTH_SHORT).show()
            val part = prepararArchivoPart("foto", uri)
            if (part == null) {
                // An unreadable photo counts as a failure without sending a request, and its error
                // goes to the slot at its current position.
                fail++
                val pos = galeriaUris.indexOf(uri)
                if (pos in galeriaErrores.indices) {
                    galeriaErrores[pos] = getString(R.string.registrar_plaza_error_leer_foto_galeria)
                    galeriaAdapter.notifyItemChanged(pos)
                }
                continue
            }
            try {
                val r = RetrofitClient.instance.subirFotoGaleria(newId, part)
                if (r.isSuccessful) {
                    // Recording the URI is what keeps this photo from being sent again on a retry.
                    ok++
                    galeriaSubidas.add(uri)
                } else {
                    fail++
                    val msg = UiErrorMessages.fromResponse(r)
                    val pos = galeriaUris.indexOf(uri)
                    if (pos in galeriaErrores.indices) {
                        galeriaErrores[pos] = msg
                        galeriaAdapter.notifyItemChanged(pos)
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("GALERIA", "Error subiendo foto: ${e.message}")
                fail++
                val pos = galeriaUris.indexOf(uri)
                if (pos in galeriaErrores.indices) {
                    galeriaErrores[pos] = UiErrorMessages.fromException(e)
                    galeriaAdapter.notifyItemChanged(pos)
                }
            }
        }
        // Skipped photos are in neither count. Example: four photos, two uploaded earlier and one
        // of the other two failing, gives ok 1 and fail 1.
        Toast.makeText(this, getString(R.string.galeria_resultado_format, ok, fail), Toast.LENGTH_LONG).show()
        // With any failure the summary label shows the failure count and is scrolled into view,
        // and false keeps the pending retry state.
        return if (fail > 0) {
            tvErrorGaleria?.visibility = View.VISIBLE
            tvErrorGaleria?.text = getString(R.string.registrar_plaza_galeria_resumen_errores, fail)
            tvErrorGaleria?.let { scrollIntoView(it) }
            false
        } else {
            limpiarErrorGaleriaResumen()
            true
        }
    }

    /**
     * Builds a multipart part from a content URI: the MIME type comes from the ContentResolver
     * (defaulting to application/octet-stream), the whole stream is read into memory, and the file
     * name is "upload_" plus the current milliseconds. Example: image/png gives
     * "upload_<millis>.png", while an unlisted type gets no extension. Any exception is logged and
     * turns into null.
     */
    private fun prepararArchivoPart(partName: String, fileUri: Uri): MultipartBody.Part? {
        return try {
            val mimeType = contentResolver.getType(fileUri) ?: "application/octet-stream"

            // openInputStream can return null, and that is reported as null just like a read
            // error.
            val inputStream = contentResolver.openInputStream(fileUri) ?: return null
            // use closes the stream even when readBytes throws.
            val fileBytes = inputStream.use { it.readBytes() }

            val requestBody = fileBytes.toRequestBody(mimeType.toMediaTypeOrNull())

            // Generar la extensión del nombre de archivo a partir del tipo MIME
            val extension = when (mimeType.lowercase()) {
                "image/jpeg" -> "jpg"
                "image/png" -> "png"
                "application/pdf" -> "pdf"
                "application/msword" -> "doc"
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "docx"
                "image/webp" -> "webp"
                else -> null
            }

            val fileName = if (extension != null) {
                "upload_${System.currentTimeMillis()}.$extension"
            } else {
                "upload_${System.currentTimeMillis()}"
            }

            MultipartBody.Part.createFormData(partName, fileName, requestBody)
        } catch (e: Exception) {
            android.util.Log.e("FILES", "Error al leer archivo: ${e.message}")
            null
        }
    }

    companion object {
        /**
         * Checked both before the source sheet opens and when a photo is added.
         */
        private const val MAX_GALERIA = 6
    }
}
