/*
 * Inflates the bottom_sheet_gestion_incidencia layout and binds its LinearLayout root, the nested
 * LinearLayout lytAccionesIncidencia and the TextView tvIncidenciaGestionResumen. Callers obtain
 * the views through inflate, which hands the tree to bind. bind throws rather than return an
 * instance with either child missing.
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

public final class BottomSheetGestionIncidenciaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lytAccionesIncidencia;

  @NonNull
  public final TextView tvIncidenciaGestionResumen;

  private BottomSheetGestionIncidenciaBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lytAccionesIncidencia,
      @NonNull TextView tvIncidenciaGestionResumen) {
    this.rootView = rootView;
    this.lytAccionesIncidencia = lytAccionesIncidencia;
    this.tvIncidenciaGestionResumen = tvIncidenciaGestionResumen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetGestionIncidenciaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetGestionIncidenciaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached so that inflate gets the layout root itself back. When
    // attachToParent is true, the parent must be non-null for the later addView.
    View root = inflater.inflate(R.layout.bottom_sheet_gestion_incidencia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetGestionIncidenciaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The two lookups run in order and id tracks the current one. So a missing
    // lytAccionesIncidencia is the one reported, even if the TextView is also absent.
    missingId: {
      id = R.id.lytAccionesIncidencia;
      LinearLayout lytAccionesIncidencia = ViewBindings.findChildViewById(rootView, id);
      if (lytAccionesIncidencia == null) {
        break missingId;
      }

      id = R.id.tvIncidenciaGestionResumen;
      TextView tvIncidenciaGestionResumen = ViewBindings.findChildViewById(rootView, id);
      if (tvIncidenciaGestionResumen == null) {
        break missingId;
      }

      // Reached only when both children were found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new BottomSheetGestionIncidenciaBinding((LinearLayout) rootView,
          lytAccionesIncidencia, tvIncidenciaGestionResumen);
    }
    // Turns the numeric ID into its full resource name for the exception text; the message ends in
    // id/tvIncidenciaGestionResumen when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
