/*
 * Exposes the activity_main layout as typed fields. They cover the bottom navigation, the search
 * box with its suggestion list and clear button, a filter chip group with individual chips, map
 * zoom buttons, a loading bar, an empty-state label and a fragment container. inflate produces the
 * view tree and delegates to bind. bind resolves each child by id in a fixed order and stops at
 * the first one missing, reporting its resource name in a NullPointerException. One field,
 * mainRoot, is not looked up at all but is the root itself, so two fields refer to the same view
 * object.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as mainRoot, because bind fills both from the
   * single cast of rootView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnClearSearch;

  @NonNull
  public final MaterialButton btnMapZoomIn;

  @NonNull
  public final MaterialButton btnMapZoomOut;

  @NonNull
  public final MaterialCardView cardFilterBar;

  @NonNull
  public final MaterialCardView cardMapZoom;

  @NonNull
  public final Chip chipAdvancedFilters;

  @NonNull
  public final Chip chipCercanas;

  @NonNull
  public final Chip chipFavoritas;

  /**
   * The chip group that contains the filter chips. Each chip also gets its own field, so code can
   * reach a chip directly without searching the group.
   */
  @NonNull
  public final ChipGroup chipGroupFilters;

  @NonNull
  public final Chip chipPrecioEconomico;

  @NonNull
  public final Chip chipTopValoradas;

  @NonNull
  public final EditText etSearchPlace;

  /**
   * Found through R.id.fragment_container, the one id here written with an underscore. The field
   * name does not match the id name, so search for fragment_container when renaming it in the
   * layout.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Not a child view: it holds the root itself, so it equals getRoot(). Changing one does not give
   * a separate view to work with.
   */
  @NonNull
  public final ConstraintLayout mainRoot;

  @NonNull
  public final ProgressBar pbMapLoading;

  @NonNull
  public final RecyclerView rvSearchSuggestions;

  @NonNull
  public final MaterialCardView searchCardView;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final TextView tvMapEmpty;

  /**
   * Private so that every instance passes through bind's checks. Its twenty parameters must stay
   * in the same order as the call in bind, because several share a type; for example, swapping the
   * two MaterialButton zoom arguments would still compile.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageButton btnClearSearch,
      @NonNull MaterialButton btnMapZoomIn, @NonNull MaterialButton btnMapZoomOut,
      @NonNull MaterialCardView cardFilterBar, @NonNull MaterialCardView cardMapZoom,
      @NonNull Chip chipAdvancedFilters, @NonNull Chip chipCercanas, @NonNull Chip chipFavoritas,
      @NonNull ChipGroup chipGroupFilters, @NonNull Chip chipPrecioEconomico,
      @NonNull Chip chipTopValoradas, @NonNull EditText etSearchPlace,
      @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout mainRoot,
      @NonNull ProgressBar pbMapLoading, @NonNull RecyclerView rvSearchSuggestions,
      @NonNull MaterialCardView searchCardView, @NonNull FrameLayout searchContainer,
      @NonNull TextView tvMapEmpty) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnClearSearch = btnClearSearch;
    this.btnMapZoomIn = btnMapZoomIn;
    this.btnMapZoomOut = btnMapZoomOut;
    this.cardFilterBar = cardFilterBar;
    this.cardMapZoom = cardMapZoom;
    this.chipAdvancedFilters = chipAdvancedFilters;
    this.chipCercanas = chipCercanas;
    this.chipFavoritas = chipFavoritas;
    this.chipGroupFilters = chipGroupFilters;
    this.chipPrecioEconomico = chipPrecioEconomico;
    this.chipTopValoradas = chipTopValoradas;
    this.etSearchPlace = etSearchPlace;
    this.fragmentContainer = fragmentContainer;
    this.mainRoot = mainRoot;
    this.pbMapLoading = pbMapLoading;
    this.rvSearchSuggestions = rvSearchSuggestions;
    this.searchCardView = searchCardView;
    this.searchContainer = searchContainer;
    this.tvMapEmpty = tvMapEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, typical for setContentView use.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent so LayoutParams come from it, but with attach false, so the returned
    // view is the layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break reports the first absent child. For example, if
    // btnMapZoomIn is missing, the error names it even when later views are missing as well.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnClearSearch;
      ImageButton btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btnMapZoomIn;
      MaterialButton btnMapZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnMapZoomIn == null) {
        break missingId;
      }

      id = R.id.btnMapZoomOut;
      MaterialButton btnMapZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnMapZoomOut == null) {
        break missingId;
      }

      id = R.id.cardFilterBar;
      MaterialCardView cardFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (cardFilterBar == null) {
        break missingId;
      }

      id = R.id.cardMapZoom;
      MaterialCardView cardMapZoom = ViewBindings.findChildViewById(rootView, id);
      if (cardMapZoom == null) {
        break missingId;
      }

      id = R.id.chipAdvancedFilters;
      Chip chipAdvancedFilters = ViewBindings.findChildViewById(rootView, id);
      if (chipAdvancedFilters == null) {
        break missingId;
      }

      id = R.id.chipCercanas;
      Chip chipCercanas = ViewBindings.findChildViewById(rootView, id);
      if (chipCercanas == null) {
        break missingId;
      }

      id = R.id.chipFavoritas;
      Chip chipFavoritas = ViewBindings.findChildViewById(rootView, id);
      if (chipFavoritas == null) {
        break missingId;
      }

      id = R.id.chipGroupFilters;
      ChipGroup chipGroupFilters = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupFilters == null) {
        break missingId;
      }

      id = R.id.chipPrecioEconomico;
      Chip chipPrecioEconomico = ViewBindings.findChildViewById(rootView, id);
      if (chipPrecioEconomico == null) {
        break missingId;
      }

      id = R.id.chipTopValoradas;
      Chip chipTopValoradas = ViewBindings.findChildViewById(rootView, id);
      if (chipTopValoradas == null) {
        break missingId;
      }

      id = R.id.etSearchPlace;
      EditText etSearchPlace = ViewBindings.findChildViewById(rootView, id);
      if (etSearchPlace == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // This cast runs before the remaining lookups and does not touch id. A root that is not a
      // ConstraintLayout therefore throws ClassCastException here, even if pbMapLoading or later
      // views would also be missing.
      ConstraintLayout mainRoot = (ConstraintLayout) rootView;

      id = R.id.pbMapLoading;
      ProgressBar pbMapLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbMapLoading == null) {
        break missingId;
      }

      id = R.id.rvSearchSuggestions;
      RecyclerView rvSearchSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchSuggestions == null) {
        break missingId;
      }

      id = R.id.searchCardView;
      MaterialCardView searchCardView = ViewBindings.findChildViewById(rootView, id);
      if (searchCardView == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.tvMapEmpty;
      TextView tvMapEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvMapEmpty == null) {
        break missingId;
      }

      // rootView is cast again for the root field. Both casts succeed or fail together, so the
      // root field and mainRoot always end up as the same instance.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigation, btnClearSearch,
          btnMapZoomIn, btnMapZoomOut, cardFilterBar, cardMapZoom, chipAdvancedFilters,
          chipCercanas, chipFavoritas, chipGroupFilters, chipPrecioEconomico, chipTopValoradas,
          etSearchPlace, fragmentContainer, mainRoot, pbMapLoading, rvSearchSuggestions,
          searchCardView, searchContainer, tvMapEmpty);
    }
    // Converts the failing id to its resource name, which can look like package:id/tvMapEmpty. The
    // NullPointerException then states exactly which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
