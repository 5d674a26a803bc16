/*
 * Inflates the activity_sancion_bloqueada layout and keeps typed, non-null references to fifteen
 * of its views under a NestedScrollView root, so callers reach them without repeated lookups.
 * Instances are created in one direction: inflate runs the layout inflater and passes the result
 * to bind, and bind resolves each view by resource ID before calling the private constructor. If
 * any of the fifteen IDs is missing below the root, bind throws instead of returning a partly
 * filled object, so once an instance exists every public field can be used without a null check.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivitySancionBloqueadaBinding implements ViewBinding {
  /**
   * The root is private and exposed through getRoot. bind casts the view it receives to
   * NestedScrollView, so a layout whose root is another type fails there with ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialCardView apelacionEnviadaCard;

  @NonNull
  public final LinearLayout apelacionForm;

  @NonNull
  public final MaterialButton btnActualizarEstado;

  @NonNull
  public final MaterialButton btnEnviarApelacion;

  @NonNull
  public final MaterialButton btnVolverLogin;

  @NonNull
  public final MaterialCardView cardUltimaApelacion;

  @NonNull
  public final TextInputEditText etDescripcionApelacion;

  @NonNull
  public final TextInputEditText etEmailApelacion;

  @NonNull
  public final TextInputLayout tilDescripcionApelacion;

  @NonNull
  public final TextInputLayout tilEmailApelacion;

  @NonNull
  public final TextView tvApelacionEnviada;

  @NonNull
  public final TextView tvSancionMotivo;

  @NonNull
  public final TextView tvSancionResumen;

  @NonNull
  public final TextView tvSancionTitulo;

  @NonNull
  public final TextView tvUltimaApelacionDetalle;

  /**
   * This constructor is private so instances come only from bind, which has already checked that
   * every argument is non-null. The fields are final and are never reassigned.
   */
  private ActivitySancionBloqueadaBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialCardView apelacionEnviadaCard, @NonNull LinearLayout apelacionForm,
      @NonNull MaterialButton btnActualizarEstado, @NonNull MaterialButton btnEnviarApelacion,
      @NonNull MaterialButton btnVolverLogin, @NonNull MaterialCardView cardUltimaApelacion,
      @NonNull TextInputEditText etDescripcionApelacion,
      @NonNull TextInputEditText etEmailApelacion,
      @NonNull TextInputLayout tilDescripcionApelacion, @NonNull TextInputLayout tilEmailApelacion,
      @NonNull TextView tvApelacionEnviada, @NonNull TextView tvSancionMotivo,
      @NonNull TextView tvSancionResumen, @NonNull TextView tvSancionTitulo,
      @NonNull TextView tvUltimaApelacionDetalle) {
    this.rootView = rootView;
    this.apelacionEnviadaCard = apelacionEnviadaCard;
    this.apelacionForm = apelacionForm;
    this.btnActualizarEstado = btnActualizarEstado;
    this.btnEnviarApelacion = btnEnviarApelacion;
    this.btnVolverLogin = btnVolverLogin;
    this.cardUltimaApelacion = cardUltimaApelacion;
    this.etDescripcionApelacion = etDescripcionApelacion;
    this.etEmailApelacion = etEmailApelacion;
    this.tilDescripcionApelacion = tilDescripcionApelacion;
    this.tilEmailApelacion = tilEmailApelacion;
    this.tvApelacionEnviada = tvApelacionEnviada;
    this.tvSancionMotivo = tvSancionMotivo;
    this.tvSancionResumen = tvSancionResumen;
    this.tvSancionTitulo = tvSancionTitulo;
    this.tvUltimaApelacionDetalle = tvUltimaApelacionDetalle;
  }

  /**
   * Returns the same object bind received as its root, narrowed to NestedScrollView through the
   * ViewBinding contract.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment. The resulting tree is detached, and
   * its root gets no layout parameters from a parent.
   */
  @NonNull
  public static ActivitySancionBloqueadaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySancionBloqueadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the new layout root rather than
    // the parent, and that root is what bind needs. A parent, when given, still supplies layout
    // parameters for the root. Attaching happens afterwards through addView, so attachToParent set
    // to true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_sancion_bloqueada, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The caller must pass the root of activity_sancion_bloqueada, because every lookup searches
   * below this view and the view itself is cast to NestedScrollView at the end.
   */
  @NonNull
  public static ActivitySancionBloqueadaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so when a lookup returns null the break leaves id holding
    // exactly the missing ID. For example, if apelacionForm is absent, the first lookup succeeds,
    // id becomes R.id.apelacionForm, and the break skips all later lookups and the return.
    missingId: {
      id = R.id.apelacionEnviadaCard;
      MaterialCardView apelacionEnviadaCard = ViewBindings.findChildViewById(rootView, id);
      if (apelacionEnviadaCard == null) {
        break missingId;
      }

      id = R.id.apelacionForm;
      LinearLayout apelacionForm = ViewBindings.findChildViewById(rootView, id);
      if (apelacionForm == null) {
        break missingId;
      }

      id = R.id.btnActualizarEstado;
      MaterialButton btnActualizarEstado = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarEstado == null) {
        break missingId;
      }

      id = R.id.btnEnviarApelacion;
      MaterialButton btnEnviarApelacion = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarApelacion == null) {
        break missingId;
      }

      id = R.id.btnVolverLogin;
      MaterialButton btnVolverLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnVolverLogin == null) {
        break missingId;
      }

      id = R.id.cardUltimaApelacion;
      MaterialCardView cardUltimaApelacion = ViewBindings.findChildViewById(rootView, id);
      if (cardUltimaApelacion == null) {
        break missingId;
      }

      id = R.id.etDescripcionApelacion;
      TextInputEditText etDescripcionApelacion = ViewBindings.findChildViewById(rootView, id);
      if (etDescripcionApelacion == null) {
        break missingId;
      }

      id = R.id.etEmailApelacion;
      TextInputEditText etEmailApelacion = ViewBindings.findChildViewById(rootView, id);
      if (etEmailApelacion == null) {
        break missingId;
      }

      id = R.id.tilDescripcionApelacion;
      TextInputLayout tilDescripcionApelacion = ViewBindings.findChildViewById(rootView, id);
      if (tilDescripcionApelacion == null) {
        break missingId;
      }

      id = R.id.tilEmailApelacion;
      TextInputLayout tilEmailApelacion = ViewBindings.findChildViewById(rootView, id);
      if (tilEmailApelacion == null) {
        break missingId;
      }

      id = R.id.tvApelacionEnviada;
      TextView tvApelacionEnviada = ViewBindings.findChildViewById(rootView, id);
      if (tvApelacionEnviada == null) {
        break missingId;
      }

      id = R.id.tvSancionMotivo;
      TextView tvSancionMotivo = ViewBindings.findChildViewById(rootView, id);
      if (tvSancionMotivo == null) {
        break missingId;
      }

      id = R.id.tvSancionResumen;
      TextView tvSancionResumen = ViewBindings.findChildViewById(rootView, id);
      if (tvSancionResumen == null) {
        break missingId;
      }

      id = R.id.tvSancionTitulo;
      TextView tvSancionTitulo = ViewBindings.findChildViewById(rootView, id);
      if (tvSancionTitulo == null) {
        break missingId;
      }

      id = R.id.tvUltimaApelacionDetalle;
      TextView tvUltimaApelacionDetalle = ViewBindings.findChildViewById(rootView, id);
      if (tvUltimaApelacionDetalle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast is unchecked at compile time and
      // throws ClassCastException if the root is not a NestedScrollView.
      return new ActivitySancionBloqueadaBinding((NestedScrollView) rootView, apelacionEnviadaCard,
          apelacionForm, btnActualizarEstado, btnEnviarApelacion, btnVolverLogin,
          cardUltimaApelacion, etDescripcionApelacion, etEmailApelacion, tilDescripcionApelacion,
          tilEmailApelacion, tvApelacionEnviada, tvSancionMotivo, tvSancionResumen, tvSancionTitulo,
          tvUltimaApelacionDetalle);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // names the view; in the example above it would end in id/apelacionForm.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means no holder of a binding ever sees a null
    // field. Only the first missing view is reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
