/*
 * Gives typed, non-null access to the views of the item_plaza_perfil layout, whose root is a
 * MaterialCardView. Both inflate overloads build the view tree and end in bind, and callers that
 * already hold a tree call bind directly. bind looks up each required child in a fixed order and
 * passes them all to the private constructor, so a binding exists only when every child was found.
 * Its fields are final and set once, so it reflects the tree as it was at bind time.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

public final class ItemPlazaPerfilBinding implements ViewBinding {
  /**
   * Private so that callers reach it through getRoot, which returns the narrowed MaterialCardView
   * type instead of a plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Barrier barrierPlazaCardBottom;

  @NonNull
  public final MaterialButton btnGestionar;

  @NonNull
  public final MaterialCardView cardPlazaThumb;

  @NonNull
  public final Chip chipEstadoPlaza;

  @NonNull
  public final ImageView ivPlazaFoto;

  @NonNull
  public final TextView tvDimensionesLabel;

  @NonNull
  public final TextView tvDireccion;

  @NonNull
  public final TextView tvPrecio;

  private ItemPlazaPerfilBinding(@NonNull MaterialCardView rootView,
      @NonNull Barrier barrierPlazaCardBottom, @NonNull MaterialButton btnGestionar,
      @NonNull MaterialCardView cardPlazaThumb, @NonNull Chip chipEstadoPlaza,
      @NonNull ImageView ivPlazaFoto, @NonNull TextView tvDimensionesLabel,
      @NonNull TextView tvDireccion, @NonNull TextView tvPrecio) {
    this.rootView = rootView;
    this.barrierPlazaCardBottom = barrierPlazaCardBottom;
    this.btnGestionar = btnGestionar;
    this.cardPlazaThumb = cardPlazaThumb;
    this.chipEstadoPlaza = chipEstadoPlaza;
    this.ivPlazaFoto = ivPlazaFoto;
    this.tvDimensionesLabel = tvDimensionesLabel;
    this.tvDireccion = tvDireccion;
    this.tvPrecio = tvPrecio;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlazaPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlazaPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout parameters for the root, and attaching is done
    // separately below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_plaza_perfil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a child is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemPlazaPerfilBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding that resource id;
    // reaching the return means all eight lookups succeeded.
    missingId: {
      id = R.id.barrierPlazaCardBottom;
      // The lookup order decides which id is reported: with both btnGestionar and tvPrecio absent,
      // only btnGestionar is named.
      Barrier barrierPlazaCardBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierPlazaCardBottom == null) {
        break missingId;
      }

      id = R.id.btnGestionar;
      MaterialButton btnGestionar = ViewBindings.findChildViewById(rootView, id);
      if (btnGestionar == null) {
        break missingId;
      }

      id = R.id.cardPlazaThumb;
      MaterialCardView cardPlazaThumb = ViewBindings.findChildViewById(rootView, id);
      if (cardPlazaThumb == null) {
        break missingId;
      }

      id = R.id.chipEstadoPlaza;
      Chip chipEstadoPlaza = ViewBindings.findChildViewById(rootView, id);
      if (chipEstadoPlaza == null) {
        break missingId;
      }

      id = R.id.ivPlazaFoto;
      ImageView ivPlazaFoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPlazaFoto == null) {
        break missingId;
      }

      id = R.id.tvDimensionesLabel;
      TextView tvDimensionesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDimensionesLabel == null) {
        break missingId;
      }

      id = R.id.tvDireccion;
      TextView tvDireccion = ViewBindings.findChildViewById(rootView, id);
      if (tvDireccion == null) {
        break missingId;
      }

      id = R.id.tvPrecio;
      TextView tvPrecio = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecio == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView; any other root type fails here
      // with a ClassCastException.
      return new ItemPlazaPerfilBinding((MaterialCardView) rootView, barrierPlazaCardBottom,
          btnGestionar, cardPlazaThumb, chipEstadoPlaza, ivPlazaFoto, tvDimensionesLabel,
          tvDireccion, tvPrecio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
