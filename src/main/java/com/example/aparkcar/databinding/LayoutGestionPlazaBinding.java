/*
 * Gives typed, non-null access to the views of the layout_gestion_plaza layout: three
 * MaterialButtons, a MaterialCardView, a Chip and three TextViews under a LinearLayout root.
 * Inflation always goes through bind, which checks each required id in turn and only then calls
 * the private constructor, so no field of a returned binding is null. The fields are final and set
 * once, and the binding keeps no other state.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

public final class LayoutGestionPlazaBinding implements ViewBinding {
  /**
   * Typed as LinearLayout to match the layout root, and getRoot returns it with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEditarPrecio;

  @NonNull
  public final MaterialButton btnEliminarPlaza;

  @NonNull
  public final MaterialButton btnPausarPlaza;

  @NonNull
  public final MaterialCardView cardNotaModeracion;

  @NonNull
  public final Chip chipEstadoPlaza;

  @NonNull
  public final TextView tvGestionPlazaDireccion;

  @NonNull
  public final TextView tvMotivoIA;

  @NonNull
  public final TextView tvTituloGestion;

  private LayoutGestionPlazaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEditarPrecio, @NonNull MaterialButton btnEliminarPlaza,
      @NonNull MaterialButton btnPausarPlaza, @NonNull MaterialCardView cardNotaModeracion,
      @NonNull Chip chipEstadoPlaza, @NonNull TextView tvGestionPlazaDireccion,
      @NonNull TextView tvMotivoIA, @NonNull TextView tvTituloGestion) {
    this.rootView = rootView;
    this.btnEditarPrecio = btnEditarPrecio;
    this.btnEliminarPlaza = btnEliminarPlaza;
    this.btnPausarPlaza = btnPausarPlaza;
    this.cardNotaModeracion = cardNotaModeracion;
    this.chipEstadoPlaza = chipEstadoPlaza;
    this.tvGestionPlazaDireccion = tvGestionPlazaDireccion;
    this.tvMotivoIA = tvMotivoIA;
    this.tvTituloGestion = tvTituloGestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGestionPlazaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root has no layout parameters derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGestionPlazaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the layout root itself; the add below
    // does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_gestion_plaza, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGestionPlazaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup leaves this block early with id naming that child and skips the constructor;
    // only when all eight lookups succeed is the return reached.
    missingId: {
      id = R.id.btnEditarPrecio;
      MaterialButton btnEditarPrecio = ViewBindings.findChildViewById(rootView, id);
      if (btnEditarPrecio == null) {
        break missingId;
      }

      id = R.id.btnEliminarPlaza;
      MaterialButton btnEliminarPlaza = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminarPlaza == null) {
        break missingId;
      }

      id = R.id.btnPausarPlaza;
      MaterialButton btnPausarPlaza = ViewBindings.findChildViewById(rootView, id);
      if (btnPausarPlaza == null) {
        break missingId;
      }

      id = R.id.cardNotaModeracion;
      MaterialCardView cardNotaModeracion = ViewBindings.findChildViewById(rootView, id);
      if (cardNotaModeracion == null) {
        break missingId;
      }

      id = R.id.chipEstadoPlaza;
      // R.id values are shared across the whole app, so this is the same constant
      // item_plaza_perfil uses for its chip; each binding searches only beneath its own root, so
      // the two do not collide.
      Chip chipEstadoPlaza = ViewBindings.findChildViewById(rootView, id);
      if (chipEstadoPlaza == null) {
        break missingId;
      }

      id = R.id.tvGestionPlazaDireccion;
      TextView tvGestionPlazaDireccion = ViewBindings.findChildViewById(rootView, id);
      if (tvGestionPlazaDireccion == null) {
        break missingId;
      }

      id = R.id.tvMotivoIA;
      TextView tvMotivoIA = ViewBindings.findChildViewById(rootView, id);
      if (tvMotivoIA == null) {
        break missingId;
      }

      id = R.id.tvTituloGestion;
      TextView tvTituloGestion = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloGestion == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout. The three TextView arguments share a
      // type, so their order must match the constructor's parameters or the fields get the wrong
      // views.
      return new LayoutGestionPlazaBinding((LinearLayout) rootView, btnEditarPrecio,
          btnEliminarPlaza, btnPausarPlaza, cardNotaModeracion, chipEstadoPlaza,
          tvGestionPlazaDireccion, tvMotivoIA, tvTituloGestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
