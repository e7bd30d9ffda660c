/*
 * Gives typed access to one recruitment item layout, exposing twenty-nine child views: text
 * labels, images, two plain Views, nested containers and one DrawableTextView. Views come in
 * through inflate, which hands the inflated root to bind, or through bind on a tree that already
 * exists. bind resolves the children one at a time in field order and stops at the first id it
 * cannot find, throwing with that id's resource name, so a returned binding has every field
 * non-null. The fields are final and set once, so a binding stays tied to the view tree it was
 * made from.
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
import com.torlanex.jongg.widget.DrawableTextView;

public final class FindWorkerPublishRecruitBinding implements ViewBinding {
  /**
   * The layout's own root, exposed through getRoot; it is the view bind was called on, not a child
   * found inside it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView checkReason;

  /**
   * Although the root is also a ConstraintLayout, this is a separate container below it, because
   * findChildViewById searches only the descendants of rootView and never matches rootView itself.
   */
  @NonNull
  public final ConstraintLayout conItemRecruit;

  @NonNull
  public final ImageView imgStickyStatus;

  @NonNull
  public final ImageView ivFull;

  @NonNull
  public final ImageView ivStatusMark;

  /**
   * Typed as a plain View, as is lineTitleContent, so only View methods such as setVisibility
   * apply without a cast.
   */
  @NonNull
  public final View lineContentBtn;

  @NonNull
  public final View lineTitleContent;

  @NonNull
  public final LinearLayout llShare;

  @NonNull
  public final ConstraintLayout llStatusShare;

  @NonNull
  public final TextView manageRecruitment;

  @NonNull
  public final TextView reviewFailedDel;

  @NonNull
  public final RelativeLayout rlLayoutStickyTip;

  @NonNull
  public final ImageView tipsSanjiaoRight;

  @NonNull
  public final TextView tvBtnSubscribe;

  @NonNull
  public final TextView tvExposure;

  @NonNull
  public final TextView tvFitPerson;

  @NonNull
  public final TextView tvModify;

  @NonNull
  public final TextView tvMyRecruit;

  @NonNull
  public final TextView tvNotice;

  /**
   * The one field whose type comes from outside the platform and AndroidX; the layout must give
   * this id a DrawableTextView or subclass.
   */
  @NonNull
  public final DrawableTextView tvQuickRecruit;

  @NonNull
  public final TextView tvRecruitContent;

  @NonNull
  public final TextView tvRecruitRefresh;

  @NonNull
  public final TextView tvRecruitStatus;

  @NonNull
  public final TextView tvRecruitTitle;

  @NonNull
  public final TextView tvRegionTip;

  @NonNull
  public final TextView tvSticky;

  @NonNull
  public final TextView tvStickyCity;

  @NonNull
  public final TextView tvStickyTime;

  @NonNull
  public final TextView txtUnread;

  /**
   * Private so instances come only from bind, which has already checked each argument; arguments
   * follow the field order one to one.
   */
  private FindWorkerPublishRecruitBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView checkReason, @NonNull ConstraintLayout conItemRecruit,
      @NonNull ImageView imgStickyStatus, @NonNull ImageView ivFull,
      @NonNull ImageView ivStatusMark, @NonNull View lineContentBtn, @NonNull View lineTitleContent,
      @NonNull LinearLayout llShare, @NonNull ConstraintLayout llStatusShare,
      @NonNull TextView manageRecruitment, @NonNull TextView reviewFailedDel,
      @NonNull RelativeLayout rlLayoutStickyTip, @NonNull ImageView tipsSanjiaoRight,
      @NonNull TextView tvBtnSubscribe, @NonNull TextView tvExposure, @NonNull TextView tvFitPerson,
      @NonNull TextView tvModify, @NonNull TextView tvMyRecruit, @NonNull TextView tvNotice,
      @NonNull DrawableTextView tvQuickRecruit, @NonNull TextView tvRecruitContent,
      @NonNull TextView tvRecruitRefresh, @NonNull TextView tvRecruitStatus,
      @NonNull TextView tvRecruitTitle, @NonNull TextView tvRegionTip, @NonNull TextView tvSticky,
      @NonNull TextView tvStickyCity, @NonNull TextView tvStickyTime,
      @NonNull TextView txtUnread) {
    this.rootView = rootView;
    this.checkReason = checkReason;
    this.conItemRecruit = conItemRecruit;
    this.imgStickyStatus = imgStickyStatus;
    this.ivFull = ivFull;
    this.ivStatusMark = ivStatusMark;
    this.lineContentBtn = lineContentBtn;
    this.lineTitleContent = lineTitleContent;
    this.llShare = llShare;
    this.llStatusShare = llStatusShare;
    this.manageRecruitment = manageRecruitment;
    this.reviewFailedDel = reviewFailedDel;
    this.rlLayoutStickyTip = rlLayoutStickyTip;
    this.tipsSanjiaoRight = tipsSanjiaoRight;
    this.tvBtnSubscribe = tvBtnSubscribe;
    this.tvExposure = tvExposure;
    this.tvFitPerson = tvFitPerson;
    this.tvModify = tvModify;
    this.tvMyRecruit = tvMyRecruit;
    this.tvNotice = tvNotice;
    this.tvQuickRecruit = tvQuickRecruit;
    this.tvRecruitContent = tvRecruitContent;
    this.tvRecruitRefresh = tvRecruitRefresh;
    this.tvRecruitStatus = tvRecruitStatus;
    this.tvRecruitTitle = tvRecruitTitle;
    this.tvRegionTip = tvRegionTip;
    this.tvSticky = tvSticky;
    this.tvStickyCity = tvStickyCity;
    this.tvStickyTime = tvStickyTime;
    this.txtUnread = txtUnread;
  }

  /**
   * Returns the same root bind received, so placing it in a parent is the caller's job unless
   * inflate was asked to attach it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindWorkerPublishRecruitBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have no container to resolve against, so
    // this overload suits callers that set layout params themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindWorkerPublishRecruitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced false here so the inflater returns the layout root itself;
    // attaching it separately below keeps bind receiving the ConstraintLayout and not the parent.
    View root = inflater.inflate(R.layout.find_worker_publish_recruit, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindWorkerPublishRecruitBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // The labeled block lets each of the twenty-nine failed lookups jump to one shared error path
    // with id still set to the id that failed, instead of repeating the throw.
    missingId: {
      // Lookups run in field order, so when several ids are absent only the first of them is
      // reported.
      id = R.id.check_reason;
      TextView checkReason = ViewBindings.findChildViewById(rootView, id);
      if (checkReason == null) {
        break missingId;
      }

      id = R.id.con_item_recruit;
      ConstraintLayout conItemRecruit = ViewBindings.findChildViewById(rootView, id);
      if (conItemRecruit == null) {
        break missingId;
      }

      id = R.id.img_sticky_status;
      ImageView imgStickyStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgStickyStatus == null) {
        break missingId;
      }

      id = R.id.iv_full;
      ImageView ivFull = ViewBindings.findChildViewById(rootView, id);
      if (ivFull == null) {
        break missingId;
      }

      id = R.id.iv_status_mark;
      ImageView ivStatusMark = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusMark == null) {
        break missingId;
      }

      id = R.id.line_content_btn;
      View lineContentBtn = ViewBindings.findChildViewById(rootView, id);
      if (lineContentBtn == null) {
        break missingId;
      }

      id = R.id.line_title_content;
      View lineTitleContent = ViewBindings.findChildViewById(rootView, id);
      if (lineTitleContent == null) {
        break missingId;
      }

      id = R.id.ll_share;
      LinearLayout llShare = ViewBindings.findChildViewById(rootView, id);
      if (llShare == null) {
        break missingId;
      }

      id = R.id.ll_status_share;
      ConstraintLayout llStatusShare = ViewBindings.findChildViewById(rootView, id);
      if (llStatusShare == null) {
        break missingId;
      }

      id = R.id.manage_recruitment;
      TextView manageRecruitment = ViewBindings.findChildViewById(rootView, id);
      if (manageRecruitment == null) {
        break missingId;
      }

      id = R.id.review_failed_del;
      TextView reviewFailedDel = ViewBindings.findChildViewById(rootView, id);
      if (reviewFailedDel == null) {
        break missingId;
      }

      id = R.id.rl_layout_sticky_tip;
      RelativeLayout rlLayoutStickyTip = ViewBindings.findChildViewById(rootView, id);
      if (rlLayoutStickyTip == null) {
        break missingId;
      }

      id = R.id.tips_sanjiao_right;
      ImageView tipsSanjiaoRight = ViewBindings.findChildViewById(rootView, id);
      if (tipsSanjiaoRight == null) {
        break missingId;
      }

      id = R.id.tv_btn_subscribe;
      TextView tvBtnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnSubscribe == null) {
        break missingId;
      }

      id = R.id.tv_exposure;
      TextView tvExposure = ViewBindings.findChildViewById(rootView, id);
      if (tvExposure == null) {
        break missingId;
      }

      id = R.id.tv_fit_person;
      TextView tvFitPerson = ViewBindings.findChildViewById(rootView, id);
      if (tvFitPerson == null) {
        break missingId;
      }

      id = R.id.tv_modify;
      TextView tvModify = ViewBindings.findChildViewById(rootView, id);
      if (tvModify == null) {
        break missingId;
      }

      id = R.id.tv_my_recruit;
      TextView tvMyRecruit = ViewBindings.findChildViewById(rootView, id);
      if (tvMyRecruit == null) {
        break missingId;
      }

      id = R.id.tv_notice;
      TextView tvNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      id = R.id.tv_quick_recruit;
      // findChildViewById is generic, so the cast to the declared type happens on this assignment;
      // a view of another type under this id throws ClassCastException rather than taking the
      // missing-id path.
      DrawableTextView tvQuickRecruit = ViewBindings.findChildViewById(rootView, id);
      if (tvQuickRecruit == null) {
        break missingId;
      }

      id = R.id.tv_recruit_content;
      TextView tvRecruitContent = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruitContent == null) {
        break missingId;
      }

      id = R.id.tv_recruit_refresh;
      TextView tvRecruitRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruitRefresh == null) {
        break missingId;
      }

      id = R.id.tv_recruit_status;
      TextView tvRecruitStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruitStatus == null) {
        break missingId;
      }

      id = R.id.tv_recruit_title;
      TextView tvRecruitTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruitTitle == null) {
        break missingId;
      }

      id = R.id.tv_region_tip;
      TextView tvRegionTip = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionTip == null) {
        break missingId;
      }

      id = R.id.tv_sticky;
      TextView tvSticky = ViewBindings.findChildViewById(rootView, id);
      if (tvSticky == null) {
        break missingId;
      }

      id = R.id.tv_sticky_city;
      TextView tvStickyCity = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyCity == null) {
        break missingId;
      }

      id = R.id.tv_sticky_time;
      TextView tvStickyTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyTime == null) {
        break missingId;
      }

      // Last lookup; getting past it to the return means all twenty-nine children were found.
      id = R.id.txt_unread;
      TextView txtUnread = ViewBindings.findChildViewById(rootView, id);
      if (txtUnread == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; another root type makes this cast throw
      // ClassCastException even after every child is found.
      return new FindWorkerPublishRecruitBinding((ConstraintLayout) rootView, checkReason,
          conItemRecruit, imgStickyStatus, ivFull, ivStatusMark, lineContentBtn, lineTitleContent,
          llShare, llStatusShare, manageRecruitment, reviewFailedDel, rlLayoutStickyTip,
          tipsSanjiaoRight, tvBtnSubscribe, tvExposure, tvFitPerson, tvModify, tvMyRecruit,
          tvNotice, tvQuickRecruit, tvRecruitContent, tvRecruitRefresh, tvRecruitStatus,
          tvRecruitTitle, tvRegionTip, tvSticky, tvStickyCity, tvStickyTime, txtUnread);
    }
    // getResourceName turns the numeric id into its package:type/name form, e.g. a failed
    // R.id.tv_notice is reported by name, which is easier to match to the layout than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with that full resource name, so the log shows which id the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
