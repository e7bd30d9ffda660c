/*
 * Gives typed references to the header views of the item_record_account_head layout, which has a
 * FrameLayout root. inflate creates the tree and passes its root to bind. bind looks up each id in
 * turn and throws, naming the first one absent; otherwise it hands all the views to the private
 * constructor. The ad_layout child is wrapped in its own ItemAdFindWorkBinding instead of being
 * stored as a plain view, so this binding nests another.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;
import com.torlanex.jlongg.account.widget.monthlyWorkBriefInfo.MonthlyWorkBriefInfoView;
import com.torlanex.jlongg.account.widget.monthlyWorkProInfo.MonthlyWorkProInfoView;
import com.torlanex.jongg.widget.DrawableTextView;
import com.torlanex.jongg.widget.LineGridView;
import com.jz.bookkeepingimpl.monthlycalendar.MonthlyCalendarViewContainer;
import com.jz.scaffold.banner.common.CommonBannerViewContainer;

public final class ItemRecordAccountHeadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds a nested binding, not a view; the views inside ad_layout are reached through that
   * object's own fields.
   */
  @NonNull
  public final ItemAdFindWorkBinding adLayout;

  @NonNull
  public final FrameLayout flMonthWork;

  @NonNull
  public final ImageView imgGridGuide;

  @NonNull
  public final MonthlyWorkBriefInfoView layoutMonthWork;

  @NonNull
  public final MonthlyWorkProInfoView layoutProchange;

  @NonNull
  public final LinearLayout llNavigationGridview;

  @NonNull
  public final LineGridView navigationGridview;

  @NonNull
  public final CommonBannerViewContainer recordBanner;

  @NonNull
  public final DrawableTextView txtGridGuide;

  @NonNull
  public final MonthlyCalendarViewContainer viewMonthlyCalendarContainer;

  private ItemRecordAccountHeadBinding(@NonNull FrameLayout rootView,
      @NonNull ItemAdFindWorkBinding adLayout, @NonNull FrameLayout flMonthWork,
      @NonNull ImageView imgGridGuide, @NonNull MonthlyWorkBriefInfoView layoutMonthWork,
      @NonNull MonthlyWorkProInfoView layoutProchange, @NonNull LinearLayout llNavigationGridview,
      @NonNull LineGridView navigationGridview, @NonNull CommonBannerViewContainer recordBanner,
      @NonNull DrawableTextView txtGridGuide,
      @NonNull MonthlyCalendarViewContainer viewMonthlyCalendarContainer) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.flMonthWork = flMonthWork;
    this.imgGridGuide = imgGridGuide;
    this.layoutMonthWork = layoutMonthWork;
    this.layoutProchange = layoutProchange;
    this.llNavigationGridview = llNavigationGridview;
    this.navigationGridview = navigationGridview;
    this.recordBanner = recordBanner;
    this.txtGridGuide = txtGridGuide;
    this.viewMonthlyCalendarContainer = viewMonthlyCalendarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordAccountHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordAccountHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching is done with addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_record_account_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordAccountHeadBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Returning from inside this block is the only way to skip the throw that follows it.
    missingId: {
      id = R.id.ad_layout;
      View adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }
      // The nested binding is built as soon as ad_layout is found, so its own lookups run before
      // fl_month_work and the rest are checked. If it throws, that error leaves this method
      // instead of the message below.
      ItemAdFindWorkBinding binding_adLayout = ItemAdFindWorkBinding.bind(adLayout);

      id = R.id.fl_month_work;
      FrameLayout flMonthWork = ViewBindings.findChildViewById(rootView, id);
      if (flMonthWork == null) {
        break missingId;
      }

      id = R.id.img_grid_guide;
      ImageView imgGridGuide = ViewBindings.findChildViewById(rootView, id);
      if (imgGridGuide == null) {
        break missingId;
      }

      id = R.id.layout_month_work;
      // Custom view classes are checked by the cast on assignment. A view with this id but another
      // class throws ClassCastException rather than the missing-view error.
      MonthlyWorkBriefInfoView layoutMonthWork = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthWork == null) {
        break missingId;
      }

      id = R.id.layout_prochange;
      MonthlyWorkProInfoView layoutProchange = ViewBindings.findChildViewById(rootView, id);
      if (layoutProchange == null) {
        break missingId;
      }

      id = R.id.ll_navigation_gridview;
      LinearLayout llNavigationGridview = ViewBindings.findChildViewById(rootView, id);
      if (llNavigationGridview == null) {
        break missingId;
      }

      id = R.id.navigation_gridview;
      LineGridView navigationGridview = ViewBindings.findChildViewById(rootView, id);
      if (navigationGridview == null) {
        break missingId;
      }

      id = R.id.recordBanner;
      CommonBannerViewContainer recordBanner = ViewBindings.findChildViewById(rootView, id);
      if (recordBanner == null) {
        break missingId;
      }

      id = R.id.txt_grid_guide;
      DrawableTextView txtGridGuide = ViewBindings.findChildViewById(rootView, id);
      if (txtGridGuide == null) {
        break missingId;
      }

      id = R.id.view_monthly_calendar_container;
      MonthlyCalendarViewContainer viewMonthlyCalendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewMonthlyCalendarContainer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all lookups. A root of another ViewGroup
      // type therefore passes every check and only then fails with ClassCastException.
      return new ItemRecordAccountHeadBinding((FrameLayout) rootView, binding_adLayout, flMonthWork,
          imgGridGuide, layoutMonthWork, layoutProchange, llNavigationGridview, navigationGridview,
          recordBanner, txtGridGuide, viewMonthlyCalendarContainer);
    }
    // Resolves the id left by the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; every declared view must exist.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
