/*
 * Inflates the dialog_map_filters layout and binds two TextInputEditTexts and two
 * AutoCompleteTextViews under a LinearLayout root. inflate creates the tree and bind resolves the
 * four IDs, throwing on the first one not found, so a returned binding has all four fields
 * non-null. The fields only reference the views, and nothing here reads or checks their text.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogMapFiltersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etMaxPrice;

  @NonNull
  public final TextInputEditText etMinPrice;

  @NonNull
  public final AutoCompleteTextView spDimensionFilter;

  @NonNull
  public final AutoCompleteTextView spRatingFilter;

  private DialogMapFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etMaxPrice, @NonNull TextInputEditText etMinPrice,
      @NonNull AutoCompleteTextView spDimensionFilter,
      @NonNull AutoCompleteTextView spRatingFilter) {
    this.rootView = rootView;
    this.etMaxPrice = etMaxPrice;
    this.etMinPrice = etMinPrice;
    this.spDimensionFilter = spDimensionFilter;
    this.spRatingFilter = spRatingFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMapFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMapFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the method gets the layout root back. When
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_map_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMapFiltersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the ID being looked up, so a break leaves it at the missing view. With etMinPrice
    // absent, etMaxPrice is found, id becomes R.id.etMinPrice, and both AutoCompleteTextView
    // lookups are skipped.
    missingId: {
      id = R.id.etMaxPrice;
      TextInputEditText etMaxPrice = ViewBindings.findChildViewById(rootView, id);
      if (etMaxPrice == null) {
        break missingId;
      }

      id = R.id.etMinPrice;
      TextInputEditText etMinPrice = ViewBindings.findChildViewById(rootView, id);
      if (etMinPrice == null) {
        break missingId;
      }

      id = R.id.spDimensionFilter;
      AutoCompleteTextView spDimensionFilter = ViewBindings.findChildViewById(rootView, id);
      if (spDimensionFilter == null) {
        break missingId;
      }

      id = R.id.spRatingFilter;
      AutoCompleteTextView spRatingFilter = ViewBindings.findChildViewById(rootView, id);
      if (spRatingFilter == null) {
        break missingId;
      }

      // Reached only when all four views were found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new DialogMapFiltersBinding((LinearLayout) rootView, etMaxPrice, etMinPrice,
          spDimensionFilter, spRatingFilter);
    }
    // The exception text carries the full resource name of the first missing view only.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
