/*
 * Binds the fragment_explorar layout, whose root is a FrameLayout, to fields for a reload button,
 * a progress bar and an AppCompat SearchView. inflate builds the view tree and hands it to bind.
 * bind returns a holder only when all three children exist and otherwise throws naming the first
 * one missing. The holder keeps the references it was given and never looks views up again.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentExplorarBinding implements ViewBinding {
  /**
   * A FrameLayout, unlike the LinearLayout roots of the dialog bindings; bind's cast enforces
   * this.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnReloadPlazasMapa;

  @NonNull
  public final ProgressBar pbExplorar;

  @NonNull
  public final SearchView searchViewDestino;

  private FragmentExplorarBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnReloadPlazasMapa, @NonNull ProgressBar pbExplorar,
      @NonNull SearchView searchViewDestino) {
    this.rootView = rootView;
    this.btnReloadPlazasMapa = btnReloadPlazasMapa;
    this.pbExplorar = pbExplorar;
    this.searchViewDestino = searchViewDestino;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExplorarBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExplorarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only after inflation, and only on request. Passing
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_explorar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExplorarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnReloadPlazasMapa;
      // Checks run button, progress bar, then search view. A missing button is reported even if
      // the other two are also absent.
      MaterialButton btnReloadPlazasMapa = ViewBindings.findChildViewById(rootView, id);
      if (btnReloadPlazasMapa == null) {
        break missingId;
      }

      id = R.id.pbExplorar;
      ProgressBar pbExplorar = ViewBindings.findChildViewById(rootView, id);
      if (pbExplorar == null) {
        break missingId;
      }

      id = R.id.searchViewDestino;
      SearchView searchViewDestino = ViewBindings.findChildViewById(rootView, id);
      if (searchViewDestino == null) {
        break missingId;
      }

      return new FragmentExplorarBinding((FrameLayout) rootView, btnReloadPlazasMapa, pbExplorar,
          searchViewDestino);
    }
    // Reached only through a break, when id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
