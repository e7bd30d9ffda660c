package com.torlanex.jlongg.main.application;

import com.daltato.net.NetConfig;
import com.jz.common.BaseCommonApplication;
import com.jz.common.mamanger.UserManager;

/**
 * The app's Application: the start of the process. Every part that needs starting once per process
 * is started here.
 */
public class UclientApplication extends BaseCommonApplication {
    /** Worker role, as the backend numbers roles. */
    public static final int ROLE_WORKER = 1;
    /** Foreman (recruiter) role. */
    public static final int ROLE_FOREMAN = 2;

    public static UclientApplication instance;

    public static UclientApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // base framework: service registry, crash handler
        com.daltato.utils.system.asm.AndroidSystemUtil.init(this);
        com.jz.basic.datastore.DataStoreProxy.init(this);
        com.jz.basic.BasicRuntime.init(this);
        // xUtils 3 (the older calls' request params) needs its application
        org.xutils.x.Ext.init(this);
        com.jz.scaffold.keel.service.ServiceHelper.init(this);
        // the service implementations, by name, found by ServiceHelper and ARouter's navigation(Class)
        // alike: one whose part is not in the program yet is looked up as null
        for (String[] service : new String[][]{
                {"com.jz.common.compat.service.LoginNavigationService", "com.torlanex.userimpl.ui.login.StartLoginService"},
                {"com.jz.worki.iservice.IUserInfoRepositoryService", "com.torlanex.userimpl.serviceimpl.UserInfoRepositoryService"},
                {"com.jz.common.compat.service.ILoginService", "com.torlanex.userimpl.serviceimpl.LoginServiceImpl"},
                {"com.jz.common.interfaci.token.ITokenManager", "com.torlanex.userimpl.serviceimpl.TokenManagerImpl"},
                {"com.jz.common.compat.service.IUserService", "compat.service.UserServiceImpl"},
                {"com.torlanex.messagei.i.IMessageInWorkService", "com.torlanex.workimpl.serviceimpl.MessageInWorkService"},
                {"com.torlanex.workimpl.database.dao.DaoOfWorkProvider", "database.daoprovider.DaoOfWorkProviderImpl"},
                {"com.jz.common.database.DaoOfCommonProvider", "database.daoprovider.DaoOfCommonProviderImpl"},
                {"com.jz.worki.iservice.IWorkTypeCompatService", "compat.service.WorkTypeCompatServiceImpl"},
                {"com.jz.worki.iservice.IWorkInAppService", "serviceimpl.WorkInAppService"},
                {"com.jz.common.compat.service.IMobLinkSceneService", "serviceimpl.MobLinkSceneService"},
                {"com.jz.worki.iservice.IWorkTypeRepositoryService", "com.torlanex.workimpl.serviceimpl.WorkTypeRepositoryServiceImpl"},
                {"com.jz.worki.iservice.IWorkTypeService", "com.torlanex.workimpl.serviceimpl.WorkTypeServiceImpl"},
                {"com.jz.common.compat.service.ILogoutService", "com.torlanex.userimpl.serviceimpl.LogoutServiceImpl"},
                {"com.jz.common.compat.service.IUserConfiguration", "com.torlanex.userimpl.serviceimpl.UserConfigurationService"},
                {"com.jz.common.compat.service.IMineHomeDialogShowUtilsService", "com.torlanex.userimpl.serviceimpl.MineHomeDialogShowUtilsService"},
                {"com.torlanex.userimpl.service.IUserWebViewService", "com.torlanex.jlongg.main.service.UserWebViewService"},
                {"com.jz.common.compat.service.IWebViewService", "com.torlanex.jlongg.main.service.WebViewService"},
                {"com.jz.common.compat.service.IGuidePerfectResume", "com.torlanex.jlongg.main.service.GuidePerfectResumeService"},
                {"com.jz.worki.iservice.IFindWorkerService", "com.torlanex.jlongg.main.service.FindWorkerService"},
                {"com.jz.common.compat.service.ICitySelectorService", "com.torlanex.workimpl.serviceimpl.CitySelectorService"},
                {"com.jz.worki.iservice.IRecruitmentCardService", "com.torlanex.workimpl.serviceimpl.RecruitmentCardService"},
                {"com.jz.worki.iservice.IWorkComponentService", "com.torlanex.workimpl.serviceimpl.WorkComponentService"},
                {"com.jz.worki.iservice.IRecruitmentService", "com.torlanex.workimpl.serviceimpl.RecruitmentService"},
                {"com.jz.worki.i.IWorkRecommendService", "com.torlanex.workimpl.serviceimpl.WorkRecommendService"},
                {"com.jz.common.compat.service.IWorkerForceAuthCheckService", "com.torlanex.workimpl.serviceimpl.WorkerForceAuthCheckService"},
                {"com.jz.common.compat.service.IWorkDetailService", "com.torlanex.workimpl.serviceimpl.WorkDetailService"},
                {"com.torlanex.workimpl.ui.findworkcard.IPublishFindWorkResultService", "com.torlanex.workimpl.serviceimpl.PublishFindWorkResultService"},
                {"com.torlanex.workimpl.ui.findworkcard.IWorkTypeDialogService", "com.torlanex.workimpl.serviceimpl.WorkTypeDialogService"},
                {"com.jz.common.compat.service.IChatMessageNavigationService", "com.torlanex.messageimpl.serviceimpl.ChatMessageNavigationService"},
                {"com.jz.common.compat.service.IConversationService", "com.torlanex.messageimpl.serviceimpl.ConversationService"},
                {"com.jz.worki.i.IJobMessageService", "com.torlanex.messageimpl.serviceimpl.JobMessageService"},
                {"com.jz.bookkeepingi.iservice.IBookKeepingService", "com.jz.bookkeepingimpl.serviceimpl.BookKeepingService"}}) {
            registerService(service[0], service[1]);
        }

        // network and data: NetConfig
        String apiBaseUrl = System.getProperty("jlongg.api.base_url");
        if (apiBaseUrl != null && !apiBaseUrl.isEmpty()) NetConfig.INSTANCE.init(apiBaseUrl);
        // user part: the signed-in user's session token (ITokenManager) in every request's "token" header
        NetConfig.INSTANCE.registerGlobalDynamicHeadersOnce(filter -> com.torlanex.userimpl.serviceimpl.TokenManagerImpl.sessionHeaders());
        // the backend's system-update answer (SystemUpdateInterceptor) opens its page in the app's web page
        NetConfig.INSTANCE.setJumpToH5ByUrlFunc((url, allowReturn) -> {
            com.jz.common.webview.H5ParamsBean page = new com.jz.common.webview.H5ParamsBean(url);
            // allow_return: the back key may close the page and return to the app
            page.setBackKeyFinishPage(allowReturn);
            com.jz.common.webview.H5Helper.openH5Page(this, page);
            return kotlin.Unit.INSTANCE;
        });

        // analytics, media and SDKs: ARouter routes
        ARouterRoutes.start(this);

        // common layer: privacy compliance, then PrivacySdkManager after consent
        com.jz.scaffold.keel.service.ServiceHelper.register(
                com.jz.common.compat.service.IMarKatService.class, com.jz.common.meerkat.MarKatServiceImpl::new);

        // app shell: its actions for other parts' pages (links of the mine page's cells, banners)
        registerService(
                "com.jz.common.compat.service.IAppFuncCompatService", "com.torlanex.jlongg.main.service.AppFuncCompatService");
        // app shell: its side of the message part (the follow-up chat entry)
        registerService(
                "com.torlanex.messagei.i.IMessageInAppService", "com.torlanex.jlongg.main.service.MessageInAppService");
        // app shell: locating the phone for the other parts' pages (AMap's location client, the IP location)
        registerService(
                "com.jz.common.city.location.ICityLocationService", "com.torlanex.jlongg.main.util.CityLocationService");
        // app shell: once the user has agreed to the privacy terms (kept by VisitorModeManager), the
        // SDKs start: crash capture, analytics (BuriedPointInit), statistics, push, WeChat
        if (com.jz.common.mamanger.VisitorModeManager.isAgreementAgreed(this)) {
            PrivacyConsent.startSdks(this);
        }
    }

    /** A service implementation by class names, for ServiceHelper's and ARouter's lookups. */
    private static void registerService(String service, String impl) {
        com.jz.scaffold.keel.service.ServiceHelper.register(service, impl);
        ARouterRoutes.registerService(service, impl);
    }

    public static boolean isLogin() {
        return UserManager.isLogin();
    }

    public static String getUid() {
        return UserManager.getUserId();
    }

    public static String getTelephone() {
        return UserManager.getUserPhone();
    }

    /** 1 worker, 2 foreman. */
    public static int getRolerInt() {
        return UserManager.getUserRole(ROLE_WORKER);
    }

    public static String getRoler() {
        return String.valueOf(getRolerInt());
    }

    public static boolean isForemanRoler() {
        return getRolerInt() == ROLE_FOREMAN;
    }

    public static boolean isHasRealName() {
        return UserManager.isVerified();
    }
}
