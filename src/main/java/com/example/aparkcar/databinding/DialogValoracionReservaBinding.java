/*
 * Binds the dialog_valoracion_reserva layout to typed fields for its comment EditText and its
 * RatingBar. The inflate overloads delegate to bind, which requires both views before building the
 * holder, so a caller never sees a null field.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;

public final class DialogValoracionReservaBinding implements ViewBinding {
  /**
   * bind casts the passed root to LinearLayout, so binding a view of another root type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etComentarioValoracion;

  @NonNull
  public final RatingBar rbValoracion;

  private DialogValoracionReservaBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etComentarioValoracion, @NonNull RatingBar rbValoracion) {
    this.rootView = rootView;
    this.etComentarioValoracion = etComentarioValoracion;
    this.rbValoracion = rbValoracion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogValoracionReservaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogValoracionReservaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only sets layout params. parent cannot be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_valoracion_reserva, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogValoracionReservaBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.etComentarioValoracion;
      // The comment field is checked first, so if both views are absent the exception names
      // etComentarioValoracion.
      EditText etComentarioValoracion = ViewBindings.findChildViewById(rootView, id);
      if (etComentarioValoracion == null) {
        break missingId;
      }

      id = R.id.rbValoracion;
      RatingBar rbValoracion = ViewBindings.findChildViewById(rootView, id);
      if (rbValoracion == null) {
        break missingId;
      }

      return new DialogValoracionReservaBinding((LinearLayout) rootView, etComentarioValoracion,
          rbValoracion);
    }
    // getResourceName turns the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
