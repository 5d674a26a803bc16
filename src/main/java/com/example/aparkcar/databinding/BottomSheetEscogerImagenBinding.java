/*
 * Inflates the bottom_sheet_escoger_imagen layout and exposes its LinearLayout root, two
 * MaterialButtons and two TextViews as final, non-null fields. Both inflate overloads lead into
 * bind, which checks the four child IDs in turn and throws on the first one that is missing. As a
 * result, a returned instance always has every field set.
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

public final class BottomSheetEscogerImagenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnImagenCamara;

  @NonNull
  public final MaterialButton btnImagenGaleria;

  @NonNull
  public final TextView tvSubtituloEscogerImagen;

  @NonNull
  public final TextView tvTituloEscogerImagen;

  private BottomSheetEscogerImagenBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnImagenCamara, @NonNull MaterialButton btnImagenGaleria,
      @NonNull TextView tvSubtituloEscogerImagen, @NonNull TextView tvTituloEscogerImagen) {
    this.rootView = rootView;
    this.btnImagenCamara = btnImagenCamara;
    this.btnImagenGaleria = btnImagenGaleria;
    this.tvSubtituloEscogerImagen = tvSubtituloEscogerImagen;
    this.tvTituloEscogerImagen = tvTituloEscogerImagen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEscogerImagenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetEscogerImagenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so the returned view is the layout root that bind
    // expects. Attaching is done afterwards through addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_escoger_imagen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEscogerImagenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup, so breaking out of this block leaves it naming the view
    // that was not found. If btnImagenGaleria is missing, btnImagenCamara is found first and id
    // ends as R.id.btnImagenGaleria.
    missingId: {
      id = R.id.btnImagenCamara;
      MaterialButton btnImagenCamara = ViewBindings.findChildViewById(rootView, id);
      if (btnImagenCamara == null) {
        break missingId;
      }

      id = R.id.btnImagenGaleria;
      MaterialButton btnImagenGaleria = ViewBindings.findChildViewById(rootView, id);
      if (btnImagenGaleria == null) {
        break missingId;
      }

      id = R.id.tvSubtituloEscogerImagen;
      TextView tvSubtituloEscogerImagen = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtituloEscogerImagen == null) {
        break missingId;
      }

      id = R.id.tvTituloEscogerImagen;
      TextView tvTituloEscogerImagen = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloEscogerImagen == null) {
        break missingId;
      }

      // Runs only after all four lookups returned non-null. The root is cast to LinearLayout,
      // which fails with ClassCastException for any other root type.
      return new BottomSheetEscogerImagenBinding((LinearLayout) rootView, btnImagenCamara,
          btnImagenGaleria, tvSubtituloEscogerImagen, tvTituloEscogerImagen);
    }
    // getResourceName turns the numeric ID into its full resource name for the exception text.
    // Views after the first missing one are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
