/*
 * Gives typed access to a calendar menu item layout: a GifImageView, an icon, text labels, a plain
 * red dot View and a container. inflate funnels into bind, which finds all seven children in order
 * and throws naming the first one absent, so a returned binding has no null field.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;

import pl.droidsonroids.gif.GifImageView;

public final class ItemCalendarMainNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GifImageView ivGif;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final TextView menu;

  @NonNull
  public final LinearLayout menuLayout;

  /**
   * A plain View, so only View methods such as setVisibility apply to it without a cast.
   */
  @NonNull
  public final View redDot;

  @NonNull
  public final TextView redTips;

  @NonNull
  public final TextView value;

  /**
   * Private; bind is the only caller and passes the seven found views in field order.
   */
  private ItemCalendarMainNewBinding(@NonNull RelativeLayout rootView,
      @NonNull GifImageView ivGif, @NonNull AppCompatImageView ivMenu, @NonNull TextView menu,
      @NonNull LinearLayout menuLayout, @NonNull View redDot, @NonNull TextView redTips,
      @NonNull TextView value) {
    this.rootView = rootView;
    this.ivGif = ivGif;
    this.ivMenu = ivMenu;
    this.menu = menu;
    this.menuLayout = menuLayout;
    this.redDot = redDot;
    this.redTips = redTips;
    this.value = value;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarMainNewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout_ attributes unresolved; inside a list, the
    // three-argument form with the list as parent keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarMainNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attachment happens below so bind always gets the
    // RelativeLayout root.
    View root = inflater.inflate(R.layout.item_calendar_main_new, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarMainNewBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.ivGif;
      // The assignment casts to GifImageView; a different view type under this id throws
      // ClassCastException instead of taking the missing-id path.
      GifImageView ivGif = ViewBindings.findChildViewById(rootView, id);
      if (ivGif == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      AppCompatImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.menu;
      TextView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.red_dot;
      View redDot = ViewBindings.findChildViewById(rootView, id);
      if (redDot == null) {
        break missingId;
      }

      id = R.id.red_tips;
      TextView redTips = ViewBindings.findChildViewById(rootView, id);
      if (redTips == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout.
      return new ItemCalendarMainNewBinding((RelativeLayout) rootView, ivGif, ivMenu, menu,
          menuLayout, redDot, redTips, value);
    }
    // Reached only through a break; e.g. if ivGif through redTips are found but value is not, id
    // is R.id.value and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
