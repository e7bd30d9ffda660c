/*
 * Holds typed references to the 18 views of the monthly_work_brief_info_view2 layout, so callers
 * can reach them without repeated id lookups. inflate adds that layout's views into a caller's
 * parent and passes the parent to bind. bind looks up each view by id in a fixed order, then
 * either builds the binding through the private constructor or throws, naming the first id it
 * could not find. Every reference is final and set once, so views added or replaced after binding
 * are not reflected. getRoot returns whatever view bind searched, which after inflate is the
 * parent itself.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;
import com.jz.common.widget.TextViewTouchChangeAlpha;
import com.torlanex.jongg.widget.MoneyTextView;

import java.util.Objects;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * the object holds nothing but the view references.
 */
public final class MonthlyWorkBriefInfoView2Binding implements ViewBinding {
    /**
     * The view bind searched; it is kept private and exposed only through getRoot.
     */
    @NonNull
    private final View rootView;
    /**
     * The two arrows are plain TextViews here, while the sibling binding types the same ids as
     * ImageViewTouchChangeAlpha, so code written against one binding's fields does not compile
     * against the other.
     */
    @NonNull
    public final TextView imgLeftArrowsOfMonthCalendar;
    @NonNull
    public final TextView imgRightArrowsOfMonthCalendar;
    /**
     * The three layouts here are ConstraintLayouts, while overtime and unit rows are
     * LinearLayouts; callers setting layout params must use the matching LayoutParams subclass.
     */
    @NonNull
    public final ConstraintLayout layoutCalendarDate;
    @NonNull
    public final ConstraintLayout layoutMonthWork;
    @NonNull
    public final ConstraintLayout layoutNormal;
    @NonNull
    public final LinearLayout layoutOvertime;
    @NonNull
    public final LinearLayout layoutUnit;
    @NonNull
    public final TextView tvUnit;
    @NonNull
    public final TextView txtMonthAmounts;
    /**
     * The three value fields are MoneyTextView and their labels and units are plain TextView, so
     * money-specific calls are available only on the fields ending in Value.
     */
    @NonNull
    public final MoneyTextView txtMonthAmountsValue;
    @NonNull
    public final TextView txtMonthNormalWork;
    @NonNull
    public final TextView txtMonthNormalWorkUnit;
    @NonNull
    public final MoneyTextView txtMonthNormalWorkValue;
    /**
     * This is the only field in the class typed TextViewTouchChangeAlpha.
     */
    @NonNull
    public final TextViewTouchChangeAlpha txtMonthOfMonthCalendar;
    @NonNull
    public final TextView txtMonthOvertimeWork;
    @NonNull
    public final TextView txtMonthOvertimeWorkUnit;
    @NonNull
    public final MoneyTextView txtMonthOvertimeWorkValue;
    @NonNull
    public final TextView txtYearOfMonthCalendar;

    /**
     * No null checks happen here; every argument is non-null only because bind leaves the labeled
     * block on the first null lookup.
     */
    private MonthlyWorkBriefInfoView2Binding(@NonNull View rootView, @NonNull TextView imgLeftArrowsOfMonthCalendar,
                                             @NonNull TextView imgRightArrowsOfMonthCalendar,
                                             @NonNull ConstraintLayout layoutCalendarDate,
                                             @NonNull ConstraintLayout layoutMonthWork,
                                             @NonNull ConstraintLayout layoutNormal,
                                             @NonNull LinearLayout layoutOvertime, @NonNull LinearLayout layoutUnit,
                                             @NonNull TextView tvUnit, @NonNull TextView txtMonthAmounts,
                                             @NonNull MoneyTextView txtMonthAmountsValue,
                                             @NonNull TextView txtMonthNormalWork,
                                             @NonNull TextView txtMonthNormalWorkUnit,
                                             @NonNull MoneyTextView txtMonthNormalWorkValue,
                                             @NonNull TextViewTouchChangeAlpha txtMonthOfMonthCalendar,
                                             @NonNull TextView txtMonthOvertimeWork,
                                             @NonNull TextView txtMonthOvertimeWorkUnit,
                                             @NonNull MoneyTextView txtMonthOvertimeWorkValue,
                                             @NonNull TextView txtYearOfMonthCalendar) {
        this.rootView = rootView;
        this.imgLeftArrowsOfMonthCalendar = imgLeftArrowsOfMonthCalendar;
        this.imgRightArrowsOfMonthCalendar = imgRightArrowsOfMonthCalendar;
        this.layoutCalendarDate = layoutCalendarDate;
        this.layoutMonthWork = layoutMonthWork;
        this.layoutNormal = layoutNormal;
        this.layoutOvertime = layoutOvertime;
        this.layoutUnit = layoutUnit;
        this.tvUnit = tvUnit;
        this.txtMonthAmounts = txtMonthAmounts;
        this.txtMonthAmountsValue = txtMonthAmountsValue;
        this.txtMonthNormalWork = txtMonthNormalWork;
        this.txtMonthNormalWorkUnit = txtMonthNormalWorkUnit;
        this.txtMonthNormalWorkValue = txtMonthNormalWorkValue;
        this.txtMonthOfMonthCalendar = txtMonthOfMonthCalendar;
        this.txtMonthOvertimeWork = txtMonthOvertimeWork;
        this.txtMonthOvertimeWorkUnit = txtMonthOvertimeWorkUnit;
        this.txtMonthOvertimeWorkValue = txtMonthOvertimeWorkValue;
        this.txtYearOfMonthCalendar = txtYearOfMonthCalendar;
    }

    /**
     * Returns the same instance on every call; after inflate it is the caller's parent, not a view
     * created by the inflater.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The two-argument LayoutInflater.inflate with a non-null root attaches the inflated views to
     * parent, so the binding is built over parent's subtree rather than a fresh view.
     */
    @NonNull
    public static MonthlyWorkBriefInfoView2Binding inflate(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent) {
        // A null parent fails here with a NullPointerException whose message is "parent", before
        // anything is inflated.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.monthly_work_brief_info_view2, parent);
        return bind(parent);
    }

    @NonNull
    public static MonthlyWorkBriefInfoView2Binding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each step stores its id in id before searching, so a break lands at the error path with
        // id still naming the failed view. For example, if layout_unit and tv_unit are both
        // absent, the break happens at layout_unit and the message names it, because lookups stop
        // at the first miss.
        missingId: {
            id = R.id.img_left_arrows_of_month_calendar;
            // findChildViewById is generic, and assigning its result to a TextView inserts a cast.
            // A view with this id but another type therefore raises ClassCastException instead of
            // the missing-view error.
            TextView imgLeftArrowsOfMonthCalendar = ViewBindings.findChildViewById(rootView, id);
            if (imgLeftArrowsOfMonthCalendar == null) {
                break missingId;
            }

            id = R.id.img_right_arrows_of_month_calendar;
            TextView imgRightArrowsOfMonthCalendar = ViewBindings.findChildViewById(rootView, id);
            if (imgRightArrowsOfMonthCalendar == null) {
                break missingId;
            }

            id = R.id.layout_calendar_date;
            ConstraintLayout layoutCalendarDate = ViewBindings.findChildViewById(rootView, id);
            if (layoutCalendarDate == null) {
                break missingId;
            }

            id = R.id.layout_month_work;
            ConstraintLayout layoutMonthWork = ViewBindings.findChildViewById(rootView, id);
            if (layoutMonthWork == null) {
                break missingId;
            }

            id = R.id.layout_normal;
            ConstraintLayout layoutNormal = ViewBindings.findChildViewById(rootView, id);
            if (layoutNormal == null) {
                break missingId;
            }

            id = R.id.layout_overtime;
            LinearLayout layoutOvertime = ViewBindings.findChildViewById(rootView, id);
            if (layoutOvertime == null) {
                break missingId;
            }

            id = R.id.layout_unit;
            LinearLayout layoutUnit = ViewBindings.findChildViewById(rootView, id);
            if (layoutUnit == null) {
                break missingId;
            }

            id = R.id.tv_unit;
            TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
            if (tvUnit == null) {
                break missingId;
            }

            id = R.id.txt_month_amounts;
            TextView txtMonthAmounts = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthAmounts == null) {
                break missingId;
            }

            id = R.id.txt_month_amounts_value;
            MoneyTextView txtMonthAmountsValue = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthAmountsValue == null) {
                break missingId;
            }

            id = R.id.txt_month_normal_work;
            TextView txtMonthNormalWork = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthNormalWork == null) {
                break missingId;
            }

            id = R.id.txt_month_normal_work_unit;
            TextView txtMonthNormalWorkUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthNormalWorkUnit == null) {
                break missingId;
            }

            id = R.id.txt_month_normal_work_value;
            MoneyTextView txtMonthNormalWorkValue = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthNormalWorkValue == null) {
                break missingId;
            }

            id = R.id.txt_month_of_month_calendar;
            TextViewTouchChangeAlpha txtMonthOfMonthCalendar = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthOfMonthCalendar == null) {
                break missingId;
            }

            id = R.id.txt_month_overtime_work;
            TextView txtMonthOvertimeWork = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthOvertimeWork == null) {
                break missingId;
            }

            id = R.id.txt_month_overtime_work_unit;
            TextView txtMonthOvertimeWorkUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthOvertimeWorkUnit == null) {
                break missingId;
            }

            id = R.id.txt_month_overtime_work_value;
            MoneyTextView txtMonthOvertimeWorkValue = ViewBindings.findChildViewById(rootView, id);
            if (txtMonthOvertimeWorkValue == null) {
                break missingId;
            }

            id = R.id.txt_year_of_month_calendar;
            TextView txtYearOfMonthCalendar = ViewBindings.findChildViewById(rootView, id);
            if (txtYearOfMonthCalendar == null) {
                break missingId;
            }

            // Reached only when all 18 lookups returned non-null. Arguments must follow the
            // constructor's parameter order, and since many share the type TextView, a swapped
            // pair would still compile.
            return new MonthlyWorkBriefInfoView2Binding(rootView, imgLeftArrowsOfMonthCalendar,
                    imgRightArrowsOfMonthCalendar, layoutCalendarDate, layoutMonthWork, layoutNormal, layoutOvertime,
                    layoutUnit, tvUnit, txtMonthAmounts, txtMonthAmountsValue, txtMonthNormalWork,
                    txtMonthNormalWorkUnit, txtMonthNormalWorkValue, txtMonthOfMonthCalendar, txtMonthOvertimeWork,
                    txtMonthOvertimeWorkUnit, txtMonthOvertimeWorkValue, txtYearOfMonthCalendar);
        }
        // getResourceName returns the full package:type/entry form of the id, so a missing tv_unit
        // is reported as something like pkg:id/tv_unit.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views surface as NullPointerException, so callers that want to recover from a
        // mismatched layout must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
