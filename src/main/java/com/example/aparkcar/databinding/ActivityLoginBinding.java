/*
 * Wraps the activity_login layout in typed fields: a submit button, a card, a remember-session
 * checkbox, two text inputs with their wrapping TextInputLayouts, and two labels. inflate creates
 * the view tree and delegates to bind. bind locates each child by id under the given root and
 * either returns a fully populated instance or throws a NullPointerException naming the first id
 * it could not find.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSubmitLogin;

  @NonNull
  public final MaterialCardView cardLoginHero;

  @NonNull
  public final MaterialCheckBox cbRememberSession;

  /**
   * The editable email field. tilEmail is looked up separately, since the layout wraps this input
   * in that TextInputLayout.
   */
  @NonNull
  public final TextInputEditText etEmailLogin;

  @NonNull
  public final TextInputEditText etPasswordLogin;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextView tvLoginSubtitle;

  @NonNull
  public final TextView tvLoginTitle;

  /**
   * Reachable only from bind, which guarantees every argument is non-null before calling.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSubmitLogin, @NonNull MaterialCardView cardLoginHero,
      @NonNull MaterialCheckBox cbRememberSession, @NonNull TextInputEditText etEmailLogin,
      @NonNull TextInputEditText etPasswordLogin, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPassword, @NonNull TextView tvLoginSubtitle,
      @NonNull TextView tvLoginTitle) {
    this.rootView = rootView;
    this.btnSubmitLogin = btnSubmitLogin;
    this.cardLoginHero = cardLoginHero;
    this.cbRememberSession = cbRememberSession;
    this.etEmailLogin = etEmailLogin;
    this.etPasswordLogin = etPasswordLogin;
    this.tilEmail = tilEmail;
    this.tilPassword = tilPassword;
    this.tvLoginSubtitle = tvLoginSubtitle;
    this.tvLoginTitle = tvLoginTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so no container is involved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument is always false here: LayoutInflater would otherwise hand back the
    // parent instead of the new view. Attachment is done manually on the next lines.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // If this is true, parent must be non-null, because addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and id is assigned before each one, so a break leaves id on
    // the first child that is absent. For example, if both text fields are missing, only
    // etEmailLogin is reported.
    missingId: {
      id = R.id.btnSubmitLogin;
      AppCompatButton btnSubmitLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitLogin == null) {
        break missingId;
      }

      id = R.id.cardLoginHero;
      MaterialCardView cardLoginHero = ViewBindings.findChildViewById(rootView, id);
      if (cardLoginHero == null) {
        break missingId;
      }

      id = R.id.cbRememberSession;
      MaterialCheckBox cbRememberSession = ViewBindings.findChildViewById(rootView, id);
      if (cbRememberSession == null) {
        break missingId;
      }

      id = R.id.etEmailLogin;
      TextInputEditText etEmailLogin = ViewBindings.findChildViewById(rootView, id);
      if (etEmailLogin == null) {
        break missingId;
      }

      id = R.id.etPasswordLogin;
      TextInputEditText etPasswordLogin = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordLogin == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tvLoginSubtitle;
      TextView tvLoginSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSubtitle == null) {
        break missingId;
      }

      id = R.id.tvLoginTitle;
      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      // The root cast happens only after all nine children have been found.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnSubmitLogin, cardLoginHero,
          cbRememberSession, etEmailLogin, etPasswordLogin, tilEmail, tilPassword, tvLoginSubtitle,
          tvLoginTitle);
    }
    // The resource name, rather than the raw integer, makes the message readable, for example
    // ending in id/etPasswordLogin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
