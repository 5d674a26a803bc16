/*
 * Inflates the bottom_sheet_plaza layout and holds final, non-null references to ten of its views
 * under a LinearLayout root: two MaterialButtons, a ShapeableImageView, a ViewPager2, a nested
 * LinearLayout and five TextViews. inflate builds the view tree and passes it to bind. bind finds
 * each view by ID and calls the private constructor only once all ten are present, so no instance
 * exists with a field left empty.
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
import androidx.viewpager2.widget.ViewPager2;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;

public final class BottomSheetPlazaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnFavorito;

  @NonNull
  public final MaterialButton btnReservar;

  @NonNull
  public final ShapeableImageView ivFotoPlaza;

  @NonNull
  public final LinearLayout lytDotsFotosPlaza;

  @NonNull
  public final TextView tvAvisoImagen;

  @NonNull
  public final TextView tvContadorFotos;

  @NonNull
  public final TextView tvPrecioPlaza;

  @NonNull
  public final TextView tvTituloPlaza;

  @NonNull
  public final TextView tvValoracionPlaza;

  @NonNull
  public final ViewPager2 vpFotosPlaza;

  private BottomSheetPlazaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnFavorito, @NonNull MaterialButton btnReservar,
      @NonNull ShapeableImageView ivFotoPlaza, @NonNull LinearLayout lytDotsFotosPlaza,
      @NonNull TextView tvAvisoImagen, @NonNull TextView tvContadorFotos,
      @NonNull TextView tvPrecioPlaza, @NonNull TextView tvTituloPlaza,
      @NonNull TextView tvValoracionPlaza, @NonNull ViewPager2 vpFotosPlaza) {
    this.rootView = rootView;
    this.btnFavorito = btnFavorito;
    this.btnReservar = btnReservar;
    this.ivFotoPlaza = ivFotoPlaza;
    this.lytDotsFotosPlaza = lytDotsFotosPlaza;
    this.tvAvisoImagen = tvAvisoImagen;
    this.tvContadorFotos = tvContadorFotos;
    this.tvPrecioPlaza = tvPrecioPlaza;
    this.tvTituloPlaza = tvTituloPlaza;
    this.tvValoracionPlaza = tvValoracionPlaza;
    this.vpFotosPlaza = vpFotosPlaza;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with a null parent and no attachment. The root then gets no layout
   * parameters from a parent, since none is available to generate them.
   */
  @NonNull
  public static BottomSheetPlazaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPlazaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the inflated root rather than the parent, and bind
    // needs that root. A non-null parent still provides layout parameters. Attaching happens
    // separately through addView, which fails on a null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_plaza, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPlazaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run in the fixed order below and stop at the first null. id is written
    // before each lookup so it names the failing view. For example, if ivFotoPlaza is missing, the
    // two buttons are found and id is R.id.ivFotoPlaza when the break runs.
    missingId: {
      id = R.id.btnFavorito;
      MaterialButton btnFavorito = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorito == null) {
        break missingId;
      }

      id = R.id.btnReservar;
      MaterialButton btnReservar = ViewBindings.findChildViewById(rootView, id);
      if (btnReservar == null) {
        break missingId;
      }

      id = R.id.ivFotoPlaza;
      ShapeableImageView ivFotoPlaza = ViewBindings.findChildViewById(rootView, id);
      if (ivFotoPlaza == null) {
        break missingId;
      }

      id = R.id.lytDotsFotosPlaza;
      LinearLayout lytDotsFotosPlaza = ViewBindings.findChildViewById(rootView, id);
      if (lytDotsFotosPlaza == null) {
        break missingId;
      }

      id = R.id.tvAvisoImagen;
      TextView tvAvisoImagen = ViewBindings.findChildViewById(rootView, id);
      if (tvAvisoImagen == null) {
        break missingId;
      }

      id = R.id.tvContadorFotos;
      TextView tvContadorFotos = ViewBindings.findChildViewById(rootView, id);
      if (tvContadorFotos == null) {
        break missingId;
      }

      id = R.id.tvPrecioPlaza;
      TextView tvPrecioPlaza = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecioPlaza == null) {
        break missingId;
      }

      id = R.id.tvTituloPlaza;
      TextView tvTituloPlaza = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloPlaza == null) {
        break missingId;
      }

      id = R.id.tvValoracionPlaza;
      TextView tvValoracionPlaza = ViewBindings.findChildViewById(rootView, id);
      if (tvValoracionPlaza == null) {
        break missingId;
      }

      id = R.id.vpFotosPlaza;
      // The ViewPager2 is looked up like any other view; no adapter is set on it here.
      ViewPager2 vpFotosPlaza = ViewBindings.findChildViewById(rootView, id);
      if (vpFotosPlaza == null) {
        break missingId;
      }

      // Reached only when all ten views were found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new BottomSheetPlazaBinding((LinearLayout) rootView, btnFavorito, btnReservar,
          ivFotoPlaza, lytDotsFotosPlaza, tvAvisoImagen, tvContadorFotos, tvPrecioPlaza,
          tvTituloPlaza, tvValoracionPlaza, vpFotosPlaza);
    }
    // Only the first missing view is named in the message; views after it in the order above are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
