package com.torlanex.jlongg.main.service

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.json.JsonProxy
import com.jz.common.AppGlobal
import com.jz.common.compat.service.IWebViewService
import com.jz.common.keel.repo.UploadFileUtils
import com.jz.common.meerkat.event.markEventVisitPage
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.extension.navigation
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.torlanex.jlongg.R
import com.torlanex.messageimpl.helper.CreateSingleChatHelper
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import org.json.JSONObject
import java.io.File

/**
 * The web part's pages and data, as the app serves them to its web pages and the work pages: the
 * rules and introduction pages, a page's city selector, chats and find-worker entry, the phone
 * change, pictures for uploads and the camera's files.
 */
class WebViewService : IWebViewService {

    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    /** The worker card's publishing rules. */
    override fun openRuleWebView() = CommonH5NavigationUtil.jumpToWebView(CommonH5NavigationUtil.H5_HOST + "protocol/worker-card/rule")

    /** What the worker card's labels are for. */
    override fun openIntroductionWebView() = CommonH5NavigationUtil.jumpToWebView(CommonH5NavigationUtil.H5_HOST + "protocol/worker-card/introduction")

    override fun openEnterpriseEquity(path: String) = CommonH5NavigationUtil.jumpToWebView(CommonH5NavigationUtil.H5_HOST + path.trimStart('/'))

    /** The day's recommendations were opened: the visit is reported. */
    override fun handleTodayRecommend() = markEventVisitPage(TODAY_RECOMMEND_PAGE)

    /** The page's answer to an earlier call of its own: the code and message in the app's envelope. */
    override fun getCallbackData(activity: Activity, code: Int, message: String): String? =
        JsonProxy.instance().toJson(mapOf("code" to code, "message" to message))

    override fun openCitySelector(activity: Activity?, selectedCodes: List<String>?, callback: (ActivityResult) -> Unit) =
        CitySelectorHelper.openPageFromFindWorker(activity, selectedCodes, callback)

    /** Runs on the caller's thread (a worker thread of the upload). */
    override fun compressImageForCA(images: List<String>?, isCA: Boolean): List<File?>? {
        if (images.isNullOrEmpty()) return emptyList()
        return UploadFileUtils.compressImages(context ?: AppGlobal.getInstance().application, images).blockingFirst()
    }

    /** The phone change page; [callback] hears whether the number was changed. */
    override fun updatePhoneNumber(activity: FragmentActivity, callback: (Boolean) -> Unit) {
        ARouter.getInstance().build(PATH_UPDATE_PHONE).navigation(activity) { result ->
            callback(result.resultCode == UPDATE_TEL_SUCCESS)
        }
    }

    /** The main page's tab bar, which the app's own web pages (mine, find) show or hide. */
    override fun getFooterControllerViewId(): Int = R.id.main_tab_bar

    /** The page's createChat: the single chat with user `uid` (about recruitment `pid`, in `scene`). */
    override fun getNewMsgActivityParams(json: String?) {
        val data = try {
            JSONObject(json ?: return)
        } catch (e: Exception) {
            return
        }
        val uid = data.optLong("uid").takeIf { it > 0 } ?: return
        CreateSingleChatHelper.checkLocalGroupInfo(uid, data.optLong("pid"), data.optString("scene"), data.optInt("is_pay"), textStr = "")
    }

    /** The page's find-worker entry: with a recruitment of one's own the find-worker tab, else publishing one. */
    override fun sendFindWorker(json: String, haveWork: Boolean) {
        if (haveWork) CommonARouterNavigationUtils.openAppMainPageToFindWorker()
        else WorkARouteNavigationUtil.navigationPublishRecruitmentActivity()
    }

    override val cameraTempFile: File?
        get() {
            val dir = (context ?: AppGlobal.getInstance().application).cacheDir ?: return null
            return File(dir, "h5_camera_${System.currentTimeMillis()}.jpg")
        }

    private companion object {
        const val TODAY_RECOMMEND_PAGE = "jgjview/recommend-today"
        const val PATH_UPDATE_PHONE = "/update/phone"
        /** The phone change page's result when the number was changed. */
        const val UPDATE_TEL_SUCCESS = 104
    }
}
