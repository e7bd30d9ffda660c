/*
 * Sets up the app's third-party SDKs in two stages: crash capture, background map and location
 * consent flags, face verification, analytics, the web view pool, statistics and WeChat in one,
 * then push and OAID in the other. initPrivacySdk runs the first stage, and only in the main
 * process. delayInitPrivacySdk runs push before OAID, with no process check. The shared context
 * feeds every SDK, and initUmeng fills the static WeChat handle.
 */
package com.torlanex.jlongg.main.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.face.api.ZIMFacade;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.hcs.uclient.utils.AppUtils;
import com.igexin.sdk.PushManager;
import com.torlanex.jlongg.GeTuiDaemonManager;
import com.torlanex.jlongg.crashhandler.JgjCatchCrashExceptionHandler;
import com.torlanex.jlongg.main.ad.point.BuriedPointInit;
import com.torlanex.userimpl.ui.login.v2.LoginServiceConfig;
import com.jz.airbag.java.CrashExceptionManager;
import com.jz.airbag.signal.SignalController;
import com.jz.basic.log.LogProxy;
import com.jz.basic.tools.ProcessUtils;
import com.jz.common.utils.ChannelUtils;
import com.jz.common.utils.JgjCommonThreadPools;
import com.jz.common.utils.oaid.OAIDHelper;
import com.jz.common.webview.X5WebViewSDK;
import com.jz.meerkat.Meerkat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.daltato.statistics.StatisticsHelper;
import com.daltato.utils.system.AppRuntimeUtils;

public class PrivacySdkManager {
    /**
     * Must be an Application for initPoint, which casts it unchecked; the other steps test with
     * instanceof and skip only their own Application-only parts.
     */
    private final Context context;
    /**
     * Stays null until initPrivacySdk runs in the main process and reaches initUmeng; each later
     * call replaces it.
     */
    public static IWXAPI api;

    public PrivacySdkManager(Context context) {
        this.context = context;
    }


    public void initPrivacySdk() {
        if (ProcessUtils.isMainProcess(context)) {
            // Both tasks are only queued, so they can run alongside or after the steps below, with
            // no order between them.
            initPrivacySdkInWorkThread();
            // Installed right after queuing the background work, ahead of the remaining SDK setup.
            initCrashAirbag();
            Meerkat.setEnableUpload(true);
            initPoint();
            initWebViewPool();
            //---------------------  统计 -----------------------
            initUmeng();
        }
    }

    public void delayInitPrivacySdk() {
        // 个推初始化
        initGtuiPush();
        // Started after push setup in the same call; its result arrives later through a callback.
        initOAIDSDK();
    }

    private void initPrivacySdkInWorkThread() {
        // 线程1
        JgjCommonThreadPools.execute(() -> {
            LogProxy.instance().d("initSDK", "privacySdk1");
            Log.e("HCS_LOCATION_DEBUG", "=== initPrivacySdkInWorkThread 线程1 执行 ===");
            LogProxy.instance().d("initSDK", "privacySdk11");
        });

        // 线程2
        JgjCommonThreadPools.execute(() -> {
            LogProxy.instance().d("initSDK", "privacySdk2");
            Log.e("HCS_LOCATION_DEBUG", "=initSDK== initPrivacySdkInWorkThread 线程2 执行(含高德隐私合规) ===");
            // 刷脸
            ZIMFacade.install(context);

            // 更新隐私合规接口到 AMap SDK，细粒度控制的话可分别传入不同的 Boolean
            MapsInitializer.updatePrivacyShow(context, true, true);
            // For each SDK, the display flags are passed before the agreement flag, map SDK first
            // and then location SDK.
            MapsInitializer.updatePrivacyAgree(context, true);
            // 更新隐私合规接口到 AMapLocation SDK，细粒度控制的话可分别传入不同的 Boolean
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            // 关闭高德SDK信息采集
            AMapUtilCoreApi.setCollectInfoEnable(false);

            Log.e("HCS_LOCATION_DEBUG", "=initSDK== 高德定位SDK隐私合规设置完成 ===");
            LogProxy.instance().d("initSDK", "privacySdk22");
        });
    }

    /**
     * 初始化短视频SDK
     */
    private void initShortVideoSdk() {
        if (context instanceof Application) {
        }
    }

    /**
     * 初始化个推
     */
    private void initGtuiPush() {
        if (context instanceof Application) {
            // Only the daemon config needs the Application; push itself is initialized for any
            // context.
            GeTuiDaemonManager.initializeDaemonConfig((Application) context);
        }
        /**
         * 初始化个推push
         */
        PushManager.getInstance().initialize(context);

        // Each identifier switch is turned off after initialize, on the same PushManager instance.
        PushManager.getInstance().setImeiEnable(context, false);
        PushManager.getInstance().setImsiEnable(context, false);
        PushManager.getInstance().setMacEnable(context, false);
        PushManager.getInstance().setIccIdEnable(context, false);
        PushManager.getInstance().setIpEnable(context, false);
        PushManager.getInstance().setSerialNumberEnable(context, false);
        PushManager.getInstance().setAdvertisingIdEnable(context, false);
    }

    /**
     * 初始化OAIDSDK
     */
    private void initOAIDSDK() {
        // The lambda runs when the OAID lookup finishes.
        OAIDHelper.get().init(context, "com.torlanex.jlongg.jjgdzp", false, oaid -> {
            LogProxy.instance().d("OAIDHelper", "oaid callback: " + oaid);
            if (TextUtils.isEmpty(oaid)) {
                // oaid获取失败
                // 暂不处理，sdk内部采用默认id
            }
            // 设置OAID.
            Meerkat.configAppInfo().setUuid(OAIDHelper.get().getUnencryptedOaidOrUuid());
        });
    }

    /**
     * 提前初始化X5 webview
     */
    private void initWebViewPool() {
        X5WebViewSDK.initWebViewPool(context);
    }

    private void initPoint() {
        BuriedPointInit buriedPointInit = new BuriedPointInit();
        // Throws ClassCastException if context is not an Application.
        buriedPointInit.pointInit((Application) context, null);
    }

    /**
     * 初始化崩溃捕获
     */
    private void initCrashAirbag() {
        // The Java crash handler and the native signal handler each receive their own handler
        // instance.
        new CrashExceptionManager().init(context, new JgjCatchCrashExceptionHandler());
        // 捕获的信号: SIGQUIT、SIGABRT、SIGSEGV
        int[] signals = {3, 6, 11};
        if (context instanceof Application) {
            SignalController.initSignal((Application) context, signals, new JgjCatchCrashExceptionHandler());
        }
    }

    /**
     * 初始化统计
     */
    private void initUmeng() {
        //防止key获取不到
        String channelName = ChannelUtils.getChannelValue(context);
        // A null or empty channel becomes "", so preInit and init always get a non-null string.
        channelName = TextUtils.isEmpty(channelName) ? "" : channelName;
        String appVersionName = AppUtils.getVersionName(context);
        appVersionName = TextUtils.isEmpty(appVersionName) ? "" : appVersionName;
        // buildId stays "" in debug builds; in release it is the version code as text, e.g. code
        // 123 gives "123".
        String buildId = "", buildTypeId;
        if (AppRuntimeUtils.INSTANCE.isDebug()) {
            buildTypeId = "debug";
        } else {
            buildTypeId = "release";
            buildId = AppUtils.getVersionCode(context) + "";
        }
        //是否打印log日志
        StatisticsHelper.INSTANCE.setLogEnabled(AppRuntimeUtils.INSTANCE.isDebug());
        // preInit comes before setUserId and init, so the user id is attached before full
        // initialization.
        StatisticsHelper.INSTANCE.preInit(context, channelName, "YOUR_STATISTICS_APP_ID");
        String uid = UclientApplication.getUid();
        // An empty or missing uid leaves the user id unset rather than sending "".
        if (!TextUtils.isEmpty(uid)) {
            StatisticsHelper.INSTANCE.setUserId(uid);
        }
        StatisticsHelper.INSTANCE.init(context, channelName, appVersionName, buildId, buildTypeId, "YOUR_STATISTICS_APP_ID", "", false);

        // 微信SDK
        LoginServiceConfig.initConfig("", "YOUR_WX_APP_ID");
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",
                true);
        // Registers with the same app id that createWXAPI just used.
        api.registerApp("YOUR_WX_APP_ID");
    }
}
