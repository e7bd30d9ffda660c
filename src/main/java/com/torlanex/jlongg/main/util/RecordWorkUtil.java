/*
 * Builds the menu entries for the work-record screens as lists of HorizotalItemBean, each holding
 * a label, an icon and one of the integer tags declared at the top. Which optional entries appear
 * depends on the role from UclientApplication, on role flags in DataStoreProxy and on unread
 * counts in SPUtils. The display-mode picker list is built as SingleSelected entries instead.
 * Entries are added in a fixed order, so reordering add calls changes the on-screen order. Every
 * method needs a live Activity, because it loads vector icons and strings from it.
 */
package com.torlanex.jlongg.main.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.hcs.uclient.utils.SPUtils;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.application.UclientApplication;
import com.torlanex.jlongg.main.bean.HorizotalItemBean;
import com.torlanex.jlongg.main.bean.SingleSelected;
import com.jz.basic.datastore.DataStoreProxy;
import com.jz.basic.tools.BitmapUtils;
import com.jz.basic.tools.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordWorkUtil {

    /**
     * Tags identify which entry was tapped; the values 0 through 26 are each used once (4 is
     * declared further down), so a new tag must pick an unused number.
     */
    public static final int WORK_FLOW_TAG = 0;//记工流水
    public static final int WORK_STATISTICAL_TAG = 1;//记工统计
    public static final int ATTENDANCE_SHEET = 2;//考勤表
    public static final int RECORD_MEMBER_MANAGER = 3;//人员管理
    public static final int UN_BALANCE_TAG = 5;
    public static final int WORK_SETTING_TAG = 6;//记工显示方式(记工类型)
    public static final int SUBSTITUTE_ACCOUNT_TAG = 7;
    public static final int MANAGE_ACCOUNT_TAG = 8;
    public static final int PROJECT_ACCOUNT_TAG = 9;
    public static final int MODIFY_ACCOUNT_TAG = 10;
    public static final int SUBSTITUTE_FlOW = 11;
    public static final int SUBSTITUTE_STAT = 12;
    public static final int MODIFY_MODIFY = 13;
    public static final int ACCOUNT_TRANSFER = 14;
    public static final int ACCOUNT_PAY_WAGES = 15;
    public static final int WAGES_LIST=16;//工资单
    public static final int WAGES_CARD = 17;
    public static final int AUTH = 18;
    public static final int ACCOUNT_SOUND=19;//记工声音设置
    public static final int LIFE_ACCOUNT = 20;
    public static final int RECOVER_DATA = 21;
    public static final int RECORD_WORK_ALERT = 22;
    public static final int RECORD_WORK_HISTORY=23;
    public static final int CHECK_RECORD_WORK = 24;
    public static final int NOTE_PAD = 25;//记事本
    public static final int NOTE_HELP = 26;//辅助工具


    /**
     * Declared apart from the other tags, but it still fills the slot between
     * RECORD_MEMBER_MANAGER and UN_BALANCE_TAG, so values stay unique.
     */
    public static final int RECORD_ACCOUNT_NOTES = 4;


    /**
     * 获取记工菜单底部item
     */
    public static ArrayList<HorizotalItemBean> getAccountBottomGridViewItem(Activity activity, boolean isShowActiveGifBadge) {
        activity.getResources();
        // The first six entries are added for every role; optional entries follow, and the notepad
        // is always last.
        ArrayList<HorizotalItemBean> items = new ArrayList<HorizotalItemBean>();

        Drawable recordFlowIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_work_record_flow);
        HorizotalItemBean workFlowItem = new HorizotalItemBean("记工流水", WORK_FLOW_TAG, recordFlowIcon);

        Drawable recordStatisticdIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_work_record_statisticd);
        HorizotalItemBean workStatisticalItem = new HorizotalItemBean("记工统计", WORK_STATISTICAL_TAG, recordStatisticdIcon);

        Drawable account_life = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_life_work_record);
        HorizotalItemBean life_account = new HorizotalItemBean("生活记账", LIFE_ACCOUNT, account_life);
        Drawable attendaceIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_attendance_sheet);
        HorizotalItemBean attendanceSheetItem = new HorizotalItemBean("考勤表", ATTENDANCE_SHEET, attendaceIcon);

        Drawable unBalance = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_unsettle_wages);
        HorizotalItemBean unBalanceAccount = new HorizotalItemBean("未结工资", UN_BALANCE_TAG, unBalance);

        Drawable allManagerIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_work_record_manage);
        HorizotalItemBean manageAccountItem = new HorizotalItemBean(activity.getString(R.string.account_manage), MANAGE_ACCOUNT_TAG, allManagerIcon);

        items.add(workFlowItem);
        items.add(workStatisticalItem);
        items.add(life_account);
        items.add(attendanceSheetItem);
        items.add(unBalanceAccount);
        items.add(manageAccountItem);

        // Both flags default to 0 when nothing is stored, so the payslip entry stays hidden until
        // a 1 has been saved for the matching role.
        int haveWorkerWagesList = DataStoreProxy.instance().getValue("xs_role_woker", 0);//0：没有 1：有
        int haveForemanWagesList = DataStoreProxy.instance().getValue("xs_role_forman", 0);//0：没有 1：有
        // && binds tighter than ||, so this reads as (worker with worker flag 1) or (foreman with
        // foreman flag 1); a foreman whose only flag is the worker one gets no payslip entry.
        if (UclientApplication.getRolerInt() == UclientApplication.ROLE_WORKER && 1 == haveWorkerWagesList || UclientApplication.getRolerInt() == UclientApplication.ROLE_FOREMAN && 1 == haveForemanWagesList) {
            Drawable accountIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_wages);
            HorizotalItemBean wages = new HorizotalItemBean("工资单", WAGES_LIST, accountIcon);
            int unReadRemindNum;
            // The unread count key is chosen with isForemanRoler rather than getRolerInt, so both
            // checks have to agree on who is a foreman for the right counter to be read.
            if (UclientApplication.isForemanRoler()) {
                // The stored value is cast to int, so it must have been saved as an integer under
                // this key.
                unReadRemindNum = (int) SPUtils.get("xs_wage_foreman_num", 0);//未查看工资条数
            } else {
                unReadRemindNum = (int) SPUtils.get("xs_wage_worker_num", 0);//未查看工资条数
            }
            // A count of 3 becomes the badge text "3"; zero or a negative count leaves the entry
            // without a badge.
            if (unReadRemindNum > 0) {
                wages.setRed_tips(String.valueOf(unReadRemindNum));
            }
            items.add(wages);
        }
        // Foremen get the check-work entry whether or not they have a payslip, so a foreman ends
        // up with 8 or 9 entries, a worker with 7 or 8, and any other role with 7.
        if (UclientApplication.getRolerInt() == UclientApplication.ROLE_FOREMAN) {
            Drawable accountIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_check_work_record);
            HorizotalItemBean wages = new HorizotalItemBean("发起对工", CHECK_RECORD_WORK, accountIcon);
            items.add(wages);
        }
        Drawable notePadIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.vector_ic_note_pad);
        HorizotalItemBean notePad = new HorizotalItemBean("记事本", NOTE_PAD, notePadIcon);
        items.add(notePad);

        return items;
    }

    /**
     * 管理处
     */
    public static ArrayList<HorizotalItemBean> getAccountManageGridViewItem(Activity activity) {
        activity.getResources();
        ArrayList<HorizotalItemBean> items = new ArrayList<HorizotalItemBean>();

        Drawable memberManageIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_member_manage);
        HorizotalItemBean memberManageItem = new HorizotalItemBean(activity.getString(R.string.account_people_manage), RECORD_MEMBER_MANAGER, memberManageIcon);
        // The first three entries share the same grey subtitle colour, while the display-mode and
        // history entries use the theme's primary colour.
        memberManageItem.setValue("头像、名字、备注");
        memberManageItem.setValueColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_666666));

        /**
         * 记账项目管理
         */
        Drawable projectManageIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_project_manage);
        HorizotalItemBean projectManageItem = new HorizotalItemBean(activity.getString(R.string.account_project_manage), PROJECT_ACCOUNT_TAG, projectManageIcon);
        projectManageItem.setValue("可删除记工");
        projectManageItem.setValueColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_666666));

        /**
         * 修改工资
         */
        Drawable modifyWageIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_modify_work_record);
        HorizotalItemBean modifyWageItem = new HorizotalItemBean(activity.getString(R.string.account_modify_wage), MODIFY_ACCOUNT_TAG, modifyWageIcon);
        modifyWageItem.setValue("可批量修改");
        modifyWageItem.setValueColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.color_666666));


        /**
         * 记工显示方式
         */
        Drawable settingIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_switch_work_record_display_mode);
        HorizotalItemBean workSettingItem = new HorizotalItemBean("记工显示方式", WORK_SETTING_TAG, settingIcon);
        // The subtitle shows the current record type from AccountUtil, so the list has to be
        // rebuilt after the type changes for the text to update.
        workSettingItem.setValue(AccountUtil.getCurrentAccountType(activity.getApplicationContext()));
        workSettingItem.setValueColor(ThemeUtils.getThemeColor(activity, R.attr.colorPrimary));
        /**
         * 代班项目管理
         */
        Drawable substituteIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_work_record_of_agent);
        // Built for every role but only added below for foremen, so other roles get 7 entries and
        // foremen 8.
        HorizotalItemBean substituteAccountItem = new HorizotalItemBean(activity.getString(R.string.account_subsititute), SUBSTITUTE_ACCOUNT_TAG, substituteIcon);

        /**
         * 恢复已删除记工
         */
        Drawable recoverData = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_recover_data);
        HorizotalItemBean recoverDataItem = new HorizotalItemBean("恢复已删除记工", RECOVER_DATA, recoverData);

        Drawable recoverWorkTaskIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_toast_voice_setting);//记工声音设置
        HorizotalItemBean recoverWorkTaskItem = new HorizotalItemBean("记工声音设置", ACCOUNT_SOUND, recoverWorkTaskIcon);

        /**
         * 记工提醒
         */
        Drawable recordWorkAlertIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_work_record_alert);
        HorizotalItemBean recordWorkAlertItem = new HorizotalItemBean("记工提醒", RECORD_WORK_ALERT, recordWorkAlertIcon);

        items.add(memberManageItem);
        items.add(projectManageItem);
        items.add(modifyWageItem);
        items.add(workSettingItem);
        // Inserted between the display-mode and restore entries, so the positions of the later
        // entries shift by one for foremen.
        if (UclientApplication.getRolerInt() == UclientApplication.ROLE_FOREMAN) {
            items.add(substituteAccountItem);
        }
        items.add(recoverDataItem);
        items.add(recoverWorkTaskItem);
        items.add(recordWorkAlertItem);

        // Added last, after the reminder entry, for every role.
        HorizotalItemBean recordWorkHistoryItem = new HorizotalItemBean("历史记工", RECORD_WORK_HISTORY, BitmapUtils.getVectorDrawable(activity, R.drawable.ic_history_data));
        recordWorkHistoryItem.setValue("两年前的记工数据\n在此查看");
        recordWorkHistoryItem.setValueColor(ThemeUtils.getThemeColor(activity, R.attr.colorPrimary));
        items.add(recordWorkHistoryItem);

        return items;
    }

    /**
     * get substitute menu item
     */
    public static List<HorizotalItemBean> getSubstituteItem(Activity activity) {
        Resources res = activity.getResources();
        // Returns three entries in a fixed order for every caller: flow, statistics, then change
        // history.
        List<HorizotalItemBean> items = new ArrayList<HorizotalItemBean>();
        Drawable flowOfAgentIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_flow_of_agent);
        HorizotalItemBean substituteFlowItem = new HorizotalItemBean("代班流水", SUBSTITUTE_FlOW, flowOfAgentIcon);

        Drawable statisticsIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_statistics_of_agent);
        HorizotalItemBean substituteStatItem = new HorizotalItemBean("代班统计", SUBSTITUTE_STAT, statisticsIcon);

        Drawable changeHistoryIcon = BitmapUtils.getVectorDrawable(activity, R.drawable.ic_change_history);
        // The label comes from string resources, unlike the other two, which use literal text.
        HorizotalItemBean modifyHistoryItem = new HorizotalItemBean(res.getString(R.string.account_modify_history), MODIFY_MODIFY, changeHistoryIcon);

        items.add(substituteFlowItem);
        items.add(substituteStatItem);
        items.add(modifyHistoryItem);
        return items;
    }

    /**
     * 获取显示方式item
     */
    public static List<SingleSelected> getWorkTypeItem(Activity activity) {
        // The stored unit is compared with 3, 2 and 1 below; any other value leaves no entry
        // selected.
        int currentAccountType = AccountUtil.getDefaultAccountUnit(activity.getApplicationContext());

        String upHour_downHour = "上班、加班按小时";
        String upDay_downDay = "上班、加班按工天";
        String upDay_downHour = "上班按工天、加班按小时";

        List<SingleSelected> items = new ArrayList<SingleSelected>();
        // The fourth argument repeats the unit number that the entry stands for, so a selection
        // can be mapped back to the value read above; with a stored unit of 2, only the second
        // entry is marked selected.
        items.add(new SingleSelected(upDay_downHour, currentAccountType == 3, false,"3"));
        items.add(new SingleSelected(upDay_downDay, currentAccountType == 2, false,"2"));
        // This last entry is the only one built with true as the third argument.
        items.add(new SingleSelected(upHour_downHour, currentAccountType == 1, true,"1"));

        return items;
    }
}
