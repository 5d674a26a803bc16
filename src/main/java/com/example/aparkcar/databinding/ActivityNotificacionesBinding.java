/*
 * Gives typed access to the notifications screen, whose LinearLayout root must contain a
 * RecyclerView. inflate builds the tree from R.layout.activity_notificaciones and hands it to
 * bind, which looks up that single child and constructs the binding only if it was found; getRoot
 * returns the root for display.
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

public final class ActivityNotificacionesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvNotificaciones;

  private ActivityNotificacionesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvNotificaciones) {
    this.rootView = rootView;
    this.rvNotificaciones = rvNotificaciones;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificacionesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificacionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the root view itself is returned; when attachToParent is
    // true it is added to the parent on the next line.
    View root = inflater.inflate(R.layout.activity_notificaciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificacionesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With just one lookup, the labeled block only lets a null result skip the return and reach
    // the error below.
    missingId: {
      id = R.id.rvNotificaciones;
      RecyclerView rvNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (rvNotificaciones == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new ActivityNotificacionesBinding((LinearLayout) rootView, rvNotificaciones);
    }
    // Turns the failed id into its resource name, so the exception names rvNotificaciones rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
