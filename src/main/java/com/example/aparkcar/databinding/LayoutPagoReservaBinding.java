/*
 * Gives typed access to the views of the layout_pago_reserva layout: a MaterialButton, two
 * TextInputEditText fields and a TextView under a LinearLayout root. Inflation ends in bind, which
 * finds every child in a fixed order and constructs the binding only when all four exist;
 * otherwise it throws with the missing id's resource name.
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
import com.google.android.material.textfield.TextInputEditText;

public final class LayoutPagoReservaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnPagarAhora;

  /**
   * Typed as TextInputEditText, so callers get the Material edit-text subclass directly without a
   * cast.
   */
  @NonNull
  public final TextInputEditText etCaducidad;

  @NonNull
  public final TextInputEditText etTarjeta;

  @NonNull
  public final TextView tvMontoSimulado;

  private LayoutPagoReservaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnPagarAhora, @NonNull TextInputEditText etCaducidad,
      @NonNull TextInputEditText etTarjeta, @NonNull TextView tvMontoSimulado) {
    this.rootView = rootView;
    this.btnPagarAhora = btnPagarAhora;
    this.etCaducidad = etCaducidad;
    this.etTarjeta = etTarjeta;
    this.tvMontoSimulado = tvMontoSimulado;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPagoReservaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPagoReservaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; attaching happens separately below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_pago_reserva, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPagoReservaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups break out here on the first null, leaving id at that child; with etCaducidad and
    // etTarjeta both missing, etCaducidad is reported because it is checked first.
    missingId: {
      id = R.id.btnPagarAhora;
      MaterialButton btnPagarAhora = ViewBindings.findChildViewById(rootView, id);
      if (btnPagarAhora == null) {
        break missingId;
      }

      id = R.id.etCaducidad;
      TextInputEditText etCaducidad = ViewBindings.findChildViewById(rootView, id);
      if (etCaducidad == null) {
        break missingId;
      }

      id = R.id.etTarjeta;
      TextInputEditText etTarjeta = ViewBindings.findChildViewById(rootView, id);
      if (etTarjeta == null) {
        break missingId;
      }

      id = R.id.tvMontoSimulado;
      TextView tvMontoSimulado = ViewBindings.findChildViewById(rootView, id);
      if (tvMontoSimulado == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout. etCaducidad and etTarjeta share a type, so
      // swapping their order here would still compile but would cross the two fields.
      return new LayoutPagoReservaBinding((LinearLayout) rootView, btnPagarAhora, etCaducidad,
          etTarjeta, tvMontoSimulado);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
