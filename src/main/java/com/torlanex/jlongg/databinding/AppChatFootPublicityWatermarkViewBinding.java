/*
 * Gives typed access to the chat footer watermark layout, holding its image view and an inner
 * LinearLayout. Either inflate overload ends in bind, which resolves both children in order and
 * throws on the first one absent, so callers never see a partly filled binding.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;

public final class AppChatFootPublicityWatermarkViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivWatermark;

  @NonNull
  public final LinearLayout llContactDay;

  private AppChatFootPublicityWatermarkViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivWatermark, @NonNull LinearLayout llContactDay) {
    this.rootView = rootView;
    this.ivWatermark = ivWatermark;
    this.llContactDay = llContactDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppChatFootPublicityWatermarkViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have no container to resolve against;
    // callers that know the container should use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppChatFootPublicityWatermarkViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_chat_foot_publicity_watermark_view, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, otherwise this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppChatFootPublicityWatermarkViewBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.iv_watermark;
      AppCompatImageView ivWatermark = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermark == null) {
        break missingId;
      }

      id = R.id.ll_contact_day;
      LinearLayout llContactDay = ViewBindings.findChildViewById(rootView, id);
      if (llContactDay == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; any other type makes this cast throw
      // ClassCastException.
      return new AppChatFootPublicityWatermarkViewBinding((LinearLayout) rootView, ivWatermark,
          llContactDay);
    }
    // id holds the lookup that failed, e.g. R.id.ll_contact_day when the watermark image was found
    // but the inner layout was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
