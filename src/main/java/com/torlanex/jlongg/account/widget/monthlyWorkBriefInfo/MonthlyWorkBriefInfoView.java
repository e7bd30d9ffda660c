/*
 * A month header and monthly summary that the caller fills through a MonthlyWorkBriefInfoBean
 * holding the shown year and month plus start and end bounds. Arrow clicks step that bean by one
 * month, post a redraw of the year and month labels and arrow visibility, then report the new date
 * through the interaction interface. setMonthStatisticsInfo fills the two work values in the unit
 * mode from AccountUtil and stores the formatted amount, which showMonthlyAmount reads later on
 * the UI queue. Whether the amount is shown or masked is kept in shared preferences, so it
 * survives across instances. The bean must be set before date clicks or the getters run.
 */
package com.torlanex.jlongg.account.widget.monthlyWorkBriefInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.tracker.Tracker;
import com.hcs.uclient.utils.SPUtils;
import com.hcs.uclient.utils.Utils;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.databinding.MonthlyWorkBriefInfoView2Binding;
import com.torlanex.jlongg.main.util.AccountUtil;
import com.torlanex.library.base.utils.MathUtils;
import com.jz.basic.tools.BitmapUtils;
import com.jz.bookkeepingimpl.bean.MainRecordBean;

/**
 * Describe：每月账目简要信息控件
 */
public class MonthlyWorkBriefInfoView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Direction codes passed to updateData: DOWN steps back one month, UP steps forward one month.
     */
    private static final byte CHANGE_DIRECTION_DOWN = 0;
    private static final byte CHANGE_DIRECTION_UP = 1;

    /**
     * The caller's own object is stored, so updateData and setDateInfo change the caller's bean in
     * place.
     */
    private MonthlyWorkBriefInfoBean monthlyWorkBriefInfoBean;

    public MonthlyWorkBriefInfoViewInteractionInterface interactionInterface;

    /**
     * Assigned by init, which each constructor calls after super, so the other methods can use it
     * once construction finishes.
     */
    MonthlyWorkBriefInfoView2Binding rootViewBinding;

    /**
     * Kept as a field because showMonthlyAmount's posted runnable reads it when it runs, not when
     * it is posted.
     */
    private String recordAccountAmounts;

    /**
     * Each constructor runs init after the ConstraintLayout constructor, so inflation and
     * listeners are set up however the view is created.
     */
    public MonthlyWorkBriefInfoView(Context context) {
        super(context);
        init();
    }

    public MonthlyWorkBriefInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthlyWorkBriefInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /*
     * Describe:
     * @Params:@param interactionInterface  日期切换管理对象
     * @Return:void 返回类型
     */
    public void setInteractionInterface(MonthlyWorkBriefInfoViewInteractionInterface interactionInterface) {
        this.interactionInterface = interactionInterface;
    }

    /*
     * Describe：设置日期数据
     * @Params:@param monthlyWorkBriefInfoBean 每月概要信息实体
     * @Return:void 返回类型
     */
    public void setMonthlyWorkBriefInfoBean(MonthlyWorkBriefInfoBean monthlyWorkBriefInfoBean) {
        // A null bean is ignored and any earlier bean stays in use.
        if (monthlyWorkBriefInfoBean == null) return;
        this.monthlyWorkBriefInfoBean = monthlyWorkBriefInfoBean;
        if (rootViewBinding != null) {
            // The redraw is posted, so the labels change after this method returns.
            setMonth();
        }
    }

    /**
     * Describe：设置年月数据
     * @param year  年
     * @param month 月
     */
    public void setDateInfo(int year, int month) {
        // Both values are written as given with no range check, and the bean from
        // setMonthlyWorkBriefInfoBean must already be set.
        monthlyWorkBriefInfoBean.setYearNum(year);
        monthlyWorkBriefInfoBean.setMonthNum(month);
        setMonth();
    }

    /*
     * Describe：初始化 控件
     * @Params:
     * @Return:void 返回类型
     */
    private void init() {
        // Inflating with this view as parent attaches the layout's children directly to this view.
        rootViewBinding = MonthlyWorkBriefInfoView2Binding.inflate(LayoutInflater.from(getContext()), this);
        rootViewBinding.imgLeftArrowsOfMonthCalendar.setOnClickListener(this);
        rootViewBinding.imgRightArrowsOfMonthCalendar.setOnClickListener(this);
        rootViewBinding.txtMonthOfMonthCalendar.setOnClickListener(this);
        rootViewBinding.txtMonthAmounts.setOnClickListener(this);
        rootViewBinding.txtMonthAmountsValue.setOnClickListener(this);
        // Passing null puts "0.00" in every value and then applies the saved show or mask state.
        setMonthStatisticsInfo(null); //初始化月账单信息
    }

    /*
     * Describe：点击事件监听
     * @Params:@param v
     * @Return:void 返回类型
     */
    @Override
    public void onClick(View v) {
        // The click goes to the applog Tracker first, then the switch on the view id handles it.
        Tracker.onClick(v);
        boolean isShowMoney;

        switch (v.getId()) {
            case R.id.img_left_arrows_of_month_calendar://上个月
                // The bean is stepped first, the label redraw is posted, and dispatchEvent then
                // reports synchronously, so the listener gets the new date before the labels
                // redraw.
                updateData(CHANGE_DIRECTION_DOWN);
                setMonth();
                dispatchEvent();
                break;
            case R.id.img_right_arrows_of_month_calendar://下个月
                updateData(CHANGE_DIRECTION_UP);
                setMonth();
                dispatchEvent();
                break;
            case R.id.txt_month_amounts://是否显示 本月金额
            case R.id.txt_month_amounts_value://是否显示 本月金额
                // Reads the saved flag, shows the opposite state and saves that state; for example
                // a saved false shows the amount and stores true.
                isShowMoney = getMonthlyAmountShowStatus();
                showMonthlyAmount(!isShowMoney);
                setMonthlyAmountShowStatus(!isShowMoney);
                break;
            case R.id.txt_month_of_month_calendar:
                if (interactionInterface != null) {
                    // Only passes the current year and month on; the bean is not changed here.
                    interactionInterface.showDateChooseDialog(monthlyWorkBriefInfoBean.getYearNum(), monthlyWorkBriefInfoBean.getMonthNum());
                }
                break;
        }
    }

    /*
     * Describe：设置日期
     * @Params:
     * @Return:void 返回类型
     */
    private void setMonth() {
        // Posting defers the update to the view's message queue, so each run reads the bean's
        // values as they are at that moment.
        post(new Runnable() {
            @Override
            public void run() {
                rootViewBinding.txtYearOfMonthCalendar.setText(monthlyWorkBriefInfoBean.getYearNum() + "年");
                rootViewBinding.txtMonthOfMonthCalendar.setText(monthlyWorkBriefInfoBean.getMonthNum() + "月");
                // Arrow visibility is recomputed on every redraw, after the labels are set.
                showMonthSwitchArrow();
            }
        });
    }

    /*
     * Describe：当日期切换时，发送事件
     * @Params:
     * @Return:void 返回类型
     */
    private void dispatchEvent() {
        if (interactionInterface != null) {
            interactionInterface.switchDate(monthlyWorkBriefInfoBean.getYearNum(), monthlyWorkBriefInfoBean.getMonthNum());
        }
    }

    /**
     * Describe：更新日期数据
     *
     * @param changeDirection 日期改变方向 （0：日期减一个月；1：日期加一个月）
     */
    private void updateData(byte changeDirection) {
        // With no bean set, a click leaves the date unchanged.
        if (monthlyWorkBriefInfoBean != null) {
            // Month 12 of year Y becomes month 1 of Y+1; any other month just adds one.
            if (changeDirection == CHANGE_DIRECTION_UP) {//点击右箭头 日期+1
                if (monthlyWorkBriefInfoBean.getMonthNum() != 12) {//日期为12月时，此时应该 年+1，月改为1月
                    monthlyWorkBriefInfoBean.setMonthNum(monthlyWorkBriefInfoBean.getMonthNum() + 1);
                } else {
                    monthlyWorkBriefInfoBean.setYearNum(monthlyWorkBriefInfoBean.getYearNum() + 1);
                    monthlyWorkBriefInfoBean.setMonthNum(1);
                }
            } else if (changeDirection == CHANGE_DIRECTION_DOWN) {//点击左箭头，日期-1
                // Month 1 of year Y becomes month 12 of Y-1; any other month just subtracts one.
                if (monthlyWorkBriefInfoBean.getMonthNum() != 1) {
                    monthlyWorkBriefInfoBean.setMonthNum(monthlyWorkBriefInfoBean.getMonthNum() - 1);
                } else {//日期为1月，此时应该 年-1
                    monthlyWorkBriefInfoBean.setYearNum(monthlyWorkBriefInfoBean.getYearNum() - 1);
                    monthlyWorkBriefInfoBean.setMonthNum(12);
                }
            }
        }
    }

    /**
     * Describe: 切换月时候，控制箭头的显示隐藏
     */
    private void showMonthSwitchArrow() {
        boolean displayLeftArrow = true;  //左箭头
        boolean displayRightArrow = true; //右箭头

        // The left arrow is hidden only when the current year and month equal the start year and
        // month. The end check runs regardless of the start check. Both
        // arrows are recomputed each time, so one hidden earlier reappears once the month moves
        // away.
        if (monthlyWorkBriefInfoBean.getYearNum() == monthlyWorkBriefInfoBean.getStartYearNum()) { //年相同
            if (monthlyWorkBriefInfoBean.getMonthNum() == monthlyWorkBriefInfoBean.getStartMonthNum()) { //月相同
                displayLeftArrow = false;
            }
        }
        if (monthlyWorkBriefInfoBean.getYearNum() == monthlyWorkBriefInfoBean.getEndYearNum()
                && monthlyWorkBriefInfoBean.getMonthNum() == monthlyWorkBriefInfoBean.getEndMonthNum()) { //年、月相同
            displayRightArrow = false;
        }

        // GONE removes the arrow from layout as well as hiding it.
        rootViewBinding.imgLeftArrowsOfMonthCalendar.setVisibility(displayLeftArrow ? VISIBLE : GONE);
        rootViewBinding.imgRightArrowsOfMonthCalendar.setVisibility(displayRightArrow ? VISIBLE : GONE);
    }

    /*
     * Describe: 设置月账单信息
     * @Params:
     * @Return:void 返回类型
     */
    public void setMonthStatisticsInfo(MainRecordBean bookAccountBean) {

        //本月金额
        recordAccountAmounts = "0.00";

        /*正常工时*/
        String normalWorkValue = "0.00";

        /*加班工时*/
        String overtimeWorkValue = "0.00";
        /*加班天数*/
        String overtimeDay = "0.00";
        /*正常天数*/
        String workDay = "0.00";

        /*记录出勤单位*/
        if (bookAccountBean != null && bookAccountBean.getTotal() != null) {
            // Each total is formatted to two decimal places only when it is non-null; a null total
            // keeps its "0.00" default.
            if (bookAccountBean.getTotal().getAmounts() != null) {
                recordAccountAmounts = Utils.formatNumber(bookAccountBean.getTotal().getAmounts(), 2);//账单金额
            }

            if (bookAccountBean.getTotal().getWorkHours() != null) {
                normalWorkValue = Utils.formatNumber(bookAccountBean.getTotal().getWorkHours(), 2);//正常工时
            }

            if (bookAccountBean.getTotal().getOvertimeHours() != null) {
                overtimeWorkValue = Utils.formatNumber(bookAccountBean.getTotal().getOvertimeHours(), 2);//加班工时
            }

            if (bookAccountBean.getTotal().getWorkDay() != null) {
                workDay = Utils.formatNumber(bookAccountBean.getTotal().getWorkDay(), 2);//正常天数
            }

            if (bookAccountBean.getTotal().getOvertimeDay() != null) {
                overtimeDay = Utils.formatNumber(bookAccountBean.getTotal().getOvertimeDay(), 2);//加班天数
            }
        }

        String normalWorkUnit = "";
        String overtimeWorkUnit = "";

        // The unit code decides whether each of the two value fields shows days or hours.
        int attendanceUnit = AccountUtil.getDefaultAccountUnit(getContext()); //默认出勤方式

        // A code outside 1 to 3 leaves both value texts as they were and sets both unit labels to
        // empty strings.
        switch (attendanceUnit) {
            case 1://正常、加班均按工时
                rootViewBinding.txtMonthNormalWorkValue.setText(normalWorkValue);//正常工时
                rootViewBinding.txtMonthOvertimeWorkValue.setText(overtimeWorkValue);//加班工时
                normalWorkUnit = "(时)";
                overtimeWorkUnit = "(时)";
                break;
            case 2://正常、加班均按天数
                rootViewBinding.txtMonthNormalWorkValue.setText(workDay);//正常天数
                rootViewBinding.txtMonthOvertimeWorkValue.setText(overtimeDay);//加班天数
                normalWorkUnit = "(工)";
                overtimeWorkUnit = "(工)";
                break;
            // For example, code 3 shows the normal days with "(工)" and the overtime hours with
            // "(时)".
            case 3://正常按天数，加班按工时
                rootViewBinding.txtMonthNormalWorkValue.setText(workDay);//正常天数
                rootViewBinding.txtMonthOvertimeWorkValue.setText(overtimeWorkValue);//加班工时
                normalWorkUnit = "(工)";
                overtimeWorkUnit = "(时)";
                break;
        }

        rootViewBinding.txtMonthNormalWorkUnit.setText(normalWorkUnit);
        rootViewBinding.txtMonthOvertimeWorkUnit.setText(overtimeWorkUnit);
        // Reapplies the saved state so a new amount appears already shown or masked.
        showMonthlyAmount(getMonthlyAmountShowStatus());//本月金额是否可见
    }

    /**
     * Describe: 获取月账单金额明细可见状态
     *
     * @return true 可见；false不可见
     */
    private boolean getMonthlyAmountShowStatus() {
        // Reads the "is_show_current_money" key from the "jlongg" preference file; the default
        // false masks the amount until the user toggles it.
        return (Boolean) SPUtils.get(getContext(), "is_show_current_money", false, "jlongg");
    }

    /**
     * Describe：设置月账单金额可见状态
     *
     * @param isShow 是否显示 true 可见；false不可见
     */
    private void setMonthlyAmountShowStatus(boolean isShow) {
        // Writes the same key that getMonthlyAmountShowStatus reads, so every instance using that
        // file sees the new state.
        SPUtils.put(getContext(), "is_show_current_money", isShow, "jlongg");
    }

    /**
     * Describe: 设置 月金额 是否展示
     *
     * @param isShowMoney true: 展示 ； false: 不展示
     */
    public void showMonthlyAmount(boolean isShowMoney) {
        post(new Runnable() {
            @Override
            public void run() {
                // The icon is an open eye when the amount is shown and a closed eye when it is
                // masked.
                Drawable drawableLeft = BitmapUtils.getVectorDrawable(getContext(), (isShowMoney ? R.drawable.ic_eye_open : R.drawable.ic_eye_close));
                // setCompoundDrawables draws with the drawable's own bounds, so without this call
                // the icon would have zero size.
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());

                String accountAmount = recordAccountAmounts;
                // Amounts at or above 100000000 keep their first eight characters plus "..", so
                // for a string such as "123456789.00" the label reads "12345678..".
                if (MathUtils.compareTo(recordAccountAmounts, "100000000") >= 0) { // 达到一亿时截断显示
                    accountAmount = recordAccountAmounts.substring(0, 8) + "..";
                }
                // When masked, the label shows five asterisks whatever the amount is.
                rootViewBinding.txtMonthAmountsValue.setText(isShowMoney ? accountAmount : "*****");
                rootViewBinding.txtMonthAmounts.setCompoundDrawables(drawableLeft, null, null, null);
            }
        });
    }

    /**
     * Describe: 获取当前账单年份
     */
    public int getCurrentYear() {
        // This getter and the three below read the stored bean and need it to be set.
        return monthlyWorkBriefInfoBean.getYearNum();
    }

    /**
     * Describe: 获取当前账单月份
     */
    public int getCurrentMonth() {
        return monthlyWorkBriefInfoBean.getMonthNum();
    }

    /**
     * Describe: 获取当前员工最后账单年份
     */
    public int getEndYear() {
        // The end bounds come from the caller's bean; this view only compares against them and
        // never changes them.
        return monthlyWorkBriefInfoBean.getEndYearNum();
    }

    /**
     * Describe: 获取当前员工最后账单月份
     */
    public int getEndMonth() {
        return monthlyWorkBriefInfoBean.getEndMonthNum();
    }

    /**
     * Callback set by the host: switchDate runs after each arrow step, and showDateChooseDialog
     * runs when the month label is tapped.
     */
    public interface MonthlyWorkBriefInfoViewInteractionInterface {
        /**
         * Describe: 根据 年、月份 切换数据
         *
         * @param year  年
         * @param month 月
         */
        void switchDate(int year, int month);

        /**
         * Describe：条件筛选_日期选择
         *
         * @param currentYear  当前年
         * @param currentMonth 当前月
         */
        void showDateChooseDialog(int currentYear, int currentMonth);
    }
}
