/*
 * Inflates or wraps the user_dialog_sign_points layout and exposes its top container, close icon,
 * list, sign text and title as typed fields. bind looks the five ids up in order. It either
 * returns a fully populated holder or throws with the name of the first id not found, so callers
 * never receive a partial holder.
 */
package com.jz.userimpl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jz.common.widget.AlimamaShuHeiTiTextViewForWork;
import com.jz.common.widget.TextViewTouchChangeAlpha;
import com.jz.userimpl.R;

public final class UserDialogSignPointsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextViewTouchChangeAlpha tvSign;

  @NonNull
  public final AlimamaShuHeiTiTextViewForWork tvTitle;

  private UserDialogSignPointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTop, @NonNull AppCompatImageView ivClose,
      @NonNull RecyclerView rv, @NonNull TextViewTouchChangeAlpha tvSign,
      @NonNull AlimamaShuHeiTiTextViewForWork tvTitle) {
    this.rootView = rootView;
    this.clTop = clTop;
    this.ivClose = ivClose;
    this.rv = rv;
    this.tvSign = tvSign;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserDialogSignPointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserDialogSignPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached lets the layout root itself reach bind while parent still supplies
    // layout params; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.user_dialog_sign_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDialogSignPointsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cl_top;
      ConstraintLayout clTop = ViewBindings.findChildViewById(rootView, id);
      if (clTop == null) {
        break missingId;
      }

      // The login dialog binding also looks up iv_close, as a plain ImageView; here the view must
      // be an AppCompatImageView or the assignment throws ClassCastException.
      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rv;
      // This binding only finds the RecyclerView; it sets no adapter or layout manager on it.
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_sign;
      TextViewTouchChangeAlpha tvSign = ViewBindings.findChildViewById(rootView, id);
      if (tvSign == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AlimamaShuHeiTiTextViewForWork tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new UserDialogSignPointsBinding((ConstraintLayout) rootView, clTop, ivClose, rv, tvSign,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
