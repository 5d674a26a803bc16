/*
 * Gives typed access to the views of the dialog_reportar_incidencia layout, so callers skip
 * repeated id lookups. Both inflate overloads end in bind, which finds each of the six required
 * views under the root and only then builds the holder through the private constructor. Callers
 * can inflate fresh or bind a view already inflated from this layout, then read the public fields
 * and show getRoot.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogReportarIncidenciaBinding implements ViewBinding {
  /**
   * The root must be a LinearLayout, because bind casts to it; it is reachable only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnIncidenciaCancelar;

  @NonNull
  public final MaterialButton btnIncidenciaEnviar;

  @NonNull
  public final TextInputEditText etDescripcionIncidencia;

  @NonNull
  public final AutoCompleteTextView spTipoIncidencia;

  @NonNull
  public final TextInputLayout tilDescripcionIncidencia;

  @NonNull
  public final TextView tvIncidenciaContexto;

  /**
   * Private, so an instance exists only after bind has found every view non-null.
   */
  private DialogReportarIncidenciaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnIncidenciaCancelar, @NonNull MaterialButton btnIncidenciaEnviar,
      @NonNull TextInputEditText etDescripcionIncidencia,
      @NonNull AutoCompleteTextView spTipoIncidencia,
      @NonNull TextInputLayout tilDescripcionIncidencia, @NonNull TextView tvIncidenciaContexto) {
    this.rootView = rootView;
    this.btnIncidenciaCancelar = btnIncidenciaCancelar;
    this.btnIncidenciaEnviar = btnIncidenciaEnviar;
    this.etDescripcionIncidencia = etDescripcionIncidencia;
    this.spTipoIncidencia = spTipoIncidencia;
    this.tilDescripcionIncidencia = tilDescripcionIncidencia;
    this.tvIncidenciaContexto = tvIncidenciaContexto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportarIncidenciaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportarIncidenciaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params and the inflated
    // root, not the parent, reaches bind. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_reportar_incidencia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportarIncidenciaBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnIncidenciaCancelar;
      // Lookups run in this fixed order, and the first null stops the sequence, so later ids are
      // never searched.
      MaterialButton btnIncidenciaCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnIncidenciaCancelar == null) {
        break missingId;
      }

      id = R.id.btnIncidenciaEnviar;
      MaterialButton btnIncidenciaEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btnIncidenciaEnviar == null) {
        break missingId;
      }

      id = R.id.etDescripcionIncidencia;
      TextInputEditText etDescripcionIncidencia = ViewBindings.findChildViewById(rootView, id);
      if (etDescripcionIncidencia == null) {
        break missingId;
      }

      id = R.id.spTipoIncidencia;
      AutoCompleteTextView spTipoIncidencia = ViewBindings.findChildViewById(rootView, id);
      if (spTipoIncidencia == null) {
        break missingId;
      }

      id = R.id.tilDescripcionIncidencia;
      TextInputLayout tilDescripcionIncidencia = ViewBindings.findChildViewById(rootView, id);
      if (tilDescripcionIncidencia == null) {
        break missingId;
      }

      id = R.id.tvIncidenciaContexto;
      TextView tvIncidenciaContexto = ViewBindings.findChildViewById(rootView, id);
      if (tvIncidenciaContexto == null) {
        break missingId;
      }

      // If rootView is not a LinearLayout, this cast throws ClassCastException even though every
      // id was found.
      return new DialogReportarIncidenciaBinding((LinearLayout) rootView, btnIncidenciaCancelar,
          btnIncidenciaEnviar, etDescripcionIncidencia, spTipoIncidencia, tilDescripcionIncidencia,
          tvIncidenciaContexto);
    }
    // id still holds the failed lookup. For example, if both buttons exist but
    // etDescripcionIncidencia does not, the message names that id in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
