/*
 * Gives typed access to the registration form: a ScrollView root holding a back button, a register
 * button, a card, three TextInputLayout wrappers with their TextInputEditText fields for name,
 * email and password, and three text views. Either inflate overload builds the tree from
 * R.layout.activity_register and passes it to bind, which resolves all twelve children before
 * calling the private constructor. Callers then read input from the et fields, and the matching
 * til wrappers are available for showing per-field feedback. The binding holds only final view
 * references and no other state.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Top view of the form, cast from the inflated root in bind and returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnRegistrar;

  @NonNull
  public final MaterialCardView cardRegisterHero;

  /**
   * The three edit fields each have a matching til field below; both halves of every pair are
   * bound separately, so each must carry its own id in the layout.
   */
  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etNombre;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilNombre;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextView tvGoToLogin;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reachable only from bind, which passes a value only after checking that it is non-null.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnRegistrar, @NonNull MaterialCardView cardRegisterHero,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etNombre,
      @NonNull TextInputEditText etPassword, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilNombre, @NonNull TextInputLayout tilPassword,
      @NonNull TextView tvGoToLogin, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRegistrar = btnRegistrar;
    this.cardRegisterHero = cardRegisterHero;
    this.etEmail = etEmail;
    this.etNombre = etNombre;
    this.etPassword = etPassword;
    this.tilEmail = tilEmail;
    this.tilNombre = tilNombre;
    this.tilPassword = tilPassword;
    this.tvGoToLogin = tvGoToLogin;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the caller places the returned root, typically with
    // setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value equal to the inflated root even when a parent is
    // supplied; the parent only provides layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup breaks out of this block, skipping the return and leaving id set to
    // the view that could not be found.
    missingId: {
      // Lookups follow field order; if etNombre were missing, the three views found before it
      // would be dropped and the message would name etNombre.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRegistrar;
      MaterialButton btnRegistrar = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistrar == null) {
        break missingId;
      }

      id = R.id.cardRegisterHero;
      MaterialCardView cardRegisterHero = ViewBindings.findChildViewById(rootView, id);
      if (cardRegisterHero == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etNombre;
      TextInputEditText etNombre = ViewBindings.findChildViewById(rootView, id);
      if (etNombre == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilNombre;
      TextInputLayout tilNombre = ViewBindings.findChildViewById(rootView, id);
      if (tilNombre == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tvGoToLogin;
      TextView tvGoToLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvGoToLogin == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ScrollView, otherwise a
      // ClassCastException is thrown here.
      return new ActivityRegisterBinding((ScrollView) rootView, btnBack, btnRegistrar,
          cardRegisterHero, etEmail, etNombre, etPassword, tilEmail, tilNombre, tilPassword,
          tvGoToLogin, tvSubtitle, tvTitle);
    }
    // Converts the failed id into its resource name for the exception message, so the broken
    // layout entry can be located by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
