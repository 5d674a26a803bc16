/*
 * Gives typed access to the parking-space publishing form: a NestedScrollView root holding four
 * buttons, address and price inputs with their wrappers, a size dropdown, a photo preview, a
 * gallery RecyclerView, a circular progress indicator and three text views. Either inflate
 * overload builds the tree from R.layout.activity_registrar_plaza and passes it to bind. bind
 * resolves sixteen children by id, takes the scroll view field from the root itself, and only then
 * calls the private constructor. The binding keeps nothing but these final references, and
 * rootView and scrollRegistrarPlaza point to the same object.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityRegistrarPlazaBinding implements ViewBinding {
  /**
   * Same object as scrollRegistrarPlaza; getRoot hands it out as the screen's content view.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnAddFotoGaleria;

  @NonNull
  public final MaterialButton btnFinalizarPublicacion;

  @NonNull
  public final MaterialButton btnHacerFoto;

  @NonNull
  public final MaterialButton btnSubirDocumento;

  @NonNull
  public final TextInputEditText etDireccion;

  @NonNull
  public final TextInputEditText etPrecio;

  @NonNull
  public final ImageView ivPreviewFoto;

  @NonNull
  public final CircularProgressIndicator pbPublicando;

  @NonNull
  public final RecyclerView rvGaleriaPlaza;

  /**
   * Public handle to the root scroll container, set from rootView rather than from a child lookup,
   * so it can never be absent once bind succeeds.
   */
  @NonNull
  public final NestedScrollView scrollRegistrarPlaza;

  /**
   * Typed as AutoCompleteTextView, so the layout element with this id must be that class or a
   * subclass for the assignment to hold.
   */
  @NonNull
  public final AutoCompleteTextView spinnerDimensiones;

  @NonNull
  public final TextInputLayout tilDireccion;

  @NonNull
  public final TextInputLayout tilPrecio;

  @NonNull
  public final TextInputLayout tilTamano;

  @NonNull
  public final TextView tvErrorFotoMapa;

  @NonNull
  public final TextView tvErrorGaleria;

  @NonNull
  public final TextView tvNombreDoc;

  private ActivityRegistrarPlazaBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddFotoGaleria, @NonNull MaterialButton btnFinalizarPublicacion,
      @NonNull MaterialButton btnHacerFoto, @NonNull MaterialButton btnSubirDocumento,
      @NonNull TextInputEditText etDireccion, @NonNull TextInputEditText etPrecio,
      @NonNull ImageView ivPreviewFoto, @NonNull CircularProgressIndicator pbPublicando,
      @NonNull RecyclerView rvGaleriaPlaza, @NonNull NestedScrollView scrollRegistrarPlaza,
      @NonNull AutoCompleteTextView spinnerDimensiones, @NonNull TextInputLayout tilDireccion,
      @NonNull TextInputLayout tilPrecio, @NonNull TextInputLayout tilTamano,
      @NonNull TextView tvErrorFotoMapa, @NonNull TextView tvErrorGaleria,
      @NonNull TextView tvNombreDoc) {
    this.rootView = rootView;
    this.btnAddFotoGaleria = btnAddFotoGaleria;
    this.btnFinalizarPublicacion = btnFinalizarPublicacion;
    this.btnHacerFoto = btnHacerFoto;
    this.btnSubirDocumento = btnSubirDocumento;
    this.etDireccion = etDireccion;
    this.etPrecio = etPrecio;
    this.ivPreviewFoto = ivPreviewFoto;
    this.pbPublicando = pbPublicando;
    this.rvGaleriaPlaza = rvGaleriaPlaza;
    this.scrollRegistrarPlaza = scrollRegistrarPlaza;
    this.spinnerDimensiones = spinnerDimensiones;
    this.tilDireccion = tilDireccion;
    this.tilPrecio = tilPrecio;
    this.tilTamano = tilTamano;
    this.tvErrorFotoMapa = tvErrorFotoMapa;
    this.tvErrorGaleria = tvErrorGaleria;
    this.tvNombreDoc = tvNombreDoc;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrarPlazaBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params; the caller attaches it, for
    // example via setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrarPlazaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated root; the optional parent
    // contributes layout params, and attaching happens explicitly below.
    View root = inflater.inflate(R.layout.activity_registrar_plaza, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrarPlazaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null from any lookup breaks out here, skipping the return, and the throw after the block
    // reports whatever id was last assigned.
    missingId: {
      // Checks run in field order and stop at the first gap; if etPrecio were missing, the five
      // views already found would be discarded and only etPrecio would be named.
      id = R.id.btnAddFotoGaleria;
      MaterialButton btnAddFotoGaleria = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFotoGaleria == null) {
        break missingId;
      }

      id = R.id.btnFinalizarPublicacion;
      MaterialButton btnFinalizarPublicacion = ViewBindings.findChildViewById(rootView, id);
      if (btnFinalizarPublicacion == null) {
        break missingId;
      }

      id = R.id.btnHacerFoto;
      MaterialButton btnHacerFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnHacerFoto == null) {
        break missingId;
      }

      id = R.id.btnSubirDocumento;
      MaterialButton btnSubirDocumento = ViewBindings.findChildViewById(rootView, id);
      if (btnSubirDocumento == null) {
        break missingId;
      }

      id = R.id.etDireccion;
      TextInputEditText etDireccion = ViewBindings.findChildViewById(rootView, id);
      if (etDireccion == null) {
        break missingId;
      }

      id = R.id.etPrecio;
      TextInputEditText etPrecio = ViewBindings.findChildViewById(rootView, id);
      if (etPrecio == null) {
        break missingId;
      }

      id = R.id.ivPreviewFoto;
      ImageView ivPreviewFoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewFoto == null) {
        break missingId;
      }

      id = R.id.pbPublicando;
      CircularProgressIndicator pbPublicando = ViewBindings.findChildViewById(rootView, id);
      if (pbPublicando == null) {
        break missingId;
      }

      id = R.id.rvGaleriaPlaza;
      RecyclerView rvGaleriaPlaza = ViewBindings.findChildViewById(rootView, id);
      if (rvGaleriaPlaza == null) {
        break missingId;
      }

      // The child lookups do not cover the root, whose own id is scrollRegistrarPlaza, so it is
      // cast from rootView directly; no id is assigned here, and a wrong root type fails with
      // ClassCastException rather than the missing-view error.
      NestedScrollView scrollRegistrarPlaza = (NestedScrollView) rootView;

      id = R.id.spinnerDimensiones;
      // The dropdown that tilTamano presumably wraps; it is looked up independently, so both it
      // and tilTamano need their own ids.
      AutoCompleteTextView spinnerDimensiones = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDimensiones == null) {
        break missingId;
      }

      id = R.id.tilDireccion;
      TextInputLayout tilDireccion = ViewBindings.findChildViewById(rootView, id);
      if (tilDireccion == null) {
        break missingId;
      }

      id = R.id.tilPrecio;
      TextInputLayout tilPrecio = ViewBindings.findChildViewById(rootView, id);
      if (tilPrecio == null) {
        break missingId;
      }

      id = R.id.tilTamano;
      TextInputLayout tilTamano = ViewBindings.findChildViewById(rootView, id);
      if (tilTamano == null) {
        break missingId;
      }

      id = R.id.tvErrorFotoMapa;
      TextView tvErrorFotoMapa = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorFotoMapa == null) {
        break missingId;
      }

      id = R.id.tvErrorGaleria;
      TextView tvErrorGaleria = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorGaleria == null) {
        break missingId;
      }

      id = R.id.tvNombreDoc;
      TextView tvNombreDoc = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreDoc == null) {
        break missingId;
      }

      // The same root is passed twice, once as rootView and once as scrollRegistrarPlaza, so both
      // fields name one object.
      return new ActivityRegistrarPlazaBinding((NestedScrollView) rootView, btnAddFotoGaleria,
          btnFinalizarPublicacion, btnHacerFoto, btnSubirDocumento, etDireccion, etPrecio,
          ivPreviewFoto, pbPublicando, rvGaleriaPlaza, scrollRegistrarPlaza, spinnerDimensiones,
          tilDireccion, tilPrecio, tilTamano, tvErrorFotoMapa, tvErrorGaleria, tvNombreDoc);
    }
    // Turns the numeric id of the first missing view into its resource name for the
    // NullPointerException message, making the failing layout entry easy to find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
