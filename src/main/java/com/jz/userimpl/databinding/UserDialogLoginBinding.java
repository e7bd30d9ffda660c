/*
 * Inflates or wraps the user_dialog_login layout and exposes ten of its views as final typed
 * fields, among them a phone field, an agreement checkbox, two checked text views and a ViewStub.
 * Both inflate overloads end in bind, which looks up each id in a fixed order. It then either
 * returns a holder with every field set or throws, naming the first id it could not find. The
 * holder keeps the root it was given, so its fields stay tied to that one view tree.
 */
package com.jz.userimpl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jz.scaffold.edittext.ClearEditText;
import com.jz.userimpl.R;

public final class UserDialogLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbAgreement;

  @NonNull
  public final ClearEditText etPhoneNumber;

  @NonNull
  public final Group groupPhoneNumber;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayoutCompat llAgreement;

  @NonNull
  public final AppCompatTextView tvAgreement;

  @NonNull
  public final TextView tvLoginTitle;

  @NonNull
  public final AppCompatCheckedTextView tvNext;

  @NonNull
  public final AppCompatCheckedTextView tvOtherLogins;

  /**
   * Inflating the ViewStub removes it from its parent, so this field then points to a view outside
   * the tree, and a later bind on the same root fails unless some view still carries this id.
   */
  @NonNull
  public final ViewStub viewStubVerificationCode;

  private UserDialogLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbAgreement, @NonNull ClearEditText etPhoneNumber,
      @NonNull Group groupPhoneNumber, @NonNull ImageView ivClose,
      @NonNull LinearLayoutCompat llAgreement, @NonNull AppCompatTextView tvAgreement,
      @NonNull TextView tvLoginTitle, @NonNull AppCompatCheckedTextView tvNext,
      @NonNull AppCompatCheckedTextView tvOtherLogins,
      @NonNull ViewStub viewStubVerificationCode) {
    this.rootView = rootView;
    this.cbAgreement = cbAgreement;
    this.etPhoneNumber = etPhoneNumber;
    this.groupPhoneNumber = groupPhoneNumber;
    this.ivClose = ivClose;
    this.llAgreement = llAgreement;
    this.tvAgreement = tvAgreement;
    this.tvLoginTitle = tvLoginTitle;
    this.tvNext = tvNext;
    this.tvOtherLogins = tvOtherLogins;
    this.viewStubVerificationCode = viewStubVerificationCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserDialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserDialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the layout root itself for bind; attachToParent true then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.user_dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDialogLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cb_agreement;
      // The lookup result is cast to the declared type, so a view of another class under this id
      // throws ClassCastException here instead of being reported as missing.
      AppCompatCheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.et_phone_number;
      ClearEditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.group_phone_number;
      // A ConstraintLayout Group is itself a view in the hierarchy, so it is found by id like the
      // others, and its absence also aborts the bind.
      Group groupPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (groupPhoneNumber == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_agreement;
      LinearLayoutCompat llAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAgreement == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      AppCompatTextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_login_title;
      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_next;
      AppCompatCheckedTextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_other_logins;
      AppCompatCheckedTextView tvOtherLogins = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherLogins == null) {
        break missingId;
      }

      id = R.id.view_stub_verification_code;
      ViewStub viewStubVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (viewStubVerificationCode == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a ConstraintLayout; any other root class
      // throws ClassCastException even when all ten children exist.
      return new UserDialogLoginBinding((ConstraintLayout) rootView, cbAgreement, etPhoneNumber,
          groupPhoneNumber, ivClose, llAgreement, tvAgreement, tvLoginTitle, tvNext, tvOtherLogins,
          viewStubVerificationCode);
    }
    // getResourceName turns the numeric id into its package:type/entry name. If both tv_next and
    // iv_close are missing, iv_close is reported, because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
