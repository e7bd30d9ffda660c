/*
 * Inflates or wraps the user_fragment_login_phone_number layout, whose root is a LinearLayout, and
 * exposes seventeen views as typed fields. They include phone and verification-code fields, a read
 * checkbox, a login text, agreement, license, permission and service texts, advertising and guide
 * images, and several containers. Both inflate overloads hand the inflated root to bind. bind
 * resolves each id in a fixed order and either returns a holder with all seventeen fields set or
 * throws naming the first missing id. The fields are final and assigned once in the private
 * constructor, so a holder always reflects the tree it was bound to.
 */
package com.jz.userimpl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jz.scaffold.edittext.ClearEditText;
import com.jz.userimpl.R;

public final class UserFragmentLoginPhoneNumberBinding implements ViewBinding {
  /**
   * Unlike the other login bindings, the root type here is LinearLayout, so getRoot returns a
   * LinearLayout and bind casts to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbRead;

  @NonNull
  public final ConstraintLayout clTopAdvertising;

  @NonNull
  public final AppCompatCheckedTextView ctvLogin;

  /**
   * This phone field and the one in the login dialog binding share a field name but come from
   * different layouts and different ids, etPhoneNumber versus et_phone_number.
   */
  @NonNull
  public final ClearEditText etPhoneNumber;

  @NonNull
  public final ClearEditText etVerificationCode;

  @NonNull
  public final AppCompatImageView imgGuideYp;

  @NonNull
  public final AppCompatImageView ivTopAdvertising;

  @NonNull
  public final LinearLayoutCompat linCertificate;

  @NonNull
  public final LinearLayoutCompat llVerificationCode;

  @NonNull
  public final AppCompatTextView tvAgreement;

  @NonNull
  public final AppCompatTextView tvContactService;

  @NonNull
  public final AppCompatTextView tvLicense;

  @NonNull
  public final AppCompatTextView tvNoteCode;

  @NonNull
  public final AppCompatTextView tvPermission;

  @NonNull
  public final AppCompatTextView tvRetrieveAccount;

  @NonNull
  public final AppCompatTextView tvWechatLogin;

  @NonNull
  public final LinearLayoutCompat userLinearlayoutcompat;

  private UserFragmentLoginPhoneNumberBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox cbRead, @NonNull ConstraintLayout clTopAdvertising,
      @NonNull AppCompatCheckedTextView ctvLogin, @NonNull ClearEditText etPhoneNumber,
      @NonNull ClearEditText etVerificationCode, @NonNull AppCompatImageView imgGuideYp,
      @NonNull AppCompatImageView ivTopAdvertising, @NonNull LinearLayoutCompat linCertificate,
      @NonNull LinearLayoutCompat llVerificationCode, @NonNull AppCompatTextView tvAgreement,
      @NonNull AppCompatTextView tvContactService, @NonNull AppCompatTextView tvLicense,
      @NonNull AppCompatTextView tvNoteCode, @NonNull AppCompatTextView tvPermission,
      @NonNull AppCompatTextView tvRetrieveAccount, @NonNull AppCompatTextView tvWechatLogin,
      @NonNull LinearLayoutCompat userLinearlayoutcompat) {
    this.rootView = rootView;
    this.cbRead = cbRead;
    this.clTopAdvertising = clTopAdvertising;
    this.ctvLogin = ctvLogin;
    this.etPhoneNumber = etPhoneNumber;
    this.etVerificationCode = etVerificationCode;
    this.imgGuideYp = imgGuideYp;
    this.ivTopAdvertising = ivTopAdvertising;
    this.linCertificate = linCertificate;
    this.llVerificationCode = llVerificationCode;
    this.tvAgreement = tvAgreement;
    this.tvContactService = tvContactService;
    this.tvLicense = tvLicense;
    this.tvNoteCode = tvNoteCode;
    this.tvPermission = tvPermission;
    this.tvRetrieveAccount = tvRetrieveAccount;
    this.tvWechatLogin = tvWechatLogin;
    this.userLinearlayoutcompat = userLinearlayoutcompat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserFragmentLoginPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false yields a detached root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserFragmentLoginPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the layout root itself; with true the inflater would return the parent,
    // and bind would cast and search the wrong view. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.user_fragment_login_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserFragmentLoginPhoneNumberBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Ids here mix camelCase such as cbRead and snake_case such as cl_top_advertising, while
      // every field is camelCase, so an id and its field can differ in spelling; for example,
      // R.id.lin_certificate becomes linCertificate.
      id = R.id.cbRead;
      // The generic lookup casts to the declared type, so a view of another class under this id
      // throws ClassCastException.
      AppCompatCheckBox cbRead = ViewBindings.findChildViewById(rootView, id);
      if (cbRead == null) {
        break missingId;
      }

      id = R.id.cl_top_advertising;
      ConstraintLayout clTopAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (clTopAdvertising == null) {
        break missingId;
      }

      id = R.id.ctvLogin;
      AppCompatCheckedTextView ctvLogin = ViewBindings.findChildViewById(rootView, id);
      if (ctvLogin == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      ClearEditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.etVerificationCode;
      ClearEditText etVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode == null) {
        break missingId;
      }

      id = R.id.img_guide_yp;
      AppCompatImageView imgGuideYp = ViewBindings.findChildViewById(rootView, id);
      if (imgGuideYp == null) {
        break missingId;
      }

      id = R.id.ivTopAdvertising;
      AppCompatImageView ivTopAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (ivTopAdvertising == null) {
        break missingId;
      }

      id = R.id.lin_certificate;
      LinearLayoutCompat linCertificate = ViewBindings.findChildViewById(rootView, id);
      if (linCertificate == null) {
        break missingId;
      }

      // Each id only has to occur somewhere below the root. The lookup does not check which
      // container holds a view, so moving a view between containers does not affect bind.
      id = R.id.llVerificationCode;
      LinearLayoutCompat llVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (llVerificationCode == null) {
        break missingId;
      }

      id = R.id.tvAgreement;
      AppCompatTextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_contact_service;
      AppCompatTextView tvContactService = ViewBindings.findChildViewById(rootView, id);
      if (tvContactService == null) {
        break missingId;
      }

      id = R.id.tv_license;
      AppCompatTextView tvLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvLicense == null) {
        break missingId;
      }

      id = R.id.tvNoteCode;
      AppCompatTextView tvNoteCode = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteCode == null) {
        break missingId;
      }

      id = R.id.tv_permission;
      AppCompatTextView tvPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvPermission == null) {
        break missingId;
      }

      id = R.id.tv_retrieve_account;
      AppCompatTextView tvRetrieveAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvRetrieveAccount == null) {
        break missingId;
      }

      id = R.id.tv_wechat_login;
      AppCompatTextView tvWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatLogin == null) {
        break missingId;
      }

      id = R.id.user_linearlayoutcompat;
      LinearLayoutCompat userLinearlayoutcompat = ViewBindings.findChildViewById(rootView, id);
      if (userLinearlayoutcompat == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share a type: seven
      // AppCompatTextView, three LinearLayoutCompat, two ClearEditText and two AppCompatImageView.
      // Swapping two of the same type would still compile but assign the wrong views to fields.
      return new UserFragmentLoginPhoneNumberBinding((LinearLayout) rootView, cbRead,
          clTopAdvertising, ctvLogin, etPhoneNumber, etVerificationCode, imgGuideYp,
          ivTopAdvertising, linCertificate, llVerificationCode, tvAgreement, tvContactService,
          tvLicense, tvNoteCode, tvPermission, tvRetrieveAccount, tvWechatLogin,
          userLinearlayoutcompat);
    }
    // If etVerificationCode is missing but every earlier id is found, id still holds
    // R.id.etVerificationCode. The message then ends with that id's package:id/etVerificationCode
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
