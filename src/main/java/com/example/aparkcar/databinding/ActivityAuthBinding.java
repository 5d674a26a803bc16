/*
 * Gives typed access to the views of the activity_auth layout, so screen code does not repeat id
 * lookups. An instance comes from inflate, which builds the layout and passes its root to bind, or
 * from bind on a root that is already inflated. bind looks up each required child and throws,
 * naming the first absent one, before any instance exists.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;

public final class ActivityAuthBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. bind casts the passed view to ConstraintLayout, so
   * a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnGoToRegister;

  @NonNull
  public final AppCompatButton btnLogin;

  @NonNull
  public final ImageView ivHero;

  @NonNull
  public final LinearLayout quickAccessContainer;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvWelcome;

  /**
   * Private, so instances come only from bind, which has already checked every child; that check
   * is what backs the NonNull on each public field.
   */
  private ActivityAuthBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnGoToRegister, @NonNull AppCompatButton btnLogin,
      @NonNull ImageView ivHero, @NonNull LinearLayout quickAccessContainer,
      @NonNull TextView tvSubtitle, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.btnGoToRegister = btnGoToRegister;
    this.btnLogin = btnLogin;
    this.ivHero = ivHero;
    this.quickAccessContainer = quickAccessContainer;
    this.tvSubtitle = tvSubtitle;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent so the XML layout params resolve, but does not attach.
    // LayoutInflater returns the parent, not the inflated view, when attaching, so the view is
    // added below instead.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching. A break out of this block therefore leaves id
    // holding the first child not found, checked in the listed order.
    missingId: {
      id = R.id.btnGoToRegister;
      AppCompatButton btnGoToRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToRegister == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      AppCompatButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.ivHero;
      ImageView ivHero = ViewBindings.findChildViewById(rootView, id);
      if (ivHero == null) {
        break missingId;
      }

      id = R.id.quickAccessContainer;
      LinearLayout quickAccessContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickAccessContainer == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      return new ActivityAuthBinding((ConstraintLayout) rootView, btnGoToRegister, btnLogin, ivHero,
          quickAccessContainer, tvSubtitle, tvWelcome);
    }
    // Turns the numeric id into a name of the form package:id/btnLogin, so the message shows which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
