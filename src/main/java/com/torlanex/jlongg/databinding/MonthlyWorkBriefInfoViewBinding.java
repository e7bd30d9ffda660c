/*
 * Holds typed references to the 17 views of the monthly_work_brief_info_view layout. It follows
 * the same inflate-then-bind path as the view2 binding. inflate attaches the layout to a parent
 * and binds over that parent, and bind either fills every field or throws, naming the first
 * missing id. Many ids are shared with the view2 layout but carry different view types here: the
 * arrows are image views and every container is a LinearLayout. Unit labels are split into
 * separate work and overtime fields.
 */
package com.torlanex.jlongg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.custom.ImageViewTouchChangeAlpha;
import com.jz.common.widget.TextViewTouchChangeAlpha;
import com.torlanex.jongg.widget.MoneyTextView;

import java.util.Objects;

/**
 * Final, with a private constructor, so bind is the only way to obtain an instance.
 */
public final class MonthlyWorkBriefInfoViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    /**
     * Both arrows are ImageViewTouchChangeAlpha here, unlike the TextView arrows bound for the
     * same ids in the view2 binding.
     */
    @NonNull
    public final ImageViewTouchChangeAlpha imgLeftArrowsOfMonthCalendar;
    @NonNull
    public final ImageViewTouchChangeAlpha imgRightArrowsOfMonthCalendar;
    /**
     * Every container in this binding is a LinearLayout, including layoutCalendarDate and
     * layoutMonthWork, which are ConstraintLayouts in the view2 binding.
     */
    @NonNull
    public final LinearLayout layoutCalendarDate;
    /**
     * layoutMonthAmounts exists only in this binding.
     */
    @NonNull
    public final LinearLayout layoutMonthAmounts;
    @NonNull
    public final LinearLayout layoutMonthWork;
    /**
     * The ll fields are containers around the normal and overtime value rows.
     */
    @NonNull
    public final LinearLayout llMonthNormalWorkValue;
    @NonNull
    public final LinearLayout llMonthOvertimeWorkValue;
    /**
     * Units are bound as two fields, one per row, instead of one shared tvUnit plus per-row unit
     * fields.
     */
    @NonNull
    public final TextView tvOvertimeUnit;
    @NonNull
    public final TextView tvWorkUnit;
    @NonNull
    public final TextView txtMonthAmounts;
    @NonNull
    public final MoneyTextView txtMonthAmountsValue;
    @NonNull
    public final TextView txtMonthNormalWork;
    @NonNull
    public final MoneyTextView txtMonthNormalWorkValue;
    @NonNull
    public final TextViewTouchChangeAlpha txtMonthOfMonthCalendar;
    @NonNull
    public final TextView txtMonthOvertimeWork;
    @NonNull
    public final MoneyTextView txtMonthOvertimeWorkValue;
    @NonNull
    public final TextView txtYearOfMonthCalendar;

    /**
     * Stores the references as given without checks; bind guarantees each is non-null before
     * calling.
     */
    private MonthlyWorkBriefInfoViewBinding(@NonNull View rootView,
                                            @NonNull ImageViewTouchChangeAlpha imgLeftArrowsOfMonthCalendar,
                                            @NonNull ImageViewTouchChangeAlpha imgRightArrowsOfMonthCalendar,
                                            @NonNull LinearLayout layoutCalendarDate,
                                            @NonNull LinearLayout layoutMonthAmounts,
                                            @NonNull LinearLayout layoutMonthWork,
                                            @NonNull LinearLayout llMonthNormalWorkValue,
                                            @NonNull LinearLayout llMonthOvertimeWorkValue,
                                            @NonNull TextView tvOvertimeUnit, @NonNull TextView tvWorkUnit,
                                            @NonNull TextView txtMonthAmounts,
                                            @NonNull MoneyTextView txtMonthAmountsValue,
                                            @NonNull TextView txtMonthNormalWork,
                                            @NonNull MoneyTextView txtMonthNormalWorkValue,
                                            @NonNull TextViewTouchChangeAlpha txtMonthOfMonthCalendar,
                                            @NonNull TextView txtMonthOvertimeWork,
                                            @NonNull MoneyTextView txtMonthOvertimeWorkValue,
                                            @NonNull TextView txtYearOfMonthCalendar) {
        this.rootView = rootView;
        this.imgLeftArrowsOfMonthCalendar = imgLeftArrowsOfMonthCalendar;
        this.imgRightArrowsOfMonthCalendar = imgRightArrowsOfMonthCalendar;
        this.layoutCalendarDate = layoutCalendarDate;
        this.layoutMonthAmounts = layoutMonthAmounts;
        this.layoutMonthWork = layoutMonthWork;
        this.llMonthNormalWorkValue = llMonthNormalWorkValue;
        this.llMonthOvertimeWorkValue = llMonthOvertimeWorkValue;
        this.tvOvertimeUnit = tvOvertimeUnit;
        this.tvWorkUnit = tvWorkUnit;
        this.txtMonthAmounts = txtMonthAmounts;
        this.txtMonthAmountsValue = txtMonthAmountsValue;
        this.txtMonthNormalWork = txtMonthNormalWork;
        this.txtMonthNormalWorkValue = txtMonthNormalWorkValue;
        this.txtMonthOfMonthCalendar = txtMonthOfMonthCalendar;
        this.txtMonthOvertimeWork = txtMonthOvertimeWork;
        this.txtMonthOvertimeWorkValue = txtMonthOvertimeWorkValue;
        this.txtYearOfMonthCalendar = txtYearOfMonthCalendar;
    }

    /**
     * After inflate this is the caller's parent, since bind is run on the parent rather than on a
     * newly created view.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with parent as root and attachment on, then binds over parent's whole subtree.
     */
    @NonNull
    public static MonthlyWorkBriefInfoViewBinding inflate(@NonNull LayoutInflater inflater,
                                                          @NonNull ViewGroup parent) {
        // A null parent throws here, before the inflater runs.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.monthly_work_brief_info_view, parent);
        return bind(parent);
    }

    @NonNull
    public static MonthlyWorkBriefInfoViewBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id always holds the id of the lookup in progress, so a break reports exactly the view
        // that failed and skips all later lookups.
        missingId: {
            id = R.id.img_left_arrows_of_month_calendar;
            // The generic result is cast to ImageViewTouchChangeAlpha on assignment; a plain view
            // with this id causes ClassCastException rather than the missing-view exception.
            ImageViewTouchChangeAlpha imgLeftArrowsOfMonthCalendar = ViewBindings.findChildViewById(rootView, id);
            if (imgLeftArrowsOfMonthCalendar == null) {
                break missingId;
            }

            id = R.id.img_right_arrows_of_month_calendar;
            ImageViewTouchChangeAlpha imgRightArrowsOfMonthCalendar = ViewBindings.findChildViewById(rootView, id);
            if (imgRightArrowsOfMonthCalendar == null) {
                break missingId;
            }

            id = R.id.layout_calendar_date;
            LinearLayout layoutCalendarDate = ViewBindings.findChildViewById(rootView, id);
            if (layoutCalendarDate == null) {
                break missingId;
            }

            id = R.id.layout_month_amounts;
            LinearLayout layoutMonthAmounts = ViewBindings.findChildViewById(rootView, id);
            if (layoutMonthAmounts == null) {
                break missingId;
            }

            id = R.id.layout_month_work;
            LinearLayout layoutMonthWork = ViewBindings.findChildViewById(rootView, id);
            if (layoutMonthWork == null) {
                break missingId;
            }

            id = R.id.ll_month_normal_work_value;
            LinearLayout llMonthNormalWorkValue = ViewBindings.findChildViewById(rootView, id);
            if (llMonthNormalWorkValue == null) {
                break missingId;
            }

            id = R.id.ll_month_overtime_work_value;
            LinearLayout llMonthOvertimeWorkValue = ViewBindings.findChildViewById(rootView, id);
            if (llMonthOvertimeWorkValue == null) {
                break missingId;
            }

            // tv_overtime_unit is checked before tv_work_unit, so if both are missing the message
            // names the overtime one.
            id = R.id.tv_overtime_unit;
            TextView tvOvertimeUnit = ViewBindings.findChildViewById(rootView, id);
            if (tvOvertimeUnit == null) {
                break missingId;
            }

            id = R.id.tv_work_unit;
            TextView tvWorkUnit = ViewBindings.findChildViewById(rootView, id);
            if (tvWorkUnit == null) {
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

            // Runs only after all 17 lookups succeed; argument order must match the constructor,
            // where a swap among same-typed LinearLayout or TextView arguments would still
            // compile.
            return new MonthlyWorkBriefInfoViewBinding(rootView, imgLeftArrowsOfMonthCalendar,
                    imgRightArrowsOfMonthCalendar, layoutCalendarDate, layoutMonthAmounts, layoutMonthWork,
                    llMonthNormalWorkValue, llMonthOvertimeWorkValue, tvOvertimeUnit, tvWorkUnit, txtMonthAmounts,
                    txtMonthAmountsValue, txtMonthNormalWork, txtMonthNormalWorkValue, txtMonthOfMonthCalendar,
                    txtMonthOvertimeWork, txtMonthOvertimeWorkValue, txtYearOfMonthCalendar);
        }
        // Converts the numeric id into its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException, the same type inflate uses for a null parent, so callers
        // cannot tell the two apart by type alone.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
