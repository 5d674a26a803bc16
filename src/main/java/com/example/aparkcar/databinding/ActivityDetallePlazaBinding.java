/*
 * Binds the views of the activity_detalle_plaza layout to typed fields under a CoordinatorLayout
 * root. The fourteen children include buttons, a calendar, an image, two RecyclerViews, a
 * TabLayout and text views. The path always runs inflate, then bind, then the private constructor.
 * bind checks every child before building anything, so either each field holds a live view or no
 * instance is returned. The fields are final and set once, so the instance keeps pointing at the
 * same views for as long as it lives.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class ActivityDetallePlazaBinding implements ViewBinding {
  /**
   * Returned by getRoot and passed to setContentView or similar. bind obtains it by casting the
   * view it receives, so the layout's top element must be a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnConfirmarReserva;

  @NonNull
  public final MaterialButton btnFechaEntrada;

  @NonNull
  public final CalendarView calendarDisponibilidad;

  @NonNull
  public final ImageView ivDetalleFoto;

  @NonNull
  public final RecyclerView rvGaleriaDetalle;

  @NonNull
  public final RecyclerView rvTramosOcupados;

  @NonNull
  public final TabLayout tabTipoReserva;

  @NonNull
  public final TextView tvDetalleDimensiones;

  @NonNull
  public final TextView tvDetalleDireccion;

  @NonNull
  public final TextView tvDetallePrecio;

  @NonNull
  public final TextView tvResumenReserva;

  @NonNull
  public final TextView tvSinTramos;

  @NonNull
  public final TextView tvTituloGaleria;

  @NonNull
  public final TextView tvTituloTramos;

  /**
   * Only bind calls this, after confirming all fourteen children exist, so no field here is ever
   * null.
   */
  private ActivityDetallePlazaBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnConfirmarReserva, @NonNull MaterialButton btnFechaEntrada,
      @NonNull CalendarView calendarDisponibilidad, @NonNull ImageView ivDetalleFoto,
      @NonNull RecyclerView rvGaleriaDetalle, @NonNull RecyclerView rvTramosOcupados,
      @NonNull TabLayout tabTipoReserva, @NonNull TextView tvDetalleDimensiones,
      @NonNull TextView tvDetalleDireccion, @NonNull TextView tvDetallePrecio,
      @NonNull TextView tvResumenReserva, @NonNull TextView tvSinTramos,
      @NonNull TextView tvTituloGaleria, @NonNull TextView tvTituloTramos) {
    this.rootView = rootView;
    this.btnConfirmarReserva = btnConfirmarReserva;
    this.btnFechaEntrada = btnFechaEntrada;
    this.calendarDisponibilidad = calendarDisponibilidad;
    this.ivDetalleFoto = ivDetalleFoto;
    this.rvGaleriaDetalle = rvGaleriaDetalle;
    this.rvTramosOcupados = rvTramosOcupados;
    this.tabTipoReserva = tabTipoReserva;
    this.tvDetalleDimensiones = tvDetalleDimensiones;
    this.tvDetalleDireccion = tvDetalleDireccion;
    this.tvDetallePrecio = tvDetallePrecio;
    this.tvResumenReserva = tvResumenReserva;
    this.tvSinTramos = tvSinTramos;
    this.tvTituloGaleria = tvTituloGaleria;
    this.tvTituloTramos = tvTituloTramos;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetallePlazaBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no container: nothing is attached, and the root's layout params
    // are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetallePlazaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build the correct LayoutParams while still
    // returning the inflated view itself. With true it would return the parent, and bind would
    // then look for children in the wrong tree.
    View root = inflater.inflate(R.layout.activity_detalle_plaza, parent, false);
    // Attaching here, after inflation, requires parent to be non-null when the flag is true,
    // because addView is invoked on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetallePlazaBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block, so that any missing view jumps straight to the error path below. The id
    // variable is updated before every lookup for this reason: for example, if
    // calendarDisponibilidad is absent while both buttons were found, id equals
    // R.id.calendarDisponibilidad at the break.
    missingId: {
      id = R.id.btnConfirmarReserva;
      MaterialButton btnConfirmarReserva = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarReserva == null) {
        break missingId;
      }

      id = R.id.btnFechaEntrada;
      MaterialButton btnFechaEntrada = ViewBindings.findChildViewById(rootView, id);
      if (btnFechaEntrada == null) {
        break missingId;
      }

      id = R.id.calendarDisponibilidad;
      CalendarView calendarDisponibilidad = ViewBindings.findChildViewById(rootView, id);
      if (calendarDisponibilidad == null) {
        break missingId;
      }

      id = R.id.ivDetalleFoto;
      ImageView ivDetalleFoto = ViewBindings.findChildViewById(rootView, id);
      if (ivDetalleFoto == null) {
        break missingId;
      }

      id = R.id.rvGaleriaDetalle;
      RecyclerView rvGaleriaDetalle = ViewBindings.findChildViewById(rootView, id);
      if (rvGaleriaDetalle == null) {
        break missingId;
      }

      id = R.id.rvTramosOcupados;
      RecyclerView rvTramosOcupados = ViewBindings.findChildViewById(rootView, id);
      if (rvTramosOcupados == null) {
        break missingId;
      }

      id = R.id.tabTipoReserva;
      TabLayout tabTipoReserva = ViewBindings.findChildViewById(rootView, id);
      if (tabTipoReserva == null) {
        break missingId;
      }

      id = R.id.tvDetalleDimensiones;
      TextView tvDetalleDimensiones = ViewBindings.findChildViewById(rootView, id);
      if (tvDetalleDimensiones == null) {
        break missingId;
      }

      id = R.id.tvDetalleDireccion;
      TextView tvDetalleDireccion = ViewBindings.findChildViewById(rootView, id);
      if (tvDetalleDireccion == null) {
        break missingId;
      }

      id = R.id.tvDetallePrecio;
      TextView tvDetallePrecio = ViewBindings.findChildViewById(rootView, id);
      if (tvDetallePrecio == null) {
        break missingId;
      }

      id = R.id.tvResumenReserva;
      TextView tvResumenReserva = ViewBindings.findChildViewById(rootView, id);
      if (tvResumenReserva == null) {
        break missingId;
      }

      id = R.id.tvSinTramos;
      TextView tvSinTramos = ViewBindings.findChildViewById(rootView, id);
      if (tvSinTramos == null) {
        break missingId;
      }

      id = R.id.tvTituloGaleria;
      TextView tvTituloGaleria = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloGaleria == null) {
        break missingId;
      }

      id = R.id.tvTituloTramos;
      TextView tvTituloTramos = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloTramos == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. The cast of rootView happens here, after
      // the lookups, so a wrongly typed root with all children present fails with
      // ClassCastException rather than the missing-view error.
      return new ActivityDetallePlazaBinding((CoordinatorLayout) rootView, btnConfirmarReserva,
          btnFechaEntrada, calendarDisponibilidad, ivDetalleFoto, rvGaleriaDetalle,
          rvTramosOcupados, tabTipoReserva, tvDetalleDimensiones, tvDetalleDireccion,
          tvDetallePrecio, tvResumenReserva, tvSinTramos, tvTituloGaleria, tvTituloTramos);
    }
    // getResourceName maps the last assigned id back to its name, and the exception message
    // carries it, for example ending in id/tvSinTramos.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
