/*
 * Gives typed, non-null access to the seventeen views of the item_reserva layout, whose root is a
 * MaterialCardView. The inflate overloads build the tree and delegate to bind, which resolves
 * every child id in turn and passes the results to the private constructor in one call. Any
 * missing child stops construction with an exception naming it, so a returned binding never holds
 * a null view. The fields are final and assigned once, which makes the binding a fixed snapshot of
 * the tree it was bound to.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemReservaBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it already typed as MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnCancelarReserva;

  @NonNull
  public final MaterialButton btnReportarIncidencia;

  @NonNull
  public final MaterialButton btnValorarReserva;

  @NonNull
  public final ImageView ivEstadoIcon;

  /**
   * The two LinearLayout fields are bound in their own right, separate from the TextViews
   * tvPagoInfo and tvReembolsoInfo, so a caller can act on each layout apart from those TextViews.
   */
  @NonNull
  public final LinearLayout lytPagoInfo;

  @NonNull
  public final LinearLayout lytReembolsoInfo;

  @NonNull
  public final TextView tvEmpieza;

  @NonNull
  public final TextView tvIncidenciaEstado;

  @NonNull
  public final TextView tvItemDireccion;

  @NonNull
  public final TextView tvItemEstado;

  @NonNull
  public final TextView tvItemFecha;

  @NonNull
  public final TextView tvItemMeta;

  @NonNull
  public final TextView tvItemPrecio;

  @NonNull
  public final TextView tvPagoInfo;

  @NonNull
  public final TextView tvPlazaValoracion;

  @NonNull
  public final TextView tvReembolsoInfo;

  @NonNull
  public final TextView tvTermina;

  private ItemReservaBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnCancelarReserva, @NonNull MaterialButton btnReportarIncidencia,
      @NonNull MaterialButton btnValorarReserva, @NonNull ImageView ivEstadoIcon,
      @NonNull LinearLayout lytPagoInfo, @NonNull LinearLayout lytReembolsoInfo,
      @NonNull TextView tvEmpieza, @NonNull TextView tvIncidenciaEstado,
      @NonNull TextView tvItemDireccion, @NonNull TextView tvItemEstado,
      @NonNull TextView tvItemFecha, @NonNull TextView tvItemMeta, @NonNull TextView tvItemPrecio,
      @NonNull TextView tvPagoInfo, @NonNull TextView tvPlazaValoracion,
      @NonNull TextView tvReembolsoInfo, @NonNull TextView tvTermina) {
    this.rootView = rootView;
    this.btnCancelarReserva = btnCancelarReserva;
    this.btnReportarIncidencia = btnReportarIncidencia;
    this.btnValorarReserva = btnValorarReserva;
    this.ivEstadoIcon = ivEstadoIcon;
    this.lytPagoInfo = lytPagoInfo;
    this.lytReembolsoInfo = lytReembolsoInfo;
    this.tvEmpieza = tvEmpieza;
    this.tvIncidenciaEstado = tvIncidenciaEstado;
    this.tvItemDireccion = tvItemDireccion;
    this.tvItemEstado = tvItemEstado;
    this.tvItemFecha = tvItemFecha;
    this.tvItemMeta = tvItemMeta;
    this.tvItemPrecio = tvItemPrecio;
    this.tvPagoInfo = tvPagoInfo;
    this.tvPlazaValoracion = tvPlazaValoracion;
    this.tvReembolsoInfo = tvReembolsoInfo;
    this.tvTermina = tvTermina;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReservaBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: the root gets no layout parameters from a
    // container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReservaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, because the parent is used only to
    // derive layout parameters; the add happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_reserva, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true the root is already in parent before bind runs, so a bind
    // failure leaves it attached.
    return bind(root);
  }

  @NonNull
  public static ItemReservaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null check breaks out of this block, which skips the constructor and leaves id set to
    // the child that was not found; the return is reached only when all seventeen lookups succeed.
    missingId: {
      id = R.id.btnCancelarReserva;
      // Lookups run in field order, so the first missing id in that order is the one reported; if
      // btnCancelarReserva and tvTermina were both absent, the message would name
      // btnCancelarReserva.
      MaterialButton btnCancelarReserva = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarReserva == null) {
        break missingId;
      }

      id = R.id.btnReportarIncidencia;
      MaterialButton btnReportarIncidencia = ViewBindings.findChildViewById(rootView, id);
      if (btnReportarIncidencia == null) {
        break missingId;
      }

      id = R.id.btnValorarReserva;
      MaterialButton btnValorarReserva = ViewBindings.findChildViewById(rootView, id);
      if (btnValorarReserva == null) {
        break missingId;
      }

      id = R.id.ivEstadoIcon;
      ImageView ivEstadoIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEstadoIcon == null) {
        break missingId;
      }

      id = R.id.lytPagoInfo;
      LinearLayout lytPagoInfo = ViewBindings.findChildViewById(rootView, id);
      if (lytPagoInfo == null) {
        break missingId;
      }

      id = R.id.lytReembolsoInfo;
      LinearLayout lytReembolsoInfo = ViewBindings.findChildViewById(rootView, id);
      if (lytReembolsoInfo == null) {
        break missingId;
      }

      id = R.id.tvEmpieza;
      TextView tvEmpieza = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpieza == null) {
        break missingId;
      }

      id = R.id.tvIncidenciaEstado;
      TextView tvIncidenciaEstado = ViewBindings.findChildViewById(rootView, id);
      if (tvIncidenciaEstado == null) {
        break missingId;
      }

      id = R.id.tvItemDireccion;
      TextView tvItemDireccion = ViewBindings.findChildViewById(rootView, id);
      if (tvItemDireccion == null) {
        break missingId;
      }

      id = R.id.tvItemEstado;
      TextView tvItemEstado = ViewBindings.findChildViewById(rootView, id);
      if (tvItemEstado == null) {
        break missingId;
      }

      id = R.id.tvItemFecha;
      TextView tvItemFecha = ViewBindings.findChildViewById(rootView, id);
      if (tvItemFecha == null) {
        break missingId;
      }

      id = R.id.tvItemMeta;
      TextView tvItemMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvItemMeta == null) {
        break missingId;
      }

      id = R.id.tvItemPrecio;
      TextView tvItemPrecio = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPrecio == null) {
        break missingId;
      }

      id = R.id.tvPagoInfo;
      TextView tvPagoInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPagoInfo == null) {
        break missingId;
      }

      id = R.id.tvPlazaValoracion;
      TextView tvPlazaValoracion = ViewBindings.findChildViewById(rootView, id);
      if (tvPlazaValoracion == null) {
        break missingId;
      }

      id = R.id.tvReembolsoInfo;
      TextView tvReembolsoInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvReembolsoInfo == null) {
        break missingId;
      }

      id = R.id.tvTermina;
      TextView tvTermina = ViewBindings.findChildViewById(rootView, id);
      if (tvTermina == null) {
        break missingId;
      }

      // The cast assumes the layout root is a MaterialCardView. Arguments must follow the
      // constructor's parameter order, and because eleven of them are TextViews, swapping two
      // would still compile but would wire each field to the wrong view.
      return new ItemReservaBinding((MaterialCardView) rootView, btnCancelarReserva,
          btnReportarIncidencia, btnValorarReserva, ivEstadoIcon, lytPagoInfo, lytReembolsoInfo,
          tvEmpieza, tvIncidenciaEstado, tvItemDireccion, tvItemEstado, tvItemFecha, tvItemMeta,
          tvItemPrecio, tvPagoInfo, tvPlazaValoracion, tvReembolsoInfo, tvTermina);
    }
    // Converts the numeric id to its full resource name, in the form package:id/name, so the
    // NullPointerException message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
