/*
 * Requests Android runtime permissions through the PermissionX library and builds the
 * PermissionBean text bundles that its dialogs show. A caller takes the shared instance, picks or
 * builds a PermissionBean, and calls getPermission. That call removes WRITE_EXTERNAL_STORAGE on
 * API 29 and above, shows a rationale dialog once, shows a settings dialog for permanently denied
 * permissions, and reports the result through PermissionResultListener. Location flows first check
 * the GPS provider and, when it is off, show a dialog that leads to system location settings
 * instead of requesting. The isFirst field is instance state that every getPermission call resets,
 * so requests that overlap share it.
 */
package com.jz.basic.tools.permissionx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jz.basic.R;
import com.jz.basic.log.LogProxy;
import com.jz.basic.tools.permissionx.bean.PermissionBean;
import com.jz.basic.tools.permissionx.dialog.ContentAndTitleDialog;
import com.jz.basic.tools.permissionx.dialog.DeniedPermissionXDialog;
import com.jz.basic.tools.permissionx.dialog.GrantedPermissionXDialog;
import com.jz.basic.tools.permissionx.listener.PermissionResultListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.dialog.RationaleDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.ArrayList;
import java.util.List;

/**
 * permission动态权限的一种使用方法
 * 主流调用
 */
public class XPermissionUtils {
    private final String TAG = "XPermissionUtils";
    private ContentAndTitleDialog dialog;
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to an instance that is only partly constructed.
     */
    private static volatile XPermissionUtils xPermissionUtils;
    /**
     * Rationale texts for each permission group; the PermissionBean getters below copy them into
     * grantedPermContent, which the rationale dialogs display.
     */
    private static String microphoneText = "用于你主动发送聊天语音消息，或在找活/招工搜索、城市/工种搜索、发布职位、企业招工、工人记工、工人记账、记工/记账备注、项目考勤签到备注、记事本、评价和自我介绍中进行语音输入。";
    private static String speechRecognitionText = "用于你主动使用语音识别时，在找活/招工搜索、城市/工种搜索、发布职位、企业招工、工人记工、工人记账、记工/记账备注、项目考勤签到备注、记事本、评价和自我介绍中将语音转换为文字。";
    private static String photoText = "用于你主动从相册选择图片，上传头像、个人形象照片、认证材料、聊天图片、联系客服图片、项目相册、项目经验图片、记工/记账备注图片、工人记工留证图片、成员评价图片、记事本图片、施工日志/工作日志图片、网页图片，或从相册识别二维码。";
    private static String photoWriteText="用于你主动保存客服/微信群二维码、分享图片、网页图片、聊天图片、图片浏览器图片或水印照片到系统相册。";
    private static String cameraText = "用于你主动拍照上传头像、个人形象照片、认证材料、聊天图片、联系客服图片、项目相册、项目经验图片、记工/记账备注图片、工人记工拍照留证、成员评价图片、记事本图片、施工日志/工作日志图片，使用水印相机、考勤/签到/补卡拍照留证、人脸识别或扫码识别二维码等功能。";
    private static String contactsText = "用于你主动查看手机通讯录、快速添加班组成员或从手机联系人中选择班组长等功能。";
    private static String calendarText = "用于你主动开启签到提醒时，向系统日历写入吉工家签到提醒事件和提醒时间，并查询或删除由吉工家创建的签到提醒。";
    private static String locationWhenInUseText = "用于你主动使用当前定位城市、附近岗位或附近工人、找活招工列表和筛选、发布或选择工作地址/项目地址、订阅招工地区、聊天发送位置、联系客服时发送或选择位置、项目考勤签到、签到地址设置、施工日志/工作日志位置、记工打卡和水印相机位置标注等功能。";
    private static String locationAlwaysText = "仅在你主动开启考勤轨迹后，用于后台持续记录并上传考勤轨迹、查看轨迹记录或进行考勤轨迹校验；关闭轨迹后不在后台获取位置。";

    private boolean isBoss;


    private XPermissionUtils() {

    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static XPermissionUtils getInstance() {
        if (xPermissionUtils == null) {
            synchronized (XPermissionUtils.class) {
                if (xPermissionUtils == null) {
                    xPermissionUtils = new XPermissionUtils();
                }
            }
        }
        return xPermissionUtils;
    }

    public void setCurrentWorkUserRole(boolean isBoss) {
        this.isBoss = isBoss;
    }

    /**
     * Reset to true by every getPermission call and set to false after the first rationale dialog,
     * so within one request the rationale is shown only once; being instance state on a singleton,
     * overlapping requests share it.
     */
    private boolean isFirst;

    /**
     * Drops WRITE_EXTERNAL_STORAGE on API 29 and above. For example, {CAMERA,
     * WRITE_EXTERNAL_STORAGE} becomes {CAMERA} on API 30, while API 28 gets the same array back;
     * null or empty input yields an empty array, which getPermission treats as already granted.
     */
    private static String[] filterPermissionsByVersion(String[] array) {
        if (array == null || array.length == 0) {
            return new String[0];
        }

        if (Build.VERSION.SDK_INT >= 29) {
            List<String> filteredList = new ArrayList<>();
            for (String permission : array) {
                if (!Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    filteredList.add(permission);
                }
            }
            return filteredList.toArray(new String[0]);
        }

        return array;
    }

    /**
     * Checks without prompting: reports granted only when the GPS provider is on and neither
     * location permission is denied; every other case reports denied. Both listener calls are
     * skipped when the listener is null.
     */
    public void userPassiveGpsApplyPermission(final Activity mContext, PermissionResultListener permissionResultListener) {

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // 判断gps是否打开
        boolean isGpsEnabled = locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;

        // -1 is PackageManager.PERMISSION_DENIED, so "!= -1" means granted.
        if (isGpsEnabled && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != -1 &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != -1) {
            LogProxy.instance().d(TAG, "PermissionX:权限已经授权过");
            if (permissionResultListener != null) {
                permissionResultListener.GrantedPermission();
            }
        }else{
            if (permissionResultListener != null) {
                permissionResultListener.DeniedPermission();
            }
        }
    }

    /**
     * 检测GPS开关是否打开且已有定位权限
     */
    public boolean isHaveGpsPermission(Activity activity) {
        // A null activity counts as no permission rather than throwing.
        if (activity == null) return false;
        
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
        boolean hasCoarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasFine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // All three must hold; for example, GPS on with COARSE granted but FINE denied gives
        // false.
        boolean result = isGpsEnabled && hasCoarse && hasFine;
        android.util.Log.e("HCS_LOCATION_DEBUG",
                "=== isHaveGpsPermission gps开关=" + isGpsEnabled +
                " COARSE=" + hasCoarse +
                " FINE=" + hasFine +
                " 结果=" + result + " ===");
        return result;
    }

    /**
     * With GPS off, this shows the go-to-settings dialog and never requests; with GPS on, it
     * requests both location permissions using the caller's bean for the rationale and settings
     * dialogs.
     */
    public void getLoactionPermission(Activity mContext, PermissionBean permissionBean, PermissionResultListener permissionResultListener) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 判断gps是否打开
        boolean isGpsEnabled = locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
        int coarseResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        android.util.Log.e("HCS_LOCATION_DEBUG", "=== getLoactionPermission gps开关=" + isGpsEnabled + " COARSE=" + coarseResult + " FINE=" + fineResult + " ===");

        // Here the listener is told only if the user cancels the dialog; choosing to open settings
        // produces no listener call.
        if (!isGpsEnabled) {// 未打开位置开关，跳转系统设置
            android.util.Log.e("HCS_LOCATION_DEBUG", "=== GPS开关未打开，走noGpsService ===");
            noGpsService(mContext,permissionBean,permissionResultListener);
        } else { // 获取定位权限
            android.util.Log.e("HCS_LOCATION_DEBUG", "=== GPS开关已打开，走getPermission申请权限 ===");
            // The same two permissions go to the rationale dialog and to the request, so the
            // dialog describes exactly what is asked for.
            GrantedPermissionXDialog xDialog = new GrantedPermissionXDialog(mContext, permissionBean, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            getPermission(mContext, permissionResultListener,permissionBean, xDialog, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Location request with no rationale step. A context that is not a FragmentActivity returns
     * silently, with no listener call, because PermissionX.init needs one.
     */
    public void getLocationPermissionNotShowReasonDialog(Activity mContext, PermissionResultListener permissionResultListener){
        if (!(mContext instanceof FragmentActivity)) {
            return;
        }
        
        // This bean differs from getLocationInfo only in setting "好的" as the grant-side button
        // text.
        PermissionBean permissionBean = getLocationInfoWithCustomText();
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 判断gps是否打开
        boolean isGpsEnabled = locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
        if (!isGpsEnabled) {// 未打开位置开关，跳转系统设置
            noGpsService(mContext,permissionBean,permissionResultListener);
        }else{ //已开启GPS服务，检查位置权限
            // When permission is already held, this returns without calling GrantedPermission, so
            // callers on this path hear nothing when access is already there.
            if (isHaveGpsPermission(mContext)) {
                // 已有权限，不需要再申请，直接返回
                return;
            }
            
// Without explainReasonBeforeRequest the system prompt appears at once; only a permanent denial
// brings up the settings dialog.
PermissionX.init((FragmentActivity) mContext)
        .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        .onForwardToSettings((scope, deniedList) -> {
            LogProxy.instance().d(TAG, "----PermissionX--区设置弹窗-" + deniedList);
            scope.showForwardToSettingsDialog(new DeniedPermissionXDialog(mContext, permissionBean, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
        })
        .request((allGranted, grantedList, deniedList) -> {
            if (permissionResultListener != null) {
                if (allGranted) {
                    permissionResultListener.GrantedPermission();
                } else {
                    permissionResultListener.DeniedPermission();
                }
            }
        });
        }
    }

    /**
     * Shows the bean's dialog. Confirming starts the system location-source settings screen with
     * request code 0, so any follow-up comes through the activity's own result handling;
     * cancelling reports denial.
     */
    public void noGpsService(Activity mActivity,PermissionBean permissionBean,PermissionResultListener permissionResultListener){
        new ContentAndTitleDialog(mActivity, permissionBean, new ContentAndTitleDialog.PermissonIntetcface() {
            @Override
            public void PermissonSuccess() {
                mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }

            @Override
            public void PermissonFail() {
                if (permissionResultListener!= null) {
                    permissionResultListener.DeniedPermission();
                }
            }
        }).show();
    }

    /**
     * Main request path. mActivity must be a FragmentActivity, because the cast below fails
     * otherwise; the listener gets exactly one result per request unless the rationale branch
     * reports denial before the request callback also runs.
     */
    public void getPermission(Activity mActivity,PermissionResultListener permissonIntetcface, PermissionBean permissionBean, RationaleDialog dialog, String... permissions) {
        // Must be reset before the request starts so that this request's first explanation
        // callback shows the rationale dialog.
        isFirst=true;
        // 根据不同版本过滤权限
        String[] filteredPermissions = filterPermissionsByVersion(permissions);
        
        // 检查是否需要请求权限
        if (filteredPermissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 无需申请的权限或系统版本低于6.0，直接视为已授权
            if (permissonIntetcface != null) {
                // Below API 23 permissions are granted at install time, so success is reported
                // straight away.
                permissonIntetcface.GrantedPermission();
            }
            return;
        }
        PermissionX.init((FragmentActivity) mActivity)
                .permissions(filteredPermissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                        LogProxy.instance().d(TAG, isFirst+"----PermissionX--申请权限弹窗-" + deniedList);
                        // explainReasonBeforeRequest makes PermissionX call this before the system
                        // prompt; the first call shows the caller's rationale dialog and clears
                        // isFirst, and any later call in the same flow reports denial instead of
                        // asking again.
                        if(isFirst){
                            LogProxy.instance().d(TAG, isFirst+"----PermissionX-1111-申请权限弹窗-");
                            isFirst=false;
                            scope.showRequestReasonDialog(dialog);
                        }else{
                            if (permissonIntetcface != null) {
                                permissonIntetcface.DeniedPermission();  //只展示一次
                            }
                            LogProxy.instance().d(TAG, isFirst+"----PermissionX-22222-申请权限弹窗-");
                        }

                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope phoneX, @NonNull List<String> list) {
                        // Builds the settings dialog from the caller's unfiltered permissions
                        // array rather than filteredPermissions, so it lists what the caller
                        // passed.
                        LogProxy.instance().d(TAG, "----PermissionX--区设置弹窗-" + list);
                        // 使用传入的权限数组创建自定义对话框
                        phoneX.showForwardToSettingsDialog(new DeniedPermissionXDialog(mActivity, permissionBean, permissions));
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        LogProxy.instance().d(TAG, "----PermissionX--GrantedPermission-CC");
                        android.util.Log.e("HCS_LOCATION_DEBUG", "=== request回调 allGranted=" + allGranted + " grantedList=" + grantedList + " deniedList=" + deniedList + " ===");
                        // allGranted is true only when every filtered permission was granted; one
                        // denial sends the denied branch.
                        if (allGranted) {
                            LogProxy.instance().d(TAG, "----PermissionX--GrantedPermission-AA");
                            if (permissonIntetcface != null) {
                                LogProxy.instance().d(TAG, "----PermissionX--GrantedPermission-BB");
                                permissonIntetcface.GrantedPermission();
                            }
                        } else {
                            android.util.Log.e("HCS_LOCATION_DEBUG", "=== 权限请求失败! deniedList=" + deniedList + " ===");
                            if(permissonIntetcface != null){
                                permissonIntetcface.DeniedPermission();
                            }
                        }
                    }
                });
    }

    /**
     * Convenience overload that builds a GrantedPermissionXDialog rationale from the bean and the
     * permissions, then runs the main request path.
     */
    public void getPermission(Activity mContext, PermissionResultListener permissonIntetcface, PermissionBean permissionBean, String... permissions) {
        GrantedPermissionXDialog xDialog = new GrantedPermissionXDialog(mContext, permissionBean, permissions);
        getPermission(mContext, permissonIntetcface, permissionBean, xDialog, permissions);
    }

    /**
     * Each getter returns a new bean, so callers may change it without affecting other callers.
     */
    public PermissionBean getAlbumInfo() {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(photoText);
        permissionBean.setOpenPermContent("开启相册权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_sdcard);
        permissionBean.setDeniedPermistitle("相册服务已关闭");
        permissionBean.setDeniedPermisContent("开启相册权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    /**
     * realCheck returns true for a denied permission, so result counts denials, and the method
     * returns true unless every permission is denied. Example: CAMERA denied and RECORD_AUDIO
     * granted gives 1 != 2, true; both denied gives 2 == 2, false; an empty array gives 0 == 0,
     * false.
     */
    public boolean checkPermissions(Context mContext, String... permissions) {
        int result = 0;
        for (String permission: permissions) {
            boolean isGranted = realCheck(mContext, permission);
            if (isGranted) {
                result++;
            }
        }
        return result != permissions.length;
    }

    /**
     * Returns false as soon as one permission is denied (realCheck true), and true only when none
     * is denied, which includes an empty array; with a null context and at least one permission it
     * returns false.
     */
    public boolean checkPermissions2(Context mContext, String... permissions) {
        for (String permission: permissions) {
            boolean isGranted = realCheck(mContext, permission);
            if (isGranted) {
                return false;
            }
        }
        return true;
    }

    /**
     * True means denied, because -1 is PERMISSION_DENIED. A null context is treated as denied.
     */
    private boolean realCheck(Context mContext, String permission) {
        if (mContext == null) { //如果你继续使用，需要自己传入context
            return true;
        }
        int result = ContextCompat.checkSelfPermission(mContext, permission);
        return result == -1;
    }

    /**
     * checkPermissions2 is true only when CAMERA is not denied, so "相机" comes back when the camera
     * permission is denied and an empty string when it is granted.
     */
    private String getCameraInfoText(Context mContext) {
        boolean isGrantedCamera = checkPermissions2(mContext, Manifest.permission.CAMERA);

        if (!isGrantedCamera) {
            return "相机";
        }
        return "";
    }

    public PermissionBean getCameraInfo(Context mContext) {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(cameraText);
        permissionBean.setOpenPermContent("开启相机权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_camera);
        permissionBean.setDeniedPermistitle("相机服务已关闭");
        permissionBean.setDeniedPermisContent("开启相机权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    /**
     * Uses the speech-recognition rationale for the microphone request.
     */
    public PermissionBean getVoiceInfo() {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(speechRecognitionText);
        permissionBean.setOpenPermContent("开启麦克风权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_audio);
        permissionBean.setDeniedPermistitle("麦克风服务已关闭");
        permissionBean.setDeniedPermisContent("开启麦克风权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    public PermissionBean getContactsInfo(){
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(contactsText);
        permissionBean.setOpenPermContent("开启通讯录权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_contact);
        permissionBean.setDeniedPermistitle("通讯录服务已关闭");
        permissionBean.setDeniedPermisContent("开启通讯录权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    public PermissionBean getLocationInfo() {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(locationWhenInUseText);
        permissionBean.setOpenPermContent("开启定位权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_location);
        permissionBean.setDeniedPermistitle("定位服务已关闭");
        permissionBean.setDeniedPermisContent("开启定位权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    /**
     * Background-location variant: same drawable as foreground location, with texts tied to the
     * attendance-track feature.
     */
    public PermissionBean getLocationAlwaysInfo() {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(locationAlwaysText);
        permissionBean.setOpenPermContent("开启后台定位权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_location);
        permissionBean.setDeniedPermistitle("后台定位服务已关闭");
        permissionBean.setDeniedPermisContent("开启后台定位权限，才能使用考勤轨迹功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    /**
     * Used by getLocationPermissionNotShowReasonDialog; it differs from getLocationInfo only by
     * the grant-side button text.
     */
    public PermissionBean getLocationInfoWithCustomText() {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent(locationWhenInUseText);
        permissionBean.setOpenPermContent("开启定位权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_location);
        permissionBean.setDeniedPermistitle("定位服务已关闭");
        permissionBean.setDeniedPermisContent("开启定位权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setGrantRightText("好的");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    /**
     * Storage requests reuse the album texts and icon.
     */
    public PermissionBean getExternalStorageInfo() {
        return getAlbumInfo();
    }

    /**
     * One combined rationale for the watermark camera, which asks for camera and location
     * together; the camera icon stands for both.
     */
    public PermissionBean getCameraAndStorageAndGpsInfoForWatermark() {
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent("为提供水印相机拍照留证及定位标注功能，我们会在使用时请求你开启相机(摄像头)、定位的访问。若你拒绝授权，将影响水印相机功能的使用，但不会影响其他功能的正常使用。");
        permissionBean.setOpenPermContent("开启相机和定位权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_camera);
        permissionBean.setDeniedPermistitle("水印相机服务已关闭");
        permissionBean.setDeniedPermisContent("开启相机和定位权限，才能使用水印相机功能。请到手机设置 > 应用管理 > 吉工家 > 权限管理中允许吉工家使用你的相机及定位权限。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }

    public PermissionBean getWatermarkCameraInfo(Context mContext) {
        return getCameraInfo(mContext);
    }

    /**
     * No denied-side left button text is set here, so the dialogs get whatever PermissionBean
     * holds by default.
     */
    public PermissionBean getReadSMSPermission(){
        PermissionBean permissionBean = new PermissionBean();
        permissionBean.setGrantedPermContent("允许读取短信，可自动填入内容，是否允许");
        permissionBean.setOpenPermContent("开启读取短信权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_sdcard);
        permissionBean.setDeniedPermistitle("读取短信已关闭");
        permissionBean.setDeniedPermisContent("开启读取短信权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        return permissionBean;
    }

    /**
     * Calendar rationale bean; its text covers writing, querying and deleting check-in reminder
     * events.
     */
    public PermissionBean getCalenderSchedule(){
        PermissionBean permissionBean=new PermissionBean();
        permissionBean.setGrantedPermContent(calendarText);
        permissionBean.setOpenPermContent("日历权限");
        permissionBean.setOpenPermDrawable(R.drawable.basic_icon_permission_camera);
        permissionBean.setDeniedPermistitle("日历服务已关闭");
        permissionBean.setDeniedPermisContent("开启日历权限，才能使用该功能。请到设置 > 应用管理 > 吉工家 > 权限管理中开启。");
        permissionBean.setDeniedLeftText("残忍拒绝");
        return permissionBean;
    }
}
