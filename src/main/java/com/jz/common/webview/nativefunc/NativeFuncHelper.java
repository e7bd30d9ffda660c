package com.jz.common.webview.nativefunc;

import android.app.Activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.jz.basic.log.LogProxy;
import com.jz.jsbridge.BridgeHelper;
import com.jz.jsbridge.interf.IJsFuncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The native functions web pages call, by the name the page uses (the function's class name
 * without "JsBridge", first letter small: CopyJsBridge is "copy", BridgeSelectCity is
 * "selectCity"). init registers them all on a page's bridge; a page's first call of a function
 * makes its object (with the page's activity from its construction on, and the page's bridge), which
 * then takes each of the page's messages for it. Functions whose
 * class is not in the program are not registered, so the page gets the bridge's "no native
 * function" answer. Callbacks kept for answers that come through onActivityResult wait in
 * jsFuncCallbackMap by request code.
 */
public final class NativeFuncHelper {
    private static final String TAG = "NativeFuncHelper";
    private static final String PKG = "com.jz.common.webview.nativefunc.";
    private static final Map<String, String> FUNCTIONS = new LinkedHashMap<>();

    /** Callbacks waiting for an activity result, by request code. */
    public static final Map<Integer, IJsFuncCallback> jsFuncCallbackMap = new HashMap<>();

    private static final List<AbstractJsBridge> live = new ArrayList<>();

    /** Each page's function objects, by function name (a page registering again keeps them). */
    private static final Map<Activity, Map<String, AbstractJsBridge>> madeByPage = new WeakHashMap<>();

    /** The web page in front (set by a page with native functions when it comes to the front); null once it is gone. */
    public static Activity activity;

    static {
        FUNCTIONS.put("appCall", PKG + "AppCallJsBridge");
        FUNCTIONS.put("bindWechatOfficialAccount", PKG + "BindWechatOfficialAccountJsBridge");
        FUNCTIONS.put("selectCity", PKG + "BridgeSelectCity");
        FUNCTIONS.put("chatToBoss", PKG + "ChatToBossJsBridge");
        FUNCTIONS.put("checkImproveInfo", PKG + "CheckImproveInfoBridge");
        FUNCTIONS.put("clearAppCache", PKG + "ClearAppCacheJsBridge");
        FUNCTIONS.put("copy", PKG + "CopyJsBridge");
        FUNCTIONS.put("copyToWechat", PKG + "CopyToWechatJsBridge");
        FUNCTIONS.put("copyWechat", PKG + "CopyWechatJsBridge");
        FUNCTIONS.put("createChat", PKG + "CreateChatJsBridge");
        FUNCTIONS.put("downloadImg", PKG + "DownloadImgJsBridge");
        FUNCTIONS.put("downloadWordTemplate", PKG + "DownloadWordTemplateJsBridge");
        FUNCTIONS.put("editTelph", PKG + "EditTelphJsBridge");
        FUNCTIONS.put("footerController", PKG + "FooterControllerJsBridge");
        FUNCTIONS.put("getAllCityList", PKG + "GetAllCityListJsBridge");
        FUNCTIONS.put("getVoiceInfo", PKG + "GetVoiceInfoJsBridge");
        FUNCTIONS.put("jobDetail", PKG + "JobDetailJsBridge");
        FUNCTIONS.put("jumpStickPage", PKG + "JumpStickPageJsBridge");
        FUNCTIONS.put("jumpToWX", PKG + "JumpToWXJsBridge");
        FUNCTIONS.put("onCaptchSource", PKG + "OnCaptchSourceJsBridge");
        FUNCTIONS.put("openAppRecording", PKG + "OpenAppRecordingJsBridge");
        FUNCTIONS.put("openWordTemplate", PKG + "OpenWordTemplateJsBridge");
        FUNCTIONS.put("publishWorkChargeResult", PKG + "pay.PublishWorkChargeResultJsBridge");
        FUNCTIONS.put("reportInteraction", PKG + "ReportInteractionJsBridge");
        FUNCTIONS.put("returnPerson", PKG + "ReturnPersonJsBridge");
        FUNCTIONS.put("savePicToAlbum", PKG + "SavePicToAlbumJsBridge");
        FUNCTIONS.put("setSignSwitchStatus", PKG + "SetSignSwitchStatusJsBridge");
        FUNCTIONS.put("sharePosterByPop", PKG + "SharePosterByPopJsBridge");
        FUNCTIONS.put("sharePoster", PKG + "SharePosterJsBridge");
        FUNCTIONS.put("sweepCode", PKG + "SweepCodeJsBridge");
        FUNCTIONS.put("switchWorkList", PKG + "SwitchWorkListJsBridge");
        FUNCTIONS.put("takePhotos", PKG + "TakePhotosJsBridge");
        FUNCTIONS.put("takePictures", PKG + "TakePicturesJsBridge");
        FUNCTIONS.put("toAddressBook", PKG + "ToAddressBookJsBridge");
        FUNCTIONS.put("upImg", PKG + "UpImgJsBridge");
        FUNCTIONS.put("voiceInput", PKG + "VoiceInputJsBridge");
    }

    private NativeFuncHelper() {
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Map<Integer, IJsFuncCallback> getJsFuncCallbackMap() {
        return jsFuncCallbackMap;
    }

    /** The function names the page may call, in this program. */
    public static List<String> functionNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> e : FUNCTIONS.entrySet()) {
            if (load(e.getValue()) != null) names.add(e.getKey());
        }
        return Collections.unmodifiableList(names);
    }

    /** Registers every native function on bridgeHelper, for pages of activity. */
    public static void init(Activity activity, BridgeHelper bridgeHelper) {
        if (bridgeHelper == null) return;
        NativeFuncHelper.activity = activity;
        if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(LifecycleOwner owner) {
                NativeFuncHelper.activity = activity;
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                if (NativeFuncHelper.activity == activity) NativeFuncHelper.activity = null;
            }
        });
        Map<String, AbstractJsBridge> kept = activity == null ? null : madeByPage.get(activity);
        if (kept == null) {
            kept = new HashMap<>();
            if (activity != null) madeByPage.put(activity, kept);
        }
        final Map<String, AbstractJsBridge> made = kept;
        for (AbstractJsBridge f : made.values()) f.setBridgeHelper(bridgeHelper);
        for (Map.Entry<String, String> e : FUNCTIONS.entrySet()) {
            final Class<? extends AbstractJsBridge> cls = load(e.getValue());
            if (cls == null) continue;
            final String name = e.getKey();
            bridgeHelper.registerHandler(name, (data, callback) -> {
                AbstractJsBridge function = made.get(name);
                if (function == null) {
                    function = make(cls, name, activity);
                    if (function == null) return;
                    function.setBridgeHelper(bridgeHelper);
                    made.put(name, function);
                    synchronized (live) {
                        live.add(function);
                    }
                    if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().addObserver(function);
                }
                function.handleJsBridge(data, callback);
            });
        }
    }

    /** A function object for the page of activity: it has its activity while it is constructed. */
    private static AbstractJsBridge make(Class<? extends AbstractJsBridge> cls, String name, Activity activity) {
        Activity front = NativeFuncHelper.activity;
        NativeFuncHelper.activity = activity;
        try {
            java.lang.reflect.Constructor<? extends AbstractJsBridge> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException ex) {
            LogProxy.instance().e(TAG, name + ": " + ex);
            return null;
        } finally {
            NativeFuncHelper.activity = front;
        }
    }

    /** The page is going away: every function made for it is told, and forgotten. */
    public static void release() {
        List<AbstractJsBridge> all = new ArrayList<>();
        boolean othersLive;
        synchronized (live) {
            for (AbstractJsBridge f : live) if (!staysLive(f.getActivity())) all.add(f);
            if (all.isEmpty()) all.addAll(live); // no page is going away: all go, as before
            live.removeAll(all);
            for (AbstractJsBridge f : all) madeByPage.remove(f.getActivity());
            othersLive = !live.isEmpty();
        }
        for (AbstractJsBridge f : all) {
            if (!(f.getActivity() instanceof LifecycleOwner)) continue;
            LifecycleOwner owner = (LifecycleOwner) f.getActivity();
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) continue; // told already
            owner.getLifecycle().removeObserver(f);
            f.onDestroy(owner);
        }
        if (!othersLive) jsFuncCallbackMap.clear();
    }

    /** Whether page is a page that is neither finishing nor destroyed. */
    private static boolean staysLive(Object page) {
        return page instanceof Activity && page instanceof LifecycleOwner && !((Activity) page).isFinishing()
                && ((LifecycleOwner) page).getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends AbstractJsBridge> load(String className) {
        try {
            Class<?> c = Class.forName(className);
            return AbstractJsBridge.class.isAssignableFrom(c) ? (Class<? extends AbstractJsBridge>) c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
