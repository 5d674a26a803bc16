/*
 * Gives typed access to the views of the reservations screen: a RelativeLayout root holding a
 * bottom navigation bar, four buttons, two linear layouts, a progress bar, a RecyclerView, a
 * SwipeRefreshLayout and a title text. Either inflate overload builds the tree from
 * R.layout.activity_mis_reservas and passes it to bind. bind resolves each required child by id
 * and only then calls the private constructor, so a finished instance never holds a missing view.
 * Apart from these final references the class keeps no state, and each binding belongs to exactly
 * one inflated tree.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

public final class ActivityMisReservasBinding implements ViewBinding {
  /**
   * The layout's top view, cast from the inflated root in bind and exposed only through getRoot,
   * for example as an activity's content view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigationMisReservas;

  @NonNull
  public final MaterialButton btnEmptyReservasReload;

  @NonNull
  public final MaterialButton btnOrdenarReservas;

  @NonNull
  public final MaterialButton btnVerActivas;

  @NonNull
  public final MaterialButton btnVerHistorial;

  @NonNull
  public final LinearLayout lytEmptyState;

  @NonNull
  public final LinearLayout lytMisReservasColumn;

  @NonNull
  public final ProgressBar pbReservas;

  @NonNull
  public final RecyclerView rvMisReservas;

  @NonNull
  public final SwipeRefreshLayout swipeMisReservas;

  @NonNull
  public final TextView tvEmptyReservasTitle;

  private ActivityMisReservasBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomNavigationView bottomNavigationMisReservas,
      @NonNull MaterialButton btnEmptyReservasReload, @NonNull MaterialButton btnOrdenarReservas,
      @NonNull MaterialButton btnVerActivas, @NonNull MaterialButton btnVerHistorial,
      @NonNull LinearLayout lytEmptyState, @NonNull LinearLayout lytMisReservasColumn,
      @NonNull ProgressBar pbReservas, @NonNull RecyclerView rvMisReservas,
      @NonNull SwipeRefreshLayout swipeMisReservas, @NonNull TextView tvEmptyReservasTitle) {
    this.rootView = rootView;
    this.bottomNavigationMisReservas = bottomNavigationMisReservas;
    this.btnEmptyReservasReload = btnEmptyReservasReload;
    this.btnOrdenarReservas = btnOrdenarReservas;
    this.btnVerActivas = btnVerActivas;
    this.btnVerHistorial = btnVerHistorial;
    this.lytEmptyState = lytEmptyState;
    this.lytMisReservasColumn = lytMisReservasColumn;
    this.pbReservas = pbReservas;
    this.rvMisReservas = rvMisReservas;
    this.swipeMisReservas = swipeMisReservas;
    this.tvEmptyReservasTitle = tvEmptyReservasTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMisReservasBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root receives no layout params from a container, so the
    // caller must attach it afterwards, for example with setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMisReservasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it returns the inflated root itself instead of the
    // parent; the parent, when given, still supplies layout params, and attaching is done
    // explicitly below.
    View root = inflater.inflate(R.layout.activity_mis_reservas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMisReservasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup breaks out of this block on its first null, which skips the return, so control
    // falls to the throw with id still holding the identifier that failed.
    missingId: {
      // Lookups run in field order, so only the first absent view is reported: if btnVerActivas is
      // missing, the two buttons found before it are discarded and the error names btnVerActivas,
      // even if later views are missing too.
      id = R.id.bottomNavigationMisReservas;
      BottomNavigationView bottomNavigationMisReservas = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationMisReservas == null) {
        break missingId;
      }

      id = R.id.btnEmptyReservasReload;
      MaterialButton btnEmptyReservasReload = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyReservasReload == null) {
        break missingId;
      }

      id = R.id.btnOrdenarReservas;
      MaterialButton btnOrdenarReservas = ViewBindings.findChildViewById(rootView, id);
      if (btnOrdenarReservas == null) {
        break missingId;
      }

      id = R.id.btnVerActivas;
      MaterialButton btnVerActivas = ViewBindings.findChildViewById(rootView, id);
      if (btnVerActivas == null) {
        break missingId;
      }

      id = R.id.btnVerHistorial;
      MaterialButton btnVerHistorial = ViewBindings.findChildViewById(rootView, id);
      if (btnVerHistorial == null) {
        break missingId;
      }

      id = R.id.lytEmptyState;
      LinearLayout lytEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (lytEmptyState == null) {
        break missingId;
      }

      id = R.id.lytMisReservasColumn;
      LinearLayout lytMisReservasColumn = ViewBindings.findChildViewById(rootView, id);
      if (lytMisReservasColumn == null) {
        break missingId;
      }

      id = R.id.pbReservas;
      ProgressBar pbReservas = ViewBindings.findChildViewById(rootView, id);
      if (pbReservas == null) {
        break missingId;
      }

      id = R.id.rvMisReservas;
      RecyclerView rvMisReservas = ViewBindings.findChildViewById(rootView, id);
      if (rvMisReservas == null) {
        break missingId;
      }

      id = R.id.swipeMisReservas;
      SwipeRefreshLayout swipeMisReservas = ViewBindings.findChildViewById(rootView, id);
      if (swipeMisReservas == null) {
        break missingId;
      }

      id = R.id.tvEmptyReservasTitle;
      TextView tvEmptyReservasTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyReservasTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; any other root type
      // fails here with a ClassCastException instead of the missing-view error.
      return new ActivityMisReservasBinding((RelativeLayout) rootView, bottomNavigationMisReservas,
          btnEmptyReservasReload, btnOrdenarReservas, btnVerActivas, btnVerHistorial,
          lytEmptyState, lytMisReservasColumn, pbReservas, rvMisReservas, swipeMisReservas,
          tvEmptyReservasTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows a
    // readable view name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
