/*
 * Gives typed access to the three TextViews of the item_tramo_ocupado layout, rooted at a
 * MaterialCardView. Inflation always ends in bind, which resolves the children in a fixed order
 * and constructs the binding only once all three are found.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemTramoOcupadoBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot already typed as MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvTramoDetalle;

  @NonNull
  public final TextView tvTramoEstado;

  @NonNull
  public final TextView tvTramoHorario;

  private ItemTramoOcupadoBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvTramoDetalle, @NonNull TextView tvTramoEstado,
      @NonNull TextView tvTramoHorario) {
    this.rootView = rootView;
    this.tvTramoDetalle = tvTramoDetalle;
    this.tvTramoEstado = tvTramoEstado;
    this.tvTramoHorario = tvTramoHorario;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTramoOcupadoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTramoOcupadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At inflation the parent only provides layout parameters for the root; attaching is the
    // separate step below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_tramo_ocupado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTramoOcupadoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the constructor and keeps id at the lookup that failed;
    // with tvTramoEstado missing, the message names tvTramoEstado, since tvTramoDetalle was found
    // first.
    missingId: {
      id = R.id.tvTramoDetalle;
      TextView tvTramoDetalle = ViewBindings.findChildViewById(rootView, id);
      if (tvTramoDetalle == null) {
        break missingId;
      }

      id = R.id.tvTramoEstado;
      TextView tvTramoEstado = ViewBindings.findChildViewById(rootView, id);
      if (tvTramoEstado == null) {
        break missingId;
      }

      id = R.id.tvTramoHorario;
      TextView tvTramoHorario = ViewBindings.findChildViewById(rootView, id);
      if (tvTramoHorario == null) {
        break missingId;
      }

      // Requires a MaterialCardView root; a layout rooted in another type fails this cast.
      return new ItemTramoOcupadoBinding((MaterialCardView) rootView, tvTramoDetalle, tvTramoEstado,
          tvTramoHorario);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
