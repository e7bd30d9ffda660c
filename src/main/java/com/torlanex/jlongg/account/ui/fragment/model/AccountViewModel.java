/*
 * Supplies the account home screen with LiveData: user verification, the last bill's role info,
 * the reminder switch, two banner popups, the main record list and a newly created project group.
 * Each loader sends a request, switches to the main thread and writes the result, or null on some
 * failure paths, into its LiveData. The request methods other than getCell, getBookAccountBean and
 * getMonthlyWorkSummaryStatisticsList go through addRxBindingSubscribe or CommonRepository. The
 * exceptions are getMainAccountList and createGroupProject: they keep their own Disposable fields,
 * which onCleared disposes. getMonthlyWorkSummaryStatisticsList turns a record's totals into
 * summary rows, using placeholder rows where there is nothing to show.
 */
package com.torlanex.jlongg.account.ui.fragment.model;

import android.app.Application;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torlanex.jlongg.account.recordWorkAlert.SwitchInfoBean;
import com.torlanex.jlongg.enumclass.CalendarState;
import com.torlanex.jlongg.main.bean.Cell;
import com.torlanex.jlongg.main.mvvm.BaseVmObserver;
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto;
import com.torlanex.userimpl.bean.dto.UserVerifiedDto;
import com.torlanex.userimpl.repo.MineRepository;
import com.jz.bookkeepingimpl.bean.MainRecordBean;
import com.jz.bookkeepingimpl.bean.MainRecordTypeBean;
import com.jz.bookkeepingimpl.bean.MonthlyCalendarBean;
import com.jz.bookkeepingimpl.bean.MonthlyCalendarEnum;
import com.jz.bookkeepingimpl.bean.MonthlyWorkSummaryStatisticsBean;
import com.jz.bookkeepingimpl.bean.ProjectGroupBean;
import com.jz.bookkeepingimpl.bean.RoleInfoBean;
import com.jz.bookkeepingimpl.repo.BookRepo;
import com.jz.common.keel.model.dto.banner.BannerInfoResult;
import com.jz.common.keel.repo.CommonRepository;
import com.jz.scaffold.keel.bean.RespRoot;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountViewModel extends AccountViewModelWithSpOp {
    private final MutableLiveData<UserVerifiedDto> userInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<RoleInfoBean> roleInfoBeanMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<SwitchInfoBean> switchInfoBeanMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BannerInfoResult> bannerLiveData = new MutableLiveData<>();
    /**
     * Stops getTallyPopup from asking again once it has asked. Only setLoadedAdvertiseBanner
     * clears it, and the fragment calls that on logout.
     */
    private boolean isLoadedAdvertiseBanner;
    private final MutableLiveData<BannerInfoResult> novelPopupLiveData = new MutableLiveData<>();
    /**
     * Held so that a newer getMainAccountList call can cancel the previous one, and so that
     * onCleared can dispose it.
     */
    private Disposable mMainAccountListDisposable;
    private final BookRepo mBookRepo = new BookRepo();
    private final MutableLiveData<MainRecordBean> mMainAccountListLiveData = new MutableLiveData<>();
    private Disposable mCreateGroupProjectDisposable;
    private final MutableLiveData<ProjectGroupBean> mCreateGroupProjectLiveData = new MutableLiveData<>();
    public AccountViewModel(Application application) {
        super(application);
    }

    public LiveData<UserVerifiedDto> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * Posts the verified info from the extra user info. It posts null when the response is missing
     * or unsuccessful, when its data is null, or when the request fails, so observers must accept
     * null.
     */
    public void getUserStatus() {
        addRxBindingSubscribe(new MineRepository()
                .queryUserInfoExtraObservable(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespRoot<UserInfoExtraDto>>() {
                    @Override
                    public void accept(RespRoot<UserInfoExtraDto> userInfoDtoRespRoot) throws Exception {
                        if (null != userInfoDtoRespRoot && userInfoDtoRespRoot.success()) {
                            UserInfoExtraDto userInfoDto = userInfoDtoRespRoot.data;
                            if (userInfoDto != null) {
                                UserVerifiedDto verifiedInfo = userInfoDto.getVerifiedInfo();
                                userInfoLiveData.setValue(verifiedInfo);
                            } else {
                                userInfoLiveData.setValue(null);
                            }
                        } else {
                            userInfoLiveData.setValue(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        userInfoLiveData.setValue(null);
                    }
                }));
    }

    public LiveData<RoleInfoBean> getRoleInfoBeanMutableLiveData() {
        return roleInfoBeanMutableLiveData;
    }

    /**
     * On success the response's data is posted as it is. On error the loading indicator is hidden
     * and the LiveData keeps its old value.
     */
    public void getLastBillRecord() {
        showLoadingUI(true);
        addRxBindingSubscribe(mBookRepo
                .getLastBillRecord(null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespRoot<RoleInfoBean>>() {
                    @Override
                    public void accept(RespRoot<RoleInfoBean> roleInfoBeanRespRoot) throws Exception {
                        showLoadingUI(false);
                        roleInfoBeanMutableLiveData.setValue(roleInfoBeanRespRoot.data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoadingUI(false);
                    }
                }));
    }

    public MutableLiveData<SwitchInfoBean> getSwitchInfoBeanMutableLiveData() {
        return switchInfoBeanMutableLiveData;
    }

    /**
     * Success posts the parsed bean. Failure posts null so observers can tell that the request
     * failed.
     */
    public void getSwitchInfo(){
        addRxBindingSubscribe(getEmptyParameterForGetRequest(SwitchInfoBean.class,
                false,
                "https://api.example/service/tally/remind")
                .subscribeWith(new BaseVmObserver<SwitchInfoBean>(this) {
                    @Override
                    public void onNext(SwitchInfoBean switchInfoBean) {
                        switchInfoBeanMutableLiveData.setValue(switchInfoBean);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        switchInfoBeanMutableLiveData.setValue(null);
                    }
                }), true);
    }

    public MutableLiveData<BannerInfoResult> getBannerLiveData() {
        return bannerLiveData;
    }

    public void setLoadedAdvertiseBanner(boolean loadedAdvertiseBanner) {
        isLoadedAdvertiseBanner = loadedAdvertiseBanner;
    }

    public void getTallyPopup() {
        // The flag is set before the result arrives, so a second call made while the first is
        // still pending is skipped too.
        if (isLoadedAdvertiseBanner)
            return;
        isLoadedAdvertiseBanner = true;
        CommonRepository.getBannerInfo("tally-popup", (result) -> {
            bannerLiveData.setValue(result);
            return null;
        });
    }

    public MutableLiveData<BannerInfoResult> getNovelPopupLiveData() {
        return novelPopupLiveData;
    }

    /**
     * Unlike getTallyPopup this has no guard, so each call asks again and posts the new result.
     */
    public void getNovelPopupInfo() {
        CommonRepository.getBannerInfo("tally-business-popup", (result -> {
            novelPopupLiveData.setValue(result);
            return null;
        }));
    }

    public LiveData<MainRecordBean> getMainAccountListLiveData() {
        return mMainAccountListLiveData;
    }

    public void getMainAccountList(int role, String date, String pid) {
        showLoadingUI(true);
        // Disposing the last request means only the newest date, role or pid can post its list.
        if (mMainAccountListDisposable != null) {
            mMainAccountListDisposable.dispose();
        }
        Integer pidInteger = null;
        // pid is parsed unless it is exactly "-1". A null or empty pid throws
        // NumberFormatException inside the try, so pidInteger stays null. For example, "12" gives
        // 12, while "-1", "", null and "abc" all give null.
        if (TextUtils.isEmpty(pid) || !pid.equals("-1")) {
            try {
                pidInteger = Integer.valueOf(pid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        mMainAccountListDisposable = mBookRepo
                .getMainRecordList(role, date, pidInteger)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespRoot<MainRecordBean>>() {
                    @Override
                    public void accept(RespRoot<MainRecordBean> mainRecordBeanRespRoot) throws Exception {
                        // A null response leaves the LiveData unchanged, but the loading indicator
                        // is hidden on both the success and error paths.
                        if (mainRecordBeanRespRoot != null) {
                            mMainAccountListLiveData.setValue(mainRecordBeanRespRoot.data);
                        }
                        showLoadingUI(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoadingUI(false);
                    }
                });
    }

    /**
     * Turns each calendar-bean kind into a cell state. Any other kind leaves state null.
     */
    public Cell getCell(MonthlyCalendarBean calendarBean) {
        MonthlyCalendarEnum monthlyCalendarEnum = calendarBean.getMonthlyCalendarEnum();
        CalendarState state = null;
        if (monthlyCalendarEnum == MonthlyCalendarEnum.TODAY) {
            state = CalendarState.TODAY;
        } else if (monthlyCalendarEnum == MonthlyCalendarEnum.CURRENT_MONTH_DAYS) {
            state = CalendarState.CURRENT_MONTH_DAY;
        } else if (monthlyCalendarEnum == MonthlyCalendarEnum.LAST_MONTH_DAYS) {
            state = CalendarState.PAST_MONTH_DAY;
        } else if (monthlyCalendarEnum == MonthlyCalendarEnum.NEXT_MONTH_DAYS) {
            state = CalendarState.NEXT_MONTH_DAY;
        } else if (monthlyCalendarEnum == MonthlyCalendarEnum.FUTURE_DAYS) {
            state = CalendarState.UNREACH_DAY;
        } else if (monthlyCalendarEnum == MonthlyCalendarEnum.CLICK_DATE) {
            state = CalendarState.CLICK_DATE;
        }
        return new Cell(calendarBean.getDateTime(), state, 1, 1);
    }

    public MainRecordBean getBookAccountBean() {
        return MainRecordBean.getEmptyBean();
    }

    /**
     * Builds the rows in a fixed order: the first row, the attendance/contract row, then the
     * borrow and balance rows. A missing record or total gives a single placeholder. Counts are
     * compared as text, so only the exact string "0" counts as zero.
     */
    public List<MonthlyWorkSummaryStatisticsBean> getMonthlyWorkSummaryStatisticsList(MainRecordBean bookAccountBean) {
        List<MonthlyWorkSummaryStatisticsBean> list = new ArrayList<>();
        if (bookAccountBean == null || bookAccountBean.getTotal() == null) {
            list.add(MonthlyWorkSummaryStatisticsBean.getReplaceHolderBean());
        } else {
            MainRecordBean total = bookAccountBean.getTotal();
            MainRecordTypeBean workType = total.getWorkType();//点工
            MainRecordTypeBean attendanceType = total.getAttendanceType();//包工
            MainRecordTypeBean contractorType = total.getContractorType();//包工
            MainRecordTypeBean borrowType = total.getBorrowType();//借支
            MainRecordTypeBean balanceType = total.getBalanceType();//结算

            // The first row always adds exactly one entry. It is a placeholder when workType is
            // null or all four counts are "0". Empty counts are shown as "0", but amounts are
            // copied as they are.
            if (workType != null) {
                MonthlyWorkSummaryStatisticsBean monthlyWorkSummaryStatisticsBean = new MonthlyWorkSummaryStatisticsBean();
                monthlyWorkSummaryStatisticsBean.setItemDesc("点工");
                monthlyWorkSummaryStatisticsBean.setWorkDays(!TextUtils.isEmpty(workType.getWorkDay()) ? workType.getWorkDay() : "0");
                monthlyWorkSummaryStatisticsBean.setWorkHours(!TextUtils.isEmpty(workType.getWorkHours()) ? workType.getWorkHours() : "0");
                monthlyWorkSummaryStatisticsBean.setOvertimeDays(!TextUtils.isEmpty(workType.getOvertimeDay()) ? workType.getOvertimeDay() : "0");
                monthlyWorkSummaryStatisticsBean.setOvertimeHours(!TextUtils.isEmpty(workType.getOvertimeHours()) ? workType.getOvertimeHours() : "0");
                monthlyWorkSummaryStatisticsBean.setAmounts(workType.getAmounts());
                if (TextUtils.equals(monthlyWorkSummaryStatisticsBean.getWorkDays(), "0") &&
                        TextUtils.equals(monthlyWorkSummaryStatisticsBean.getWorkHours(), "0") &&
                        TextUtils.equals(monthlyWorkSummaryStatisticsBean.getOvertimeHours(), "0") &&
                        TextUtils.equals(monthlyWorkSummaryStatisticsBean.getOvertimeDays(), "0")) {
                    list.add(MonthlyWorkSummaryStatisticsBean.getReplaceHolderBean());
                } else {
                    list.add(monthlyWorkSummaryStatisticsBean);
                }
            } else {
                list.add(MonthlyWorkSummaryStatisticsBean.getReplaceHolderBean());
            }
            if (attendanceType != null) {
                MonthlyWorkSummaryStatisticsBean monthlyWorkSummaryStatisticsBean = new MonthlyWorkSummaryStatisticsBean();
                monthlyWorkSummaryStatisticsBean.setItemDesc("包工");
                monthlyWorkSummaryStatisticsBean.setWorkDays(!TextUtils.isEmpty(attendanceType.getWorkDay()) ? attendanceType.getWorkDay() : "0");
                monthlyWorkSummaryStatisticsBean.setWorkHours(!TextUtils.isEmpty(attendanceType.getWorkHours()) ? attendanceType.getWorkHours() : "0");
                monthlyWorkSummaryStatisticsBean.setOvertimeDays(!TextUtils.isEmpty(attendanceType.getOvertimeDay()) ? attendanceType.getOvertimeDay() : "0");
                monthlyWorkSummaryStatisticsBean.setOvertimeHours(!TextUtils.isEmpty(attendanceType.getOvertimeHours()) ? attendanceType.getOvertimeHours() : "0");
                // Contractor amounts take part in the sum only when they are non-empty and not
                // "0". bigDecimal stays null otherwise.
                BigDecimal bigDecimal = null;
                String contractX = null;
                if (contractorType != null) {
                    monthlyWorkSummaryStatisticsBean.setContractor(contractorType.getTotal());
                    contractX = contractorType.getAmounts();
                    if (!TextUtils.isEmpty(contractX) && !TextUtils.equals(contractX, "0")) {
                        bigDecimal = BigDecimal.valueOf(Double.parseDouble(contractX));
                    }
                }
                String attendanceAmounts = attendanceType.getAmounts();
                // The attendance and contractor amounts are added together. For example,
                // attendance "100.5" plus contractor "20" gives "120.5". With an empty attendance
                // amount the row shows the contractor text "20". With neither amount it shows
                // "0.00".
                if (!TextUtils.isEmpty(attendanceAmounts) && !TextUtils.equals(attendanceAmounts, "0")) {
                    if (bigDecimal != null) {
                        monthlyWorkSummaryStatisticsBean.setAmounts(String.valueOf(BigDecimal.valueOf(Double.parseDouble(attendanceAmounts)).add(bigDecimal).doubleValue()));
                    } else {
                        monthlyWorkSummaryStatisticsBean.setAmounts(attendanceAmounts);
                    }
                } else {
                    if (bigDecimal != null) {
                        monthlyWorkSummaryStatisticsBean.setAmounts(contractX);
                    } else {
                        monthlyWorkSummaryStatisticsBean.setAmounts("0.00");
                    }
                }
                // The row is kept only if a count differs from "0" or the contractor has a
                // positive total or a non-zero amount. If neither holds, no entry is added for
                // this row.
                boolean workHaveValue = !TextUtils.equals(monthlyWorkSummaryStatisticsBean.getWorkDays(), "0") ||
                        !TextUtils.equals(monthlyWorkSummaryStatisticsBean.getWorkHours(), "0") ||
                        !TextUtils.equals(monthlyWorkSummaryStatisticsBean.getOvertimeHours(), "0") ||
                        !TextUtils.equals(monthlyWorkSummaryStatisticsBean.getOvertimeDays(), "0");
                boolean contractHaveValue = false;
                if (contractorType != null) {
                    contractHaveValue = (contractorType.getTotal() != null && contractorType.getTotal().intValue() > 0) ||
                            (!TextUtils.isEmpty(contractorType.getAmounts()) && !TextUtils.equals(contractorType.getAmounts(), "0") &&
                                    !TextUtils.equals(contractorType.getAmounts(), "0.00"));
                }
                if (workHaveValue || contractHaveValue) {
                    list.add(monthlyWorkSummaryStatisticsBean);
                }
            } else {
                // Without attendance data, a contractor row is always added with its raw total and
                // amount, even when both are zero.
                if (contractorType != null) {
                    MonthlyWorkSummaryStatisticsBean monthlyWorkSummaryStatisticsBean = new MonthlyWorkSummaryStatisticsBean();
                    monthlyWorkSummaryStatisticsBean.setItemDesc("包工");
                    monthlyWorkSummaryStatisticsBean.setAmounts(contractorType.getAmounts());
                    monthlyWorkSummaryStatisticsBean.setContractor(contractorType.getTotal());
                    list.add(monthlyWorkSummaryStatisticsBean);
                }
            }
            // Borrow and balance rows appear only when their total is above zero. Both put that
            // total in the borrow field.
            if (borrowType != null && borrowType.getTotal() != null && borrowType.getTotal().intValue() > 0) {
                //借支
                MonthlyWorkSummaryStatisticsBean monthlyWorkSummaryStatisticsBean = new MonthlyWorkSummaryStatisticsBean();
                monthlyWorkSummaryStatisticsBean.setItemDesc("借支");
                monthlyWorkSummaryStatisticsBean.setBorrow(borrowType.getTotal());
                monthlyWorkSummaryStatisticsBean.setAmounts(borrowType.getAmounts());
                list.add(monthlyWorkSummaryStatisticsBean);
            }
            if (balanceType != null && balanceType.getTotal() != null && balanceType.getTotal().intValue() > 0) {
                //结算
                MonthlyWorkSummaryStatisticsBean monthlyWorkSummaryStatisticsBean = new MonthlyWorkSummaryStatisticsBean();
                monthlyWorkSummaryStatisticsBean.setItemDesc("结算");
                monthlyWorkSummaryStatisticsBean.setBorrow(balanceType.getTotal());
                monthlyWorkSummaryStatisticsBean.setAmounts(balanceType.getAmounts());
                list.add(monthlyWorkSummaryStatisticsBean);
            }
        }
        if (list.isEmpty()) {
            list.add(MonthlyWorkSummaryStatisticsBean.getReplaceHolderBean());
        }
        return list;
    }

    public LiveData<ProjectGroupBean> getCreateGroupProjectLiveData() {
        return mCreateGroupProjectLiveData;
    }

    /**
     * The role and the flag are sent as "role" and "auto_create". Only a successful response with
     * non-null data is posted. Failures just hide the loading indicator.
     */
    public void createGroupProject(int role, int isGroup) {
        showLoadingUI(true);
        Map requestMap = new ArrayMap<>();
        requestMap.put("role", role);
        requestMap.put("auto_create", isGroup);
        mCreateGroupProjectDisposable = mBookRepo
                .createGroupProject(requestMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespRoot<ProjectGroupBean>>() {
                    @Override
                    public void accept(RespRoot<ProjectGroupBean> groupBeanRespRoot) throws Exception {
                        showLoadingUI(false);
                        if (groupBeanRespRoot != null && groupBeanRespRoot.success() && groupBeanRespRoot.data != null) {
                            mCreateGroupProjectLiveData.setValue(groupBeanRespRoot.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoadingUI(false);
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mMainAccountListDisposable != null) {
            mMainAccountListDisposable.dispose();
        }
        if (mCreateGroupProjectDisposable != null) {
            mCreateGroupProjectDisposable.dispose();
        }
    }
}
