/*
 * Gives typed, final references to the views of the item_my_publish_recruit layout, so callers can
 * reach them without repeated lookups. inflate builds the view tree and hands its root to bind.
 * bind finds each required child by id and stops at the first one that is absent. It then either
 * throws, naming that id, or passes every view to the private constructor, which only stores them.
 * Instances share no state, and the only required order is binding before any field is used.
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

public final class ItemMyPublishRecruitBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object as the public layout
   * field, because bind casts the same root view for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpace;

  @NonNull
  public final TextView checkReason;

  @NonNull
  public final ImageView imgArrowIcon;

  @NonNull
  public final ImageView imgSticky;

  @NonNull
  public final ImageView imgStickyStatus;

  @NonNull
  public final ImageView ivFull;

  /**
   * Not filled by an id lookup: bind assigns the root view itself here, so this is the same
   * ConstraintLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final LinearLayout linearCheckReason;

  @NonNull
  public final LinearLayout llSticky;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RelativeLayout notifyRl;

  @NonNull
  public final TextView reviewFailedDel;

  @NonNull
  public final TextView reviewFailedModify;

  @NonNull
  public final LinearLayout reviewFailedRl;

  @NonNull
  public final RelativeLayout rlHead;

  @NonNull
  public final RelativeLayout rlInfo;

  @NonNull
  public final LinearLayout rlSticky;

  @NonNull
  public final LinearLayout shareLinear;

  @NonNull
  public final View space;

  @NonNull
  public final LinearLayout stickyNotice;

  @NonNull
  public final ImageView tipsSanjiaoLeft;

  @NonNull
  public final ImageView tipsSanjiaoRight;

  @NonNull
  public final ConstraintLayout titleContentLinear;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDel;

  @NonNull
  public final TextView tvExposure;

  @NonNull
  public final TextView tvFitPerson;

  @NonNull
  public final TextView tvModify;

  @NonNull
  public final TextView tvRecruitInfo;

  @NonNull
  public final TextView tvRecruitName;

  @NonNull
  public final TextView tvRecruitRefresh;

  @NonNull
  public final TextView tvRecruitStatus;

  @NonNull
  public final TextView tvSalary;

  @NonNull
  public final DrawableTextView txtQuickRecruit;

  @NonNull
  public final TextView txtSticky;

  @NonNull
  public final TextView txtUnread;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLineHead;

  /**
   * Only stores references that bind has already checked for null and does no lookups of its own;
   * being private, instances come only from bind or inflate.
   */
  private ItemMyPublishRecruitBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpace, @NonNull TextView checkReason, @NonNull ImageView imgArrowIcon,
      @NonNull ImageView imgSticky, @NonNull ImageView imgStickyStatus, @NonNull ImageView ivFull,
      @NonNull ConstraintLayout layout, @NonNull LinearLayout linearCheckReason,
      @NonNull LinearLayout llSticky, @NonNull LinearLayout llTitle,
      @NonNull RelativeLayout notifyRl, @NonNull TextView reviewFailedDel,
      @NonNull TextView reviewFailedModify, @NonNull LinearLayout reviewFailedRl,
      @NonNull RelativeLayout rlHead, @NonNull RelativeLayout rlInfo,
      @NonNull LinearLayout rlSticky, @NonNull LinearLayout shareLinear, @NonNull View space,
      @NonNull LinearLayout stickyNotice, @NonNull ImageView tipsSanjiaoLeft,
      @NonNull ImageView tipsSanjiaoRight, @NonNull ConstraintLayout titleContentLinear,
      @NonNull TextView tvContent, @NonNull TextView tvDel, @NonNull TextView tvExposure,
      @NonNull TextView tvFitPerson, @NonNull TextView tvModify, @NonNull TextView tvRecruitInfo,
      @NonNull TextView tvRecruitName, @NonNull TextView tvRecruitRefresh,
      @NonNull TextView tvRecruitStatus, @NonNull TextView tvSalary,
      @NonNull DrawableTextView txtQuickRecruit, @NonNull TextView txtSticky,
      @NonNull TextView txtUnread, @NonNull View viewLine, @NonNull View viewLineHead) {
    this.rootView = rootView;
    this.bottomSpace = bottomSpace;
    this.checkReason = checkReason;
    this.imgArrowIcon = imgArrowIcon;
    this.imgSticky = imgSticky;
    this.imgStickyStatus = imgStickyStatus;
    this.ivFull = ivFull;
    this.layout = layout;
    this.linearCheckReason = linearCheckReason;
    this.llSticky = llSticky;
    this.llTitle = llTitle;
    this.notifyRl = notifyRl;
    this.reviewFailedDel = reviewFailedDel;
    this.reviewFailedModify = reviewFailedModify;
    this.reviewFailedRl = reviewFailedRl;
    this.rlHead = rlHead;
    this.rlInfo = rlInfo;
    this.rlSticky = rlSticky;
    this.shareLinear = shareLinear;
    this.space = space;
    this.stickyNotice = stickyNotice;
    this.tipsSanjiaoLeft = tipsSanjiaoLeft;
    this.tipsSanjiaoRight = tipsSanjiaoRight;
    this.titleContentLinear = titleContentLinear;
    this.tvContent = tvContent;
    this.tvDel = tvDel;
    this.tvExposure = tvExposure;
    this.tvFitPerson = tvFitPerson;
    this.tvModify = tvModify;
    this.tvRecruitInfo = tvRecruitInfo;
    this.tvRecruitName = tvRecruitName;
    this.tvRecruitRefresh = tvRecruitRefresh;
    this.tvRecruitStatus = tvRecruitStatus;
    this.tvSalary = tvSalary;
    this.txtQuickRecruit = txtQuickRecruit;
    this.txtSticky = txtSticky;
    this.txtUnread = txtUnread;
    this.viewLine = viewLine;
    this.viewLineHead = viewLineHead;
  }

  /**
   * Returns the view that was passed to bind, typed as ConstraintLayout because bind cast it when
   * constructing this object.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ItemMyPublishRecruitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent goes to the inflater only so the root can get layout params that fit it; attach is
   * always false there, and attaching is done by hand with addView. When attachToParent is true,
   * parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ItemMyPublishRecruitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_my_publish_recruit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing view still throws even though the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree with the right ids, not only one built by inflate. The root must be a
   * ConstraintLayout, and each listed id must resolve to a descendant of the matching class.
   */
  @NonNull
  public static ItemMyPublishRecruitBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A normal return from inside this labeled block skips the throw below; only a break reaches
    // it, with id still set to the lookup that failed. For example, if bottom_space is found but
    // check_reason is not, id ends as R.id.check_reason and no later id is searched.
    missingId: {
      id = R.id.bottom_space;
      // ViewBindings.findChildViewById searches only below rootView and returns null when rootView
      // is not a ViewGroup, so a root without children fails here as a missing view.
      View bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.check_reason;
      TextView checkReason = ViewBindings.findChildViewById(rootView, id);
      if (checkReason == null) {
        break missingId;
      }

      id = R.id.img_arrow_icon;
      ImageView imgArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowIcon == null) {
        break missingId;
      }

      id = R.id.img_sticky;
      ImageView imgSticky = ViewBindings.findChildViewById(rootView, id);
      if (imgSticky == null) {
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

      // The layout field takes the root itself instead of a lookup, because findChildViewById
      // never matches rootView. A root that is not a ConstraintLayout throws ClassCastException
      // here, before any later id is checked.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.linear_check_reason;
      LinearLayout linearCheckReason = ViewBindings.findChildViewById(rootView, id);
      if (linearCheckReason == null) {
        break missingId;
      }

      id = R.id.ll_sticky;
      LinearLayout llSticky = ViewBindings.findChildViewById(rootView, id);
      if (llSticky == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.notify_rl;
      RelativeLayout notifyRl = ViewBindings.findChildViewById(rootView, id);
      if (notifyRl == null) {
        break missingId;
      }

      id = R.id.review_failed_del;
      TextView reviewFailedDel = ViewBindings.findChildViewById(rootView, id);
      if (reviewFailedDel == null) {
        break missingId;
      }

      id = R.id.review_failed_modify;
      TextView reviewFailedModify = ViewBindings.findChildViewById(rootView, id);
      if (reviewFailedModify == null) {
        break missingId;
      }

      id = R.id.review_failed_rl;
      LinearLayout reviewFailedRl = ViewBindings.findChildViewById(rootView, id);
      if (reviewFailedRl == null) {
        break missingId;
      }

      id = R.id.rl_head;
      RelativeLayout rlHead = ViewBindings.findChildViewById(rootView, id);
      if (rlHead == null) {
        break missingId;
      }

      id = R.id.rl_info;
      RelativeLayout rlInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlInfo == null) {
        break missingId;
      }

      id = R.id.rl_sticky;
      LinearLayout rlSticky = ViewBindings.findChildViewById(rootView, id);
      if (rlSticky == null) {
        break missingId;
      }

      id = R.id.share_linear;
      LinearLayout shareLinear = ViewBindings.findChildViewById(rootView, id);
      if (shareLinear == null) {
        break missingId;
      }

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.sticky_notice;
      LinearLayout stickyNotice = ViewBindings.findChildViewById(rootView, id);
      if (stickyNotice == null) {
        break missingId;
      }

      id = R.id.tips_sanjiao_left;
      ImageView tipsSanjiaoLeft = ViewBindings.findChildViewById(rootView, id);
      if (tipsSanjiaoLeft == null) {
        break missingId;
      }

      id = R.id.tips_sanjiao_right;
      ImageView tipsSanjiaoRight = ViewBindings.findChildViewById(rootView, id);
      if (tipsSanjiaoRight == null) {
        break missingId;
      }

      id = R.id.title_content_linear;
      // Unlike the other containers looked up here, this one is read as a ConstraintLayout, so the
      // layout must declare it with that class.
      ConstraintLayout titleContentLinear = ViewBindings.findChildViewById(rootView, id);
      if (titleContentLinear == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_del;
      TextView tvDel = ViewBindings.findChildViewById(rootView, id);
      if (tvDel == null) {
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

      id = R.id.tv_recruit_info;
      TextView tvRecruitInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruitInfo == null) {
        break missingId;
      }

      id = R.id.tv_recruit_name;
      TextView tvRecruitName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruitName == null) {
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

      id = R.id.tv_salary;
      TextView tvSalary = ViewBindings.findChildViewById(rootView, id);
      if (tvSalary == null) {
        break missingId;
      }

      id = R.id.txt_quick_recruit;
      // The generic result of findChildViewById is cast to DrawableTextView on assignment. A view
      // with this id but another class therefore fails with ClassCastException, not with the
      // missing-view message.
      DrawableTextView txtQuickRecruit = ViewBindings.findChildViewById(rootView, id);
      if (txtQuickRecruit == null) {
        break missingId;
      }

      id = R.id.txt_sticky;
      TextView txtSticky = ViewBindings.findChildViewById(rootView, id);
      if (txtSticky == null) {
        break missingId;
      }

      id = R.id.txt_unread;
      TextView txtUnread = ViewBindings.findChildViewById(rootView, id);
      if (txtUnread == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_line_head;
      View viewLineHead = ViewBindings.findChildViewById(rootView, id);
      if (viewLineHead == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast again for the private root
      // field, and that field holds the same object already stored in layout.
      return new ItemMyPublishRecruitBinding((ConstraintLayout) rootView, bottomSpace, checkReason,
          imgArrowIcon, imgSticky, imgStickyStatus, ivFull, layout, linearCheckReason, llSticky,
          llTitle, notifyRl, reviewFailedDel, reviewFailedModify, reviewFailedRl, rlHead, rlInfo,
          rlSticky, shareLinear, space, stickyNotice, tipsSanjiaoLeft, tipsSanjiaoRight,
          titleContentLinear, tvContent, tvDel, tvExposure, tvFitPerson, tvModify, tvRecruitInfo,
          tvRecruitName, tvRecruitRefresh, tvRecruitStatus, tvSalary, txtQuickRecruit, txtSticky,
          txtUnread, viewLine, viewLineHead);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // points at the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // On any missing view the method ends here, so callers never receive a partly built binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
