/*
 * Shows one work group's daily sign-in list and lets the user step between days, pick a date,
 * switch groups and open related screens. onCreate reads the group and day from the intent and
 * builds the views. Calling autoRefresh on the paged list then triggers getSignListByGroup, whose
 * result fills the count header and goes to setListViewData. group_info and dateTime are the
 * shared state: every day step, date pick or group switch updates one of them, relabels the header
 * and calls autoRefresh, so the same request runs again. The group list for switching is fetched
 * once, cached in groupInfoList and reused on later title taps.
 */
package com.torlanex.library.signin.client.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.TimePickerView;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.torlanex.library.base.SignProListBean;
import com.torlanex.jlongg.main.bean.ChatManagerItem;
import com.torlanex.library.base.bean.SignBaseBean;
import com.torlanex.library.base.dialog.ListSingleSelected;
import com.torlanex.library.base.dialog.MorePopWindow;
import com.torlanex.library.base.listener.CallBackSingleWheelListener;
import com.torlanex.library.base.listener.HttpRequestListener;
import com.torlanex.library.base.listener.PullRefreshCallBack;
import com.torlanex.jlongg.main.util.CommonMethod;
import com.jz.common.utils.DensityUtils;
import com.torlanex.library.base.utils.LUtils;
import com.torlanex.library.base.widget.PageListView;
import com.torlanex.library.signin.client.R;
import com.torlanex.library.signin.client.adapter.SignGroupAdapter;
import com.torlanex.library.signin.client.util.SignClientHttpUtil;
import com.torlanex.library.signin.client.util.SignClientUtil;
import com.torlanex.library.signin.client.util.TimeSelectUtil;
import com.torlanex.jlongg.main.dialog.DialogLeftRightBtnConfirm;
import com.jz.basic.tools.permissionx.XPermissionUtils;
import com.jz.basic.tools.permissionx.listener.PermissionResultListener;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Describe:   班组签到列表页面
 */
public class GroupSignListActivity extends SignListBaseActivity implements View.OnClickListener, TimePickerView.OnTimeSelectListener, AdapterView.OnItemClickListener {
    private TextView tv_content_date;
    private PageListView listView;
    private SwipeRefreshLayout swipeLayout;
    //日期全部姓名 本日已签 本日未签
    private TextView tv_sign_info;
    /**
     * The group whose list is shown. selectGroup replaces it when another group is picked, so
     * later requests, the title and row taps all use the current choice.
     */
    private SignBaseBean group_info;
    private SignGroupAdapter signGroupAdapter;
    /**
     * Groups of the project for the switch picker. It stays null until the first successful fetch
     * in getGroupInfo and is reused after that.
     */
    private List<SignBaseBean> groupInfoList;
    /**
     * Self reference set in initView. It is used as the context for dialogs, popups, requests and
     * the adapter.
     */
    private GroupSignListActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_sign_list);
        getIntentData();
        // getIntentData calls finish() when the group extra is missing. Stopping here keeps
        // initView from dereferencing a null group_info in setTitle.
        if (isFinishing()) return;
        initView();
        // This runs last because it calls autoRefresh, and the first request needs group_info,
        // dateTime and the views set up above.
        initListView();//初始化listview
    }

    /**
     * "BEAN" carries the group whose list is shown. "date_time" is optional and falls back to the
     * current moment. On a missing group a notice is shown and the activity finishes before
     * dateTime or the track dialog are handled.
     */
    public void getIntentData() {
        group_info = (SignBaseBean) getIntent().getSerializableExtra("BEAN");
        if (group_info == null) {
            CommonMethod.makeNoticeLong(this, "班组信息错误", false);
            finish();
            return;
        }
        // When no day is passed, the list opens on the current moment, which the date arrows and
        // picker then move from.
        dateTime = (DateTime) getIntent().getSerializableExtra("date_time");
        if (dateTime == null) {
            dateTime = new DateTime();//新建时间对象
        }

        // The location prompt appears only when the caller passes show_track_dialog as true.
        showTrackDialog(getIntent().getBooleanExtra("show_track_dialog",false));
    }

    /**
     * Asks the user to allow location for work-track recording. The right button requests location
     * permission; the left button's callback does nothing.
     */
    private void showTrackDialog(boolean isShow) {
        if(isShow){
            DialogLeftRightBtnConfirm trackDialog = new DialogLeftRightBtnConfirm(this, null
                    , "项目上需要你的工作轨迹记录 " +
                    "(离开工地或下班签到后，建筑工地招聘将不会获取你的轨迹)"
                    , new DialogLeftRightBtnConfirm.LeftRightBtnListener() {
                @Override
                public void clickLeftBtnCallBack() {

                }

                @Override
                public void clickRightBtnCallBack() {
                    // API 29 (Android 10) added a separate background-location permission, so it
                    // is requested with fine and coarse location only from that level up. A denial
                    // shows a notice; a grant does nothing further here.
                    if (Build.VERSION.SDK_INT >= 29) {
                        XPermissionUtils.getInstance().getPermission(GroupSignListActivity.this, new PermissionResultListener() {
                            @Override
                            public void GrantedPermission() {

                            }

                            @Override
                            public void DeniedPermission() {
                                CommonMethod.makeNoticeLong(getApplicationContext(), "请开启定位权限后使用", false);
                            }
                        }, XPermissionUtils.getInstance().getLocationAlwaysInfo(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    } else {
                        XPermissionUtils.getInstance().getPermission(GroupSignListActivity.this, new PermissionResultListener() {
                            @Override
                            public void GrantedPermission() {

                            }

                            @Override
                            public void DeniedPermission() {
                                CommonMethod.makeNoticeLong(getApplicationContext(), "请开启定位权限后使用", false);
                            }
                        }, XPermissionUtils.getInstance().getLocationAlwaysInfo(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
            });

            trackDialog.setLeftBtnText("不开启");
            trackDialog.setRightBtnText("开启");
            trackDialog.show();
            closeDialog();
        }
    }

    public void initView() {
        mActivity = GroupSignListActivity.this;
        setNavigationInfo(this, true);
        setTextTitleAndRight(R.string.project_signin, R.string.change_approval);
        tv_content_date = findViewById(R.id.tv_content_date);
        listView = findViewById(R.id.listView);
        swipeLayout = findViewById(R.id.swipeLayout);
        tv_sign_info = findViewById(R.id.tv_sign_info);
        initStartTime();
        initClickListener(this);
        setSelectMonthDay(tv_content_date);
        setTitle(group_info.getGroup_name());
        // When the caller sets BOOLEAN, group switching and the more menu are turned off by
        // removing the title's click listener and hiding the right title. Otherwise
        // setTitleDrawable decorates the title.
        if (getIntent().getBooleanExtra("BOOLEAN", false)) {
            findViewById(R.id.tv_title).setOnClickListener(null);
            findViewById(R.id.tv_right_title).setVisibility(View.GONE);
        } else {
            setTitleDrawable(mActivity);
        }
    }

    /**
     * 设置标题暨班组标题
     *
     * @param groupName
     */
    public void setTitle(String groupName) {
        ((TextView) findViewById(R.id.tv_title)).setText(!TextUtils.isEmpty(groupName) ? groupName + "签到" : "班组签到列表");
    }

    /**
     * 初始化listview
     */
    protected void initListView() {
        listView.setOnItemClickListener(this);
        listView.setPullDownToRefreshView(swipeLayout);
        // Pull-up loading and pull-down refresh run the same request. The page to fetch is read
        // from listView.getPageNum() inside it, and setListViewData uses that same number to
        // choose between replacing rows and appending them.
        listView.setPullRefreshCallBack(new PullRefreshCallBack() {
            @Override
            public void callBackPullUpToRefresh(int refresh_status) {//上拉加载
                getSignListByGroup();
            }

            @Override
            public void callBackPullDownToRefresh(int refresh_status) {//下拉刷新
                getSignListByGroup();
            }
        });
        listView.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        super.onClick(view);
        if (view.getId() == R.id.tv_right_title) {
            // The menu items come from SignClientUtil.MoreGroup, and showDialogMorePop maps their
            // codes to screens.
            showDialogMorePop(mActivity, SignClientUtil.MoreGroup(mActivity));//弹出popoutow 更多信息
        } else if (view.getId() == R.id.tv_title) {//查看更多班组
            getGroupInfo();
        } else if (view.getId() == R.id.red_default_layout) {
            CommonMethod.makeNoticeLong(mActivity, "add", false);
        } else if (view.getId() == R.id.tv_left_date) {//左
            // This handler sets no lower bound when moving back a day.
            dateTime = dateTime.minusDays(1);//向前移动一天
            setSelectMonthDay(tv_content_date);//设置显示内容
            listView.autoRefresh();//刷新
        } else if (view.getId() == R.id.tv_right_date) {//右
            DateTime dateTimePlus = new DateTime();
            // The shown day and today are compared as unpadded year+month+day strings; for
            // example, 5 March 2024 gives "202435". When they match, the user is already on today
            // and stepping forward is refused, so this button never moves to a future day.
            String nowTime = dateTime.getYear() + "" + dateTime.getMonthOfYear() + dateTime.getDayOfMonth();
            String yesTime = dateTimePlus.getYear() + "" + dateTimePlus.getMonthOfYear() + dateTimePlus.getDayOfMonth();
            if (nowTime.equals(yesTime)) {
                CommonMethod.makeNoticeLong(mActivity, "今天是可切换的最后一天", false);
                return;
            }
            dateTime = dateTime.plusDays(1);//向后移动一天
            setSelectMonthDay(tv_content_date);//设置显示内容
            listView.autoRefresh();
        } else if (view.getId() == R.id.tv_content_date) {//点击日期
            // The picker gets startDate as its earliest selectable day and reports the chosen day
            // back through onTimeSelect on this activity.
            TimeSelectUtil.showSignTimeYearMonthDayPickView(mActivity, dateTime, startDate, GroupSignListActivity.this);
        }
    }

    /**
     * 选择班组
     * 1.如果接口中已经保存有数据，就直接从该数据源中拿
     * 2.如果接口中没有，就进行网络请求
     */
    public void selectGroup() {
        // An empty or missing cache only produces a notice here; the network fetch happens in
        // getGroupInfo.
        if (groupInfoList == null || groupInfoList.size() == 0) {
            CommonMethod.makeNoticeLong(mActivity, "班组数据获取失败", false);
            return;
        } else {
            // Entries whose group id equals the current group's are marked selected and all others
            // are cleared, so the picker opens on the group now shown.
            for (int i = 0; i < groupInfoList.size(); i++) {
                groupInfoList.get(i).setSelected(groupInfoList.get(i).getGroup_id().equals(group_info.getGroup_id()));
            }
        }

        ListSingleSelected popWindow = new ListSingleSelected(mActivity, "选择班组", groupInfoList, new CallBackSingleWheelListener() {
            @Override
            public void onSelected(String value, int position) {
                // position indexes groupInfoList, the same list handed to the picker. The chosen
                // bean becomes the current group, and the title and list follow it.
                group_info = groupInfoList.get(position);
                setTitle(group_info.getGroup_name());
                listView.autoRefresh();
            }
        }) {
            @Override
            public ViewGroup.LayoutParams getLayoutParams() {
                // Fixes the picker's height at 300dp instead of letting it size to the list.
                return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(GroupSignListActivity.this, 300));
            }
        };
        ViewGroup decorView = (ViewGroup) getWindow().
                getDecorView().findViewById(android.R.id.content);
        //绘制遮罩层
        final View contentMask = new View(GroupSignListActivity.this);
        // A full-size semi-transparent black view is laid over the content, and tapping it
        // dismisses the popup. The dismiss listener removes it again, so each opening adds one
        // mask and each close takes it away.
        contentMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                popWindow.dismiss();//如果不想让pop窗口消失的话，注释掉这行代码就行了
            }
        });
        contentMask.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentMask.setBackgroundColor(0x66000000);
        decorView.addView(contentMask);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                decorView.removeView(contentMask);
            }
        });
        popWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(mActivity, 0.5f);//改变背景暗度
    }

    /**
     * 选择日期 完成后的数据
     */
    @Override
    public void onTimeSelect(Date date, View view) {
        // The picked Date becomes the new day, and the label and list then update the same way as
        // for the arrow buttons.
        dateTime = new DateTime(date);
        setSelectMonthDay(tv_content_date);//设置显示日期
        listView.autoRefresh();
    }

    /**
     * 此处暂无项目id，所以需要传自己个人公司相关项目id
     * 查看更多班组时 找后台拿班组信息
     */
    public void getGroupInfo() {
        //1.如果接口中已经保存有数据，就直接从该数据源中拿
        if (groupInfoList != null && groupInfoList.size() > 0) {
            selectGroup();
        } else {
            // The group list is looked up by the project id of the group_info intent extra, not of
            // the current group_info field. httpFail leaves the cache empty, so the next title tap
            // requests it again.
            SignBaseBean group = (SignBaseBean) getIntent().getSerializableExtra("group_info");//获取相应项目id
            //2.如果接口中没有，就进行网络请求
            SignClientHttpUtil.initialize().getLaborGroupList(mActivity, group.getPro_id(), new HttpRequestListener() {
                @Override
                public void httpSuccess(Object data) {
                    //请求数据成功 弹出班组选择
                    groupInfoList = (List<SignBaseBean>) data;
                    // The fetched list is cached first because selectGroup reads groupInfoList and
                    // the picker's callback indexes into it.
                    selectGroup();
                    LUtils.e("班组信息：" + new Gson().toJson(groupInfoList));
                }

                @Override
                public void httpFail() {
                }
            });
        }
    }

    /**
     * 拿班组签到列表
     * 请求接口 查询个人签到列表
     * 日期切换时
     * 下拉刷新
     */
    public void getSignListByGroup() {
        // Requests the page that listView reports for the current group and day. On success, the
        // header shows the signed and unsigned counts with "人" as the unit and the rows go to
        // setListViewData. On failure, only the refresh spinner is stopped.
        SignClientHttpUtil.initialize().getSignListByGroup(mActivity, group_info.getGroup_id(), listView.getPageNum(), dateTime, new HttpRequestListener() {
            @Override
            public void httpSuccess(Object data) {
                SignProListBean bean = (SignProListBean) data;
                //日期全部人员 签到人数 未签到人数
                setSignInfo(tv_sign_info, bean.getSign_num(), bean.getUnsign_num(), "人");
                setListViewData(bean.getList());
            }

            @Override
            public void httpFail() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 给listview列表
     */
    public void setListViewData(List<SignProListBean> list) {
        // The adapter is created on the first result. After that, page 1 replaces its rows and any
        // later page is appended. The day is handed to the adapter on every load because dateTime
        // can change between loads.
        int pageIndex = listView.getPageNum();
        if (signGroupAdapter == null) {
            signGroupAdapter = new SignGroupAdapter(mActivity, list, false);
            signGroupAdapter.setDateTime(dateTime);
            listView.setAdapter(signGroupAdapter);
        } else {
            signGroupAdapter.setDateTime(dateTime);
            if (pageIndex == 1) {
                signGroupAdapter.updateListView(list);
            } else {
                signGroupAdapter.addMoreList(list);
            }
        }

        // The empty view depends on the adapter's total count, so an empty later page keeps the
        // earlier rows visible.
        findViewById(R.id.empty_views).setVisibility(signGroupAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);

        listView.loadDataFinish(list);

    }

    /**
     * 设置 点击listview 人员签到详情页面
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Opens the member's own sign list with the tapped row's user uid plus the current day and
        // group.
        ARouter.getInstance().build("/signin_client/member_sign_list").withString("uid", signGroupAdapter.getItem(position).getUser_info().getUid())
                .withSerializable("date_time", dateTime)
                .withSerializable("group_info", group_info)
                .navigation();
    }

    /**
     * 弹出popupWindow 进行 更多操作
     *
     * @param mActivity
     */
    public void showDialogMorePop(Activity mActivity, List<ChatManagerItem> data) {
        MorePopWindow morePopWindow = new MorePopWindow(mActivity, data, new MorePopWindow.ClickPopWindowListener() {
            @Override
            public void clickView(int view) {
                // Settings (6) and exception handling (7) forward the group_info intent extra as
                // it was passed in. Statistics (8) uses the current group's id and name, with
                // empty strings when absent, plus the year and month of the shown day. Any other
                // code does nothing.
                switch (view) {
                    case 6://考勤设置
                        ARouter.getInstance().build("/signin/set_first")//一级设置界面
                                .withSerializable("group_info", getIntent().getSerializableExtra("group_info"))
                                .navigation();
                        break;
                    case 7://异常处理
                        ARouter.getInstance().build("/signin/repair")
                                .withSerializable("group_info", getIntent().getSerializableExtra("group_info"))
                                .navigation();
                        break;
                    case 8://考勤统计
                        ARouter.getInstance().build("/signin/statistics")
                                .withString("group_id", group_info != null && !TextUtils.isEmpty(group_info.getGroup_id()) ? group_info.getGroup_id() : "")
                                .withString("group_name", group_info != null && !TextUtils.isEmpty(group_info.getGroup_name()) ? group_info.getGroup_name() : "")
                                .withInt("year", dateTime.getYear())
                                .withInt("month", dateTime.getMonthOfYear())
                                .navigation();

                        break;
                    default:
                        break;
                }
            }
        });
        // The popup is anchored under the right title with 100dp and 12dp offsets and right
        // gravity.
        morePopWindow.showAsDropDown(findViewById(R.id.tv_right_title), com.jz.common.utils.DensityUtils.dp2px(100), com.jz.common.utils.DensityUtils.dp2px(12), Gravity.RIGHT);//显示弹出界面
        morePopWindow.setImgSanJiaoMarginRight(30);
    }
}
