package com.jz.common.compat.service

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.jz.common.compat.bean.IUserInfo
import com.jz.common.compat.bean.IUserInfoExtra
import com.jz.common.compat.bean.IUserVerifyInfo
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import java.io.File

/*
 * The services one part offers the others. Each is looked up with ServiceHelper (or ARouter) by
 * its interface; the part that implements it registers the implementation at the program's start.
 * A caller that finds no implementation skips the work.
 */

/** The signed-in user as the user part knows it. */
interface IUserService : IProvider, IUserIdentity {
    fun getUserInfo(): IUserInfo?
    fun getUserInfoExtra(): IUserInfoExtra?
    fun getUserVerifyInfo(): IUserVerifyInfo?
    fun getVerified(): Int
    fun getWorkStatus(): Int
    fun hasBusinessCard(): Boolean
    fun getCompanyStatus(): Int
    fun isNewUser(): Boolean

    /** (feed red dot on, first tab count, second tab count) of the interactions page. */
    fun getInteractiveChildDot(): Observable<Triple<Boolean, Int, Int>>

    /** Free contacts left today, by kind. */
    fun queryFreeContact(): Observable<Map<String, Int>?>

    /** The bean balance read from the backend now, or null when it cannot be read. */
    suspend fun queryRealtimeKaigongBeanAmount(): Int?
}

/** Opens the login page or the login dialog. */
interface LoginNavigationService : IProvider {
    fun startLoginActivity()
    fun showLoginDialog(resultCallback: ((Boolean) -> Unit)?)
}

/** What happens after a login answer. */
interface ILoginService : IProvider {
    /** Saves the login answer (as JSON) wherever the user's data is kept. */
    fun syncData(json: String?)
    fun finishWelcomePage(activity: Activity?)
}

interface ILogoutService : IProvider {
    fun logout()
}

/** Invite codes carried in by a link. */
interface IMobLinkSceneService : IProvider {
    fun initClipInviteCode(): Boolean
    fun getInviteCode(): String?
}

/** Settings of the user's A/B groups. */
interface IUserConfiguration : IProvider {
    fun readRoleGuideAbtest(): String?
    fun readResumePurchaseGuideClassify(): String?
}

/** App-wide actions that pages of other parts start. */
interface IAppFuncCompatService : IProvider {
    /** Opens what a banner points at (page, web page or mini program). */
    fun actionStartBannerJump(activity: Activity?, bean: Any?)
    fun actionStartPublishWorker(activity: Activity?, type: Int, from: Int)
    fun startRealNameAuth(activity: Activity?)
    fun handleShare(activity: Activity?)
    fun startCustomerService(page: String?)
    fun handleSchemeByApp(activity: Activity?, uri: android.net.Uri?)
    fun handleWebView(activity: Activity?, url: String?)
    fun cvPublished(published: Boolean)
    fun realNameAuth(verified: Int?)
}

interface IChatMessageNavigationService : IProvider {
    fun navigationToReportPage(uid: String, roleType: Int, pid: String, contacted: Int, activity: Activity)
}

interface ICitySelectorService : IProvider {
    fun openCitySelectorPage(activity: Activity, selectedCodes: List<String>?, callback: (ActivityResult) -> Unit)
}

interface IConversationService : IProvider {
    fun updateLocalMessageStatus(userId: String, signUpId: Any?, status: Any?)
}

interface IGuidePerfectResume : IProvider {
    fun guideSkip(context: Context?, guideInfo: Any?)
}

interface IMineHomeDialogShowUtilsService : IProvider {
    fun setStartShowDialog(start: Boolean)
}

/** Whether a forced real-name check stops the worker from going on. */
interface IWorkerForceAuthCheckService : IProvider {
    /** Calls [result] with true when real-name authentication is required before going on. */
    fun checkForceAuthCanDoNext(result: (Boolean) -> Unit)
}

/** Pages and data of the web part. */
interface IWebViewService : IProvider {
    fun openRuleWebView()
    fun openIntroductionWebView()
    fun openEnterpriseEquity(path: String)
    fun handleTodayRecommend()
    fun getCallbackData(activity: Activity, code: Int, message: String): String?
    fun openCitySelector(activity: Activity?, selectedCodes: List<String>?, callback: (ActivityResult) -> Unit)
    fun compressImageForCA(images: List<String>?, isCA: Boolean): List<File?>?
    fun updatePhoneNumber(activity: FragmentActivity, callback: (Boolean) -> Unit)

    /** The id of the web page's footer view that pages may show or hide. */
    fun getFooterControllerViewId(): Int

    /** Opens the chat a web page asks for (the page's `createChat` message). */
    fun getNewMsgActivityParams(json: String?)

    /** Tells the page's find-worker entry whether the user has a recruitment of their own. */
    fun sendFindWorker(json: String, haveWork: Boolean)

    /** A new file for a photo the camera takes for a web page. */
    val cameraTempFile: java.io.File?
}

/** Job and worker detail actions of the work part. */
interface IWorkDetailService : IProvider {
    fun getWorkDetail(pid: Long): Observable<RespRoot<Any?>>?
    fun getWorkerDetail(uid: Long, sourceJobWorkType: String?, sourceJobPid: Long?): Observable<RespRoot<Any?>>?
    fun sendToNewMsg(json: String?, contacted: Boolean, paid: Boolean = false)
    fun sendWorkerDetailChat(data: Any?, contacted: Boolean, paid: Boolean, autoGreetingPid: Long)
    fun startWorkerChat(json: String?)
    fun startMiniProgram(json: String?)
    fun shareWork(json: String?)
    fun startService(page: String, pid: String)
    fun goToChatGroupMassBombPage(pid: Int)
}
