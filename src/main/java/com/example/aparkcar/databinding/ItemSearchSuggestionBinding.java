/*
 * Gives typed access to the two TextViews of the item_search_suggestion layout, whose root is a
 * LinearLayout. The inflate overloads build the tree and pass it to bind, which looks up both
 * children and builds the binding only if both exist; otherwise it throws with the missing id's
 * name.
 */
package com.example.aparkcar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aparkcar.R;

public final class ItemSearchSuggestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSuggestionAddress;

  @NonNull
  public final TextView tvSuggestionName;

  private ItemSearchSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSuggestionAddress, @NonNull TextView tvSuggestionName) {
    this.rootView = rootView;
    this.tvSuggestionAddress = tvSuggestionAddress;
    this.tvSuggestionName = tvSuggestionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false sizes the root for that parent without adding it; the
    // explicit addView below does the attaching and needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_search_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchSuggestionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // tvSuggestionAddress is looked up first, so if both ids are absent the exception names
    // tvSuggestionAddress.
    missingId: {
      id = R.id.tvSuggestionAddress;
      TextView tvSuggestionAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestionAddress == null) {
        break missingId;
      }

      id = R.id.tvSuggestionName;
      TextView tvSuggestionName = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestionName == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new ItemSearchSuggestionBinding((LinearLayout) rootView, tvSuggestionAddress,
          tvSuggestionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
