/*
 * Binds the fragment_mis_reservas layout to its RecyclerView and TabLayout under a LinearLayout
 * root. inflate feeds the new tree into bind, which throws if either view is missing and otherwise
 * returns an immutable holder. Setting up the list and tabs is left to the caller.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentMisReservasBinding implements ViewBinding {
  /**
   * Exposed through getRoot, for example as the view a fragment returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvReservas;

  @NonNull
  public final TabLayout tabReservas;

  private FragmentMisReservasBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvReservas, @NonNull TabLayout tabReservas) {
    this.rootView = rootView;
    this.rvReservas = rvReservas;
    this.tabReservas = tabReservas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMisReservasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMisReservasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, because attaching calls
    // parent.addView.
    View root = inflater.inflate(R.layout.fragment_mis_reservas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMisReservasBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rvReservas;
      // rvReservas is looked up before tabReservas, so it is the one reported when both are
      // missing.
      RecyclerView rvReservas = ViewBindings.findChildViewById(rootView, id);
      if (rvReservas == null) {
        break missingId;
      }

      id = R.id.tabReservas;
      TabLayout tabReservas = ViewBindings.findChildViewById(rootView, id);
      if (tabReservas == null) {
        break missingId;
      }

      return new FragmentMisReservasBinding((LinearLayout) rootView, rvReservas, tabReservas);
    }
    // Turns the failing id into its resource name before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
