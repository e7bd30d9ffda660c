/*
 * Gives typed access to the privacy policy layout: a list and a nested header binding. inflate
 * builds the view tree and hands it to bind, which looks up each child and throws on the first one
 * it cannot find, naming it, so a returned binding has every field set.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;

public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final HeadOnlyTitleBinding llHeadTitle;

  private ActivityPrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listView, @NonNull HeadOnlyTitleBinding llHeadTitle) {
    this.rootView = rootView;
    this.listView = listView;
    this.llHeadTitle = llHeadTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false keeps bind working
    // on the layout's own root.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.ll_head_title;
      View llHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (llHeadTitle == null) {
        break missingId;
      }
      // The header view is wrapped in its own binding, so the field exposes that binding rather
      // than the raw view.
      HeadOnlyTitleBinding binding_llHeadTitle = HeadOnlyTitleBinding.bind(llHeadTitle);

      return new ActivityPrivacyPolicyBinding((LinearLayout) rootView, listView,
          binding_llHeadTitle);
    }
    // Reached only through a break, so id is the first lookup that came back null, e.g.
    // R.id.ll_head_title when only the list was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
