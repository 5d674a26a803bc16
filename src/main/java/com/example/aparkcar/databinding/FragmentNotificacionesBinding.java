/*
 * Binds the fragment_notificaciones layout, holding eleven required views under a LinearLayout
 * root. These include a toolbar, a KPI card, an empty-state container, a skeleton container, a
 * progress bar, a RecyclerView and several text views. inflate creates the tree and passes it to
 * bind. bind looks up each view in a fixed order and constructs the holder only when none is
 * missing. Every field is required, so a layout lacking any one of them, even a placeholder
 * container, cannot be bound.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class FragmentNotificacionesBinding implements ViewBinding {
  /**
   * Private, with getRoot as the only access. bind requires the root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEmptyNotifAction;

  @NonNull
  public final CardView cardKpiIngresos;

  /**
   * A LinearLayout reference; bind's typed lookup assigns the found view to this type without any
   * check.
   */
  @NonNull
  public final LinearLayout lytEmptyStateNotif;

  /**
   * Also a LinearLayout, and as required as the other fields, so it must stay in the layout even
   * when unused.
   */
  @NonNull
  public final LinearLayout lytNotifSkeleton;

  @NonNull
  public final ProgressBar pbNotificaciones;

  @NonNull
  public final RecyclerView rvNotificaciones;

  @NonNull
  public final MaterialToolbar toolbarNotificaciones;

  @NonNull
  public final TextView tvHistorialLabel;

  @NonNull
  public final TextView tvNotificacionesSubtituloHero;

  @NonNull
  public final TextView tvNotificacionesTituloHero;

  @NonNull
  public final TextView tvTotalIngresos;

  /**
   * Parameter order must match the argument order in bind's final call. With several TextView
   * parameters in a row, a swap would still compile but would wire the wrong views.
   */
  private FragmentNotificacionesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnEmptyNotifAction, @NonNull CardView cardKpiIngresos,
      @NonNull LinearLayout lytEmptyStateNotif, @NonNull LinearLayout lytNotifSkeleton,
      @NonNull ProgressBar pbNotificaciones, @NonNull RecyclerView rvNotificaciones,
      @NonNull MaterialToolbar toolbarNotificaciones, @NonNull TextView tvHistorialLabel,
      @NonNull TextView tvNotificacionesSubtituloHero,
      @NonNull TextView tvNotificacionesTituloHero, @NonNull TextView tvTotalIngresos) {
    this.rootView = rootView;
    this.btnEmptyNotifAction = btnEmptyNotifAction;
    this.cardKpiIngresos = cardKpiIngresos;
    this.lytEmptyStateNotif = lytEmptyStateNotif;
    this.lytNotifSkeleton = lytNotifSkeleton;
    this.pbNotificaciones = pbNotificaciones;
    this.rvNotificaciones = rvNotificaciones;
    this.toolbarNotificaciones = toolbarNotificaciones;
    this.tvHistorialLabel = tvHistorialLabel;
    this.tvNotificacionesSubtituloHero = tvNotificacionesSubtituloHero;
    this.tvNotificacionesTituloHero = tvNotificacionesTituloHero;
    this.tvTotalIngresos = tvTotalIngresos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificacionesBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that neither uses a parent nor attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificacionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation lets parent contribute only layout params. Attaching happens manually
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_notificaciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificacionesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnEmptyNotifAction;
      // Eleven lookups in field order. For example, if only tvTotalIngresos is missing, the ten
      // earlier lookups all succeed before the break.
      MaterialButton btnEmptyNotifAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyNotifAction == null) {
        break missingId;
      }

      id = R.id.cardKpiIngresos;
      CardView cardKpiIngresos = ViewBindings.findChildViewById(rootView, id);
      if (cardKpiIngresos == null) {
        break missingId;
      }

      id = R.id.lytEmptyStateNotif;
      LinearLayout lytEmptyStateNotif = ViewBindings.findChildViewById(rootView, id);
      if (lytEmptyStateNotif == null) {
        break missingId;
      }

      id = R.id.lytNotifSkeleton;
      LinearLayout lytNotifSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (lytNotifSkeleton == null) {
        break missingId;
      }

      id = R.id.pbNotificaciones;
      // The progress bar is found like every other view; no view is optional here.
      ProgressBar pbNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (pbNotificaciones == null) {
        break missingId;
      }

      id = R.id.rvNotificaciones;
      RecyclerView rvNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (rvNotificaciones == null) {
        break missingId;
      }

      id = R.id.toolbarNotificaciones;
      MaterialToolbar toolbarNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotificaciones == null) {
        break missingId;
      }

      id = R.id.tvHistorialLabel;
      TextView tvHistorialLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHistorialLabel == null) {
        break missingId;
      }

      id = R.id.tvNotificacionesSubtituloHero;
      TextView tvNotificacionesSubtituloHero = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificacionesSubtituloHero == null) {
        break missingId;
      }

      id = R.id.tvNotificacionesTituloHero;
      TextView tvNotificacionesTituloHero = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificacionesTituloHero == null) {
        break missingId;
      }

      id = R.id.tvTotalIngresos;
      TextView tvTotalIngresos = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalIngresos == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every lookup succeeds, so a wrong root type
      // surfaces as ClassCastException, not the missing-view error.
      return new FragmentNotificacionesBinding((LinearLayout) rootView, btnEmptyNotifAction,
          cardKpiIngresos, lytEmptyStateNotif, lytNotifSkeleton, pbNotificaciones,
          rvNotificaciones, toolbarNotificaciones, tvHistorialLabel, tvNotificacionesSubtituloHero,
          tvNotificacionesTituloHero, tvTotalIngresos);
    }
    // id names the first view not found, in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
