/*
 * Binds the item_ad_find_work layout, holding only its FrameLayout root and no child views.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlanex.jlongg.R;

/** The views of R.layout.item_ad_find_work (the record-work home's advert place): its FrameLayout root. */
public final class ItemAdFindWorkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemAdFindWorkBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdFindWorkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout parameters from parent without attaching
    // it; the root is added to parent only when attachToParent is set.
    View root = inflater.inflate(R.layout.item_ad_find_work, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdFindWorkBinding bind(@NonNull View rootView) {
    // A root that isn't a FrameLayout fails this cast.
    return new ItemAdFindWorkBinding((FrameLayout) rootView);
  }
}
