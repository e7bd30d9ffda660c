package com.torlanex.jlongg.account.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.hcs.uclient.utils.SPUtils;
import com.jz.common.dialog.BaseFragmentDialog;
import com.jz.common.keel.model.dto.banner.BannerInfoResult;
import com.jz.common.utils.dialogqueue.QueueData;
import com.torlanex.jlongg.account.dialog.DialogRecordWorkAlert;
import com.torlanex.jlongg.account.dialog.util.RecordHomeDialogShowUtil;
import com.torlanex.jlongg.account.recordWorkAlert.SwitchInfoBean;
import com.torlanex.jlongg.account.ui.fragment.model.AccountViewModel;
import com.torlanex.jlongg.account.widget.monthlyWorkBriefInfo.MonthlyWorkBriefInfoBean;
import com.torlanex.jlongg.account.widget.monthlyWorkBriefInfo.MonthlyWorkBriefInfoView;
import com.torlanex.jlongg.databinding.ItemRecordAccountHeadBinding;
import com.torlanex.jlongg.main.adpter.CalendarMainTwoAdapter;
import com.torlanex.jlongg.main.application.UclientApplication;
import com.torlanex.jlongg.main.bean.Cell;
import com.torlanex.jlongg.main.util.RecordWorkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The record-work home: the month's brief (its records' sums, moving month by month), the month's
 * calendar and the record-work menu, for the user's role. The subclass routes broadcasts and runs
 * the home's dialog queue over the dialogs held here.
 */
public abstract class RecordWorkFragmentBase extends Fragment
        implements MonthlyWorkBriefInfoView.MonthlyWorkBriefInfoViewInteractionInterface {
    /** How far back the brief's months go. */
    private static final int YEARS_BACK = 10;

    protected AccountViewModel mViewModel;
    protected FragmentActivity baseActivity;
    protected ItemRecordAccountHeadBinding headBinding;
    /** Whether the user's real name is verified. */
    protected boolean auth;
    protected boolean isShowGuideView;
    protected BaseFragmentDialog<?> newUserGuideDialog;
    protected Dialog dialogChooseRoler;
    protected Dialog agentNotiDialog;
    /** 1 worker, 2 foreman. */
    protected int role;
    private String clickDate;

    /** A tap on a day of the month calendar. */
    public abstract void onCalendarItemClick(Cell cell);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        baseActivity = requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headBinding = ItemRecordAccountHeadBinding.inflate(inflater, container, false);
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(headBinding.getRoot());
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory
                .getInstance(baseActivity.getApplication())).get(AccountViewModel.class);
        initRoler();
        initFragmentView();
        subscribeObserver();
        callBackRefreshAccount();
        loadPrompts();
    }

    public void setStatusBar() {
        baseActivity.getWindow().setStatusBarColor(Color.WHITE);
    }

    protected void initFragmentView() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        headBinding.layoutMonthWork.setMonthlyWorkBriefInfoBean(
                new MonthlyWorkBriefInfoBean(year, month, year - YEARS_BACK, month, year, month));
        headBinding.layoutMonthWork.setInteractionInterface(this);
        headBinding.viewMonthlyCalendarContainer.setOnDayClickListener(
                bean -> onCalendarItemClick(mViewModel.getCell(bean)));
        headBinding.viewMonthlyCalendarContainer.setMonth(year, month, null);
        initGridViewAdater();
        setStatusBar();
    }

    protected void subscribeObserver() {
        mViewModel.getMainAccountListLiveData().observe(getViewLifecycleOwner(),
                bean -> headBinding.layoutMonthWork.setMonthStatisticsInfo(bean));
        // The home's prompts go into its dialog queue (RecordHomeDialogShowUtil), which shows them by kind.
        // The novel guide is asked once the advert's answer is in, so it queues behind the advert.
        mViewModel.getBannerLiveData().observe(getViewLifecycleOwner(), banner -> {
            enqueueBanner(RecordHomeDialogShowUtil.DIALOG_ADVERTISE, banner);
            mViewModel.getNovelPopupInfo();
        });
        mViewModel.getNovelPopupLiveData().observe(getViewLifecycleOwner(),
                banner -> enqueueBanner(RecordHomeDialogShowUtil.DIALOG_READ_NOVEL_GUIDE, banner));
        mViewModel.getSwitchInfoBeanMutableLiveData().observe(getViewLifecycleOwner(), this::offerRecordWorkAlert);
    }

    /** The prompts the backend decides for a signed-in user: the advert, the novel guide, the daily reminder. */
    protected void loadPrompts() {
        if (!UclientApplication.isLogin()) return;
        mViewModel.getTallyPopup();
        mViewModel.getSwitchInfo();
    }

    private void enqueueBanner(int type, BannerInfoResult banner) {
        if (banner == null) return;
        List<BannerInfoResult.BannerListInfo> positions = new ArrayList<>();
        if (banner.getPopup_list() != null) positions.addAll(banner.getPopup_list());
        if (banner.getBanner_list() != null) positions.addAll(banner.getBanner_list());
        for (BannerInfoResult.BannerListInfo position : positions) {
            for (BannerInfoResult.MediasInfo media : position.getMedias()) {
                if (!media.getImg().isEmpty()) {
                    RecordHomeDialogShowUtil.getInstance().enqueueDialogAndShow(new QueueData(type, banner));
                    return;
                }
            }
        }
    }

    /** The reminder's settings kept for the reminder page; the prompt to turn it on shows once per user. */
    private void offerRecordWorkAlert(SwitchInfoBean switchInfo) {
        if (switchInfo == null) return;
        SPUtils.put(SPUtils.getKeyWithUid("key_record_work_alert_switch_info"), new Gson().toJson(switchInfo));
        Object shown = SPUtils.get(SPUtils.getKeyWithUid("key_is_show_record_work_alert_dialog"), 0);
        if (!Integer.valueOf(1).equals(shown) && isAdded()) DialogRecordWorkAlert.showDialog(baseActivity);
    }

    /** Fetches the month shown, of the user's role, over all projects. */
    protected void callBackRefreshAccount() {
        if (headBinding == null || mViewModel == null) return;
        String date = String.format(Locale.US, "%04d-%02d",
                headBinding.layoutMonthWork.getCurrentYear(), headBinding.layoutMonthWork.getCurrentMonth());
        mViewModel.getMainAccountList(role, date, "-1");
    }

    protected void initGridViewAdater() {
        if (headBinding == null) return;
        headBinding.navigationGridview.setAdapter(new CalendarMainTwoAdapter(baseActivity,
                RecordWorkUtil.getAccountBottomGridViewItem(baseActivity, false), false,
                CalendarMainTwoAdapter.PAGE_RECORD_WORK, 4));
    }

    protected void initRoler() {
        role = UclientApplication.getRolerInt();
    }

    /** The menu again, after the real-name state changed. */
    protected void changeWageItem() {
        initGridViewAdater();
    }

    /**
     * Record on the cell's day: the record-creation dialog is not in the program, so the day is
     * picked on the month calendar. (type and the flag are the dialog's.)
     */
    protected void showCreateDialog(int type, Cell cell, boolean flag) {
        selectDate(cell.date);
    }

    /** The week of date (the week view is not in the program: the day is picked on the month calendar). */
    protected void showWeekCalendarView(String date, int index, boolean flag) {
        selectDate(date);
    }

    private void selectDate(String date) {
        if (headBinding == null || date == null || date.length() < 7) return;
        clickDate = date;
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        boolean otherMonth = year != headBinding.layoutMonthWork.getCurrentYear()
                || month != headBinding.layoutMonthWork.getCurrentMonth();
        headBinding.layoutMonthWork.setDateInfo(year, month);
        headBinding.viewMonthlyCalendarContainer.setMonth(year, month, clickDate);
        if (otherMonth) callBackRefreshAccount();
    }

    @Override
    public void switchDate(int year, int month) {
        clickDate = null;
        headBinding.viewMonthlyCalendarContainer.setMonth(year, month, null);
        callBackRefreshAccount();
    }

    @Override
    public void showDateChooseDialog(int currentYear, int currentMonth) {
        new DatePickerDialog(baseActivity, (picker, year, month, day) -> {
            headBinding.layoutMonthWork.setDateInfo(year, month + 1);
            switchDate(year, month + 1);
        }, currentYear, currentMonth - 1, 1).show();
    }
}
