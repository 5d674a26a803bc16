/*
 * Shows parking spots fetched from the backend as clusters on a map, with a search box that moves
 * the camera to a geocoded address. The map arrives asynchronously: onCreateView requests it, and
 * onMapReady stores it in mMap, builds the ClusterManager and only then starts the first load.
 * Every later use of mMap and clusterManager depends on that order. cargarPlazasEnMapa runs in
 * lifecycleScope, swaps the progress bar and reload button around the request, and replaces all
 * cluster items on each success.
 */
package com.example.aparkcar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.aparkcar.map.PlazaClusterItem
import com.example.aparkcar.map.PlazaClusterRenderer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.maps.android.clustering.ClusterManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExplorarFragment : Fragment(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; because it is lateinit, reading it earlier throws.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Stays null until configurarCluster runs, so the safe calls in cargarPlazasEnMapa add nothing
     * before the map is ready.
     */
    private var clusterManager: ClusterManager<PlazaClusterItem>? = null
    private var pb: ProgressBar? = null
    private var btnReload: MaterialButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_explorar, container, false)
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pb = view.findViewById(R.id.pbExplorar)
        btnReload = view.findViewById(R.id.btnReloadPlazasMapa)
        // Reloads the whole list; the button is shown again only after a failed load.
        btnReload?.setOnClickListener {
            cargarPlazasEnMapa()
        }

        val searchView = view.findViewById<SearchView>(R.id.searchViewDestino)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning true marks the submit as handled, so null or blank queries are swallowed
            // without a search.
            override fun onQueryTextSubmit(query: String?): Boolean {

                if (!query.isNullOrBlank()) {
                    buscarLugarEnMapa(query)

                    searchView.clearFocus()
                }
                
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                // Returning false leaves text changes to the SearchView's default handling;
                // nothing is searched while typing.
                return false
            }
        })
    }

    // Función para buscar un lugar en el mapa
    private fun buscarLugarEnMapa(direccion: String) {
        val geocoder = android.location.Geocoder(requireContext(), java.util.Locale.getDefault())
        lifecycleScope.launch {
            try {
                // Asks for at most one result and uses only that best match. Geocoder failures land
                // in the catch below. The lookup goes over the network, so it runs off the main
                // thread.
                val direcciones = withContext(Dispatchers.IO) { geocoder.getFromLocationName(direccion, 1) }

                if (!direcciones.isNullOrEmpty()) {
                    val loc = direcciones[0]
                    val latLng = LatLng(loc.latitude, loc.longitude)

                    // Moves to the first match at zoom 15, closer than the zoom 12 start view.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                    android.util.Log.d("BUSQUEDA", "Yendo a: ${loc.getAddressLine(0)}")
                } else {
                    android.widget.Toast.makeText(context, "No se encontró: $direccion", android.widget.Toast.LENGTH_SHORT).show()
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e // The fragment is gone (context null): nothing to show.
            } catch (e: Exception) {
                android.util.Log.e("BUSQUEDA", "Error: ${e.message}")
                android.widget.Toast.makeText(context, "Error en el servicio de búsqueda", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Start view at fixed coordinates and zoom 12, shown before any plazas arrive.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.416775, -3.703790), 12f))
        // The cluster manager must exist before the load, or the safe calls there would add no
        // items.
        configurarCluster()
        cargarPlazasEnMapa()
    }

    // configurar cluster
    private fun configurarCluster() {
        clusterManager = ClusterManager<PlazaClusterItem>(requireContext(), mMap)
        clusterManager?.renderer = PlazaClusterRenderer(requireContext(), mMap, clusterManager!!)

        // Listener cuando el usuario toca un cluster no es una plaza individual
        clusterManager?.setOnClusterClickListener { cluster ->
            try {
                // Gathers every position in the tapped cluster so the camera can fit the whole
                // group.
                val boundsBuilder = com.google.android.gms.maps.model.LatLngBounds.builder()
                cluster.items.forEach { item ->
                    boundsBuilder.include(item.position)
                }

                val bounds = boundsBuilder.build()

                // Animamos la cámara para encuadrar todas las plazas de ese grupo
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120)) // 120px de margen
            } catch (e: Exception) {
                // Si los markers están todos exactamente en el mismo punto, no se puede hacer "bounds"
                mMap.animateCamera(CameraUpdateFactory.zoomIn())
            }
            // Returning true stops the default marker handling from also running.
            true // Consumimos el evento
        }

        // The manager reclusters each time the camera stops, so zooming splits or merges groups.
        // Marker and info-window taps are routed to it so that the cluster click listener above
        // fires.
        mMap.setOnCameraIdleListener(clusterManager)
        mMap.setOnMarkerClickListener(clusterManager)
        mMap.setOnInfoWindowClickListener(clusterManager)
    }

    // carga de plazas en mapa
    private fun cargarPlazasEnMapa() {

        lifecycleScope.launch {

            // The spinner shows and reload hides while the request runs; the finally block hides
            // the spinner in every outcome.
            pb?.visibility = View.VISIBLE
            btnReload?.visibility = View.GONE

            try {

                // Suspending Retrofit call. Network failures arrive as exceptions in the catch
                // below, and HTTP error codes arrive as an unsuccessful response.
                val response = RetrofitClient.getInstance().obtenerPlazas()

                if (response.isSuccessful) {

                    // A null body counts as an empty list, so the map is still cleared and the
                    // empty notice shown.
                    val listaPlazas = response.body() ?: emptyList()

                    // clear() drops the drawn markers and clearItems() empties the manager's own
                    // list; without both, a reload would stack new items on the old ones.
                    mMap.clear()
                    clusterManager?.clearItems()

                    if (listaPlazas.isEmpty()) {

                        Toast.makeText(
                            context,
                            "No hay plazas disponibles por ahora",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    listaPlazas.forEach { plaza ->

                        val pos =
                            LatLng(plaza.latitud, plaza.longitud)

                        val titulo =
                            plaza.direccion ?: "Plaza"

                        // For example, a precioHora of 2.5 gives the snippet "2.5€/h".
                        val snippet =
                            "${plaza.precioHora}€/h"

                        clusterManager?.addItem(
                            PlazaClusterItem(
                                plazaId = plaza.id,
                                latLng = pos,
                                title = titulo,
                                snippet = snippet
                            )
                        )
                    }

                    // Items added above stay hidden until this reclustering renders them.
                    clusterManager?.cluster()

                } else {

                    Toast.makeText(
                        context,
                        "No se pudieron cargar las plazas",
                        Toast.LENGTH_SHORT
                    ).show()

                    // On a non-2xx answer the markers from the previous load stay on the map, and
                    // the button lets the user retry.
                    btnReload?.visibility = View.VISIBLE
                }

            } catch (e: Exception) {

                android.util.Log.e(
                    "MAPA",
                    "Error al cargar: ${e.message}"
                )

                Toast.makeText(
                    context,
                    "Sin conexión. Pulsa reintentar.",
                    Toast.LENGTH_SHORT
                ).show()

                btnReload?.visibility = View.VISIBLE

            } finally {

                pb?.visibility = View.GONE
            }
        }
    }
}
