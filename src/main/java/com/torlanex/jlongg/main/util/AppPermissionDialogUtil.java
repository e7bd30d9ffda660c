/*
 * Static helpers that put dialogs in front of user actions: a login check, a role-switch
 * confirmation, an app-update dialog and a real-name prompt. accessLogin asks a
 * LoginNavigationService to show its login dialog. The role dialog writes the role value "1" or
 * "2" to SPUtils. The real-name path chains these together: isFillRealNameCallBackListener runs
 * accessLogin first, then either calls back at once or shows DiaLogSupplementName, whose listener
 * calls requestSupplementName to post the name. Role switching and name saving both end with a
 * local broadcast, so other components can react through LocalBroadcastManager receivers for those
 * action strings.
 */
package com.torlanex.jlongg.main.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hcs.uclient.utils.SPUtils;
import com.hcs.uclient.utils.Utils;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.application.UclientApplication;
import com.torlanex.jlongg.main.bean.LoginStatu;
import com.torlanex.jlongg.main.dialog.DiaLogSupplementName;
import com.torlanex.jlongg.main.dialog.DialogBindWX;
import com.torlanex.jlongg.main.dialog.DialogLeftRightBtnConfirm;
import com.torlanex.jlongg.main.util.request.CommonHttpRequest;
import com.jz.common.compat.service.LoginNavigationService;
import com.jz.common.dialog.appupdate.AppUpdateHelper;
import com.jz.common.dialog.appupdate.AppUpdateInfo;
import com.jz.scaffold.keel.service.ServiceHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * 说明:权限弹窗验证
 *
 */
public class AppPermissionDialogUtil {
    /** 游客登录打电话类型 */
    public final static int GUEST_LOGIN_CALL_PHONE_TYPE = 1;
    /** 游客登录上传对账流水类型*/
    public final static int GUEST_LOGIN_RECORD_ACCOUNT_TYPE = 2;
    /** 游客登录其它类型*/
    public final static int GUEST_LOGIN_OTHER_TYPE = 3;
    /** 游客登录功效标签失效*/
    public final static int GUEST_LOGIN_LOST_EFFICACY = 4;

    /** 游客登录主页提示登录*/
    public final static int GUEST_LOGIN_LOST_MAIN = 5;

    /**
     * 是否显示切换身份Dialog
     */
    private static boolean isShowDialog;


    /**
     * 判断当前微信登录是否绑定手机号码
     */
    public static boolean checkWxLoginIsBindTelephone(final Activity context, final DialogBindWX.BindListener bindListener) {
        // No check is made here: a non-null listener is told of success straight away, and the
        // method returns true in every case.
        if (bindListener != null) {
            bindListener.bindWxTelephoneSuccess();
        }
        return true;
    }

    /**
     * 切换身份回调函数
     */
    public interface OnChangeRoleSuccessListener {
        /**
         * Called from the right-button handler of showChangeRolerDialog, after the new role is
         * stored and the broadcast has been sent.
         */
        void changeRoleSuccess();
    }

    /**
     * 身份切换Dialog
     */
    public static void showChangeRolerDialog(boolean showChangeWorkerDiaLog, boolean isMessage, final Context context, final OnChangeRoleSuccessListener listener) {
        // A true showChangeWorkerDiaLog offers the switch to role "2" with the [班组长] wording;
        // false offers role "1". isMessage only changes the body text, and in this branch the
        // right-button label as well.
        if (showChangeWorkerDiaLog) {
            DialogLeftRightBtnConfirm leaveDialog = new DialogLeftRightBtnConfirm(context, null, null, new DialogLeftRightBtnConfirm.LeftRightBtnListener() {
                @Override
                public void clickRightBtnCallBack() {
                    // 切换成班组长身份
                    SPUtils.put(context.getApplicationContext(), Constance.enum_parameter.ROLETYPE.toString(), "2", "jlongg");
                    // The role is written before the toast, broadcast and callback, so anything
                    // reacting to "switch_roler_broadcast" or to changeRoleSuccess reads the new
                    // ROLETYPE value.
                    CommonMethod.makeNoticeLong(context.getApplicationContext(), "已切换成班组长身份~", true);
                    // 发送广播切换首页Fragment
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("switch_roler_broadcast"));
                    // 回调接口，回到原来的页面
                    if (listener != null) {
                        listener.changeRoleSuccess();
                    }
                }

                @Override
                public void clickLeftBtnCallBack() { }
            });
            // For non-message prompts, this label is replaced below by the literal "切换身份".
            leaveDialog.setRightBtnText(context.getString(R.string.go_to_change_fm_role));
            leaveDialog.setLeftBtnText(context.getString(R.string.no_change_role));
            leaveDialog.setLeftBtnTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            if (isMessage) {
                // The body is assembled from HTML colour helpers, with grey for the running text
                // and black for the role names, and <br/> splits it into two lines.
                leaveDialog.setHtmlContent(Utils.getHtmlColor666666("你当前是") + Utils.getHtmlColor000000("&nbsp;[工人]&nbsp;") + Utils.getHtmlColor666666("<br/>查看该消息请切换到") + Utils.getHtmlColor000000("&nbsp;[班组长]&nbsp;") + Utils.getHtmlColor666666("身份。"));
            } else {
                leaveDialog.setRightBtnText("切换身份");
                leaveDialog.setHtmlContent(Utils.getHtmlColor666666("你当前是") + Utils.getHtmlColor000000("&nbsp;[工人]&nbsp;") + Utils.getHtmlColor666666("<br/>如需对自己的班组批量记工，请切换成") + Utils.getHtmlColor000000("&nbsp;[班组长]&nbsp;") + Utils.getHtmlColor666666("身份。"));
            }
            leaveDialog.show();
        } else {
            // Mirrors the branch above, but writes role "1" and puts 【】 around the role names.
            // Here the right-button label stays the string resource in both isMessage cases.
            DialogLeftRightBtnConfirm leaveDialog = new DialogLeftRightBtnConfirm(context, null, null, new DialogLeftRightBtnConfirm.LeftRightBtnListener() {
                @Override
                public void clickRightBtnCallBack() {
                    // 切换成工人身份
                    SPUtils.put(context.getApplicationContext(), Constance.enum_parameter.ROLETYPE.toString(), "1", "jlongg");
                    CommonMethod.makeNoticeLong(context.getApplicationContext(), "已切换成工人身份~", true);
                    // 发送广播切换首页Fragment
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("switch_roler_broadcast"));
                    // 回调接口，回到原来的页面
                    if (listener != null) {
                        listener.changeRoleSuccess();
                    }
                }

                @Override
                public void clickLeftBtnCallBack() { }
            });
            leaveDialog.setRightBtnText(context.getString(R.string.go_to_change_wk_role));
            leaveDialog.setLeftBtnText(context.getString(R.string.no_change_role));
            leaveDialog.setLeftBtnTextColor(ContextCompat.getColor(context, R.color.color_333333));
            if (isMessage) {
                leaveDialog.setHtmlContent(Utils.getHtmlColor666666("你当前是") + Utils.getHtmlColor000000("&nbsp;【班组长】&nbsp;") + Utils.getHtmlColor666666("<br/>查看该消息请切换到") + Utils.getHtmlColor000000("&nbsp;【工人】&nbsp;") + Utils.getHtmlColor666666("身份。"));
            } else {
                leaveDialog.setHtmlContent(Utils.getHtmlColor666666("你当前是") + Utils.getHtmlColor000000("&nbsp;【班组长】&nbsp;") + Utils.getHtmlColor666666("<br/>如需在加入的班组中记工，请切换成") + Utils.getHtmlColor000000("&nbsp;【工人】&nbsp;") + Utils.getHtmlColor666666("身份。"));
            }
            leaveDialog.show();
        }
    }

    /**
     * 检查是否已登录，未登录时弹出登录框
     */
    public static boolean accessLogin(Activity activity, int fromType) {
        // Returns false whenever UclientApplication reports no login. The login dialog is
        // requested only if ServiceHelper finds a LoginNavigationService; otherwise the caller
        // gets false and nothing is shown.
        if (!UclientApplication.isLogin()) {
            LoginNavigationService service = ServiceHelper.Companion.getServiceProvider(LoginNavigationService.class);
            if (service != null) {
                service.showLoginDialog(null);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check as the two-argument overload; isFillRealNameCallBackListener uses this one.
     */
    public static boolean accessLogin(final Activity context) {
        if (!UclientApplication.isLogin()) {
            LoginNavigationService service = ServiceHelper.Companion.getServiceProvider(LoginNavigationService.class);
            if (service != null) {
                service.showLoginDialog(null);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 弹出版本更新对话框
     */
    public static void downNewVersions(final Activity context, String downloadpath, String versionDesc, String upgradeVersion, boolean isAutoPopup, boolean isForceUpdate, DialogInterface.OnDismissListener onDismissListener) {
        // isAutoPopup is inverted into manualUpdate, so an automatic popup is flagged false and a
        // user-started check true. The dismiss listener is attached before show() so it is in
        // place for any close.
        AppUpdateInfo versionBean = new AppUpdateInfo();
        versionBean.setForceUpdate(isForceUpdate);
        versionBean.setManualUpdate(!isAutoPopup);
        versionBean.setUpdateContent(versionDesc);
        versionBean.setUpdateVersion(upgradeVersion);
        versionBean.setDownloadUrl(downloadpath);
        Dialog updateDialog = AppUpdateHelper.getUpdateAppNoticeDialog(context, versionBean);
        updateDialog.setOnDismissListener(onDismissListener);
        updateDialog.show();
    }

    /**
     * 填写真实姓名回调监听
     * @param callSupplementNameSuccess 完善姓名成功回调函数
     * @return true 已经填写过真实姓名,false 未填写过真实姓名
     */
    public static boolean isFillRealNameCallBackListener(final Activity activity, boolean cancelFinishActivity, final CallSupplementNameSuccess callSupplementNameSuccess) {
        // Returns false in two cases: when not logged in (login dialog requested, no name prompt)
        // or when the name dialog is shown. It returns true only if a real name already exists,
        // and then callSupplementNameSuccess has already run before the return. In the prompt case
        // the callback runs later, once the server accepts the name.
        if (!accessLogin(activity)) {
            return false;
        }
        if (!UclientApplication.isHasRealName()) {
            final DiaLogSupplementName writeDialog = new DiaLogSupplementName(activity,cancelFinishActivity);
            // Each name submitted from the dialog starts its own request. In this class the dialog
            // is dismissed only from that request's success handler.
            writeDialog.setListener(name -> requestSupplementName(name, activity, writeDialog, callSupplementNameSuccess));
            writeDialog.show();
            return false;
        } else {
            if (callSupplementNameSuccess != null) {
                callSupplementNameSuccess.onSuccess();
            }
            return true;
        }
    }

    /**
     * 完善姓名回调
     */
    public interface CallSupplementNameSuccess {
        void onSuccess();
    }

    public interface SupplementNameListener {
        void clickSupplementName(final String name);
    }

    /**
     * 执行完善姓名
     */
    public static void requestSupplementName(final String name, final Context context, final DiaLogSupplementName writeDialog, final CallSupplementNameSuccess callSupplementNameSuccess) {
        // Token parameters come from RequestParamsToken, and only realname is added. On success
        // the name is saved locally through DataUtil before the "supplement_name" broadcast and
        // the caller's callback run, so both see the stored name.
        RequestParams params = RequestParamsToken.getExpandRequestParams(context.getApplicationContext());
        params.addBodyParameter("realname", name);
        // The reply is parsed as a LoginStatu object, but onSuccess ignores it and works from the
        // submitted name.
        CommonHttpRequest.commonRequest(context, "https://api.app.example/jlsignup/upuserinfo", LoginStatu.class, CommonHttpRequest.OBJECT, params, true,
                new CommonHttpRequest.CommonRequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        DataUtil.putName(context, name);
                        Intent supplementNameSuccess = new Intent("supplement_name");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(supplementNameSuccess);
                        if (callSupplementNameSuccess != null) {
                            callSupplementNameSuccess.onSuccess();
                        }
                        // writeDialog may be null, and the isShowing check skips a dialog that was
                        // already closed, for example by the callback just above.
                        if (writeDialog != null && writeDialog.isShowing()) {
                            writeDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String errormsg) {
                    }
                });
    }
}
