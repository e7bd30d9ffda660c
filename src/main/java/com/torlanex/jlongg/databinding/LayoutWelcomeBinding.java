/*
 * Binds the four views of the layout_welcome layout under a ConstraintLayout root: inflate builds
 * the tree and calls bind, which returns a binding only if lin_bottom, ll_logo, tv_logo and
 * tv_version are all found.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;

public final class LayoutWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout linBottom;

  @NonNull
  public final LinearLayout llLogo;

  /**
   * Typed as ImageView; the layout's view with this id must be one, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final ImageView tvLogo;

  @NonNull
  public final TextView tvVersion;

  private LayoutWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout linBottom, @NonNull LinearLayout llLogo, @NonNull ImageView tvLogo,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.linBottom = linBottom;
    this.llLogo = llLogo;
    this.tvLogo = tvLogo;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since the root is added with addView
    // after inflating with attach set to false.
    View root = inflater.inflate(R.layout.layout_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // If tv_logo is missing, id stops at R.id.tv_logo, tv_version is never searched, and the
    // message names tv_logo.
    missingId: {
      id = R.id.lin_bottom;
      RelativeLayout linBottom = ViewBindings.findChildViewById(rootView, id);
      if (linBottom == null) {
        break missingId;
      }

      id = R.id.ll_logo;
      LinearLayout llLogo = ViewBindings.findChildViewById(rootView, id);
      if (llLogo == null) {
        break missingId;
      }

      id = R.id.tv_logo;
      ImageView tvLogo = ViewBindings.findChildViewById(rootView, id);
      if (tvLogo == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all four views are non-null; the cast of the root to ConstraintLayout
      // can still fail here if the root is of another class.
      return new LayoutWelcomeBinding((ConstraintLayout) rootView, linBottom, llLogo, tvLogo,
          tvVersion);
    }
    // Turns the failing id into its resource name, so the exception names the view entry rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
