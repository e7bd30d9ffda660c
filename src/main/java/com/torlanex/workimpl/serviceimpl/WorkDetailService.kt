package com.torlanex.workimpl.serviceimpl

import android.content.Context
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.ActivityStackManager
import com.jz.common.bean.MiniProgramBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.CustomerServiceUtil
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.jlongg.main.service.FindWorkerService
import com.torlanex.messageimpl.helper.CreateSingleChatHelper
import com.torlanex.workimpl.bean.dto.req.JobDetailReq
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.WorkerRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The work part's detail actions for the other parts: a recruitment's or worker's detail from the
 * backend, the single chat with its publisher or the worker (opened through the message part,
 * about the recruitment), a mini program, sharing, the customer service and the mass message page.
 */
class WorkDetailService : IWorkDetailService {

    override fun init(context: Context?) {}

    @Suppress("UNCHECKED_CAST")
    override fun getWorkDetail(pid: Long): Observable<RespRoot<Any?>>? =
        ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java).getRecruitmentDetail(JobDetailReq(pid))
            .subscribeOn(Schedulers.io()) as Observable<RespRoot<Any?>>

    @Suppress("UNCHECKED_CAST")
    override fun getWorkerDetail(uid: Long, sourceJobWorkType: String?, sourceJobPid: Long?): Observable<RespRoot<Any?>>? =
        WorkerRepository().getWorkerDetail(uid.toString()).subscribeOn(Schedulers.io()) as Observable<RespRoot<Any?>>

    /**
     * [json]: a recruitment's detail (WorkDetailRepo); the chat opens with its ready-made question, if one was picked.
     * A contacted or paid chat is a paid one (is_pay); a paid one opens as new.
     */
    override fun sendToNewMsg(json: String?, contacted: Boolean, paid: Boolean) {
        val repo = fromJson(json, WorkDetailRepo::class.java) ?: return
        val uid = (repo.publish_user?.uid ?: repo.project?.uid)?.toLongOrNull()?.takeIf { it > 0 } ?: return
        CreateSingleChatHelper.checkLocalGroupInfo(uid, repo.project?.pid ?: 0, SCENE_JOBS, if (contacted || paid) 1 else 0,
            if (paid) 1 else 0, repo.clickInquireText.orEmpty(), "")
    }

    override fun sendWorkerDetailChat(data: Any?, contacted: Boolean, paid: Boolean, autoGreetingPid: Long) {
        val worker = data as? WorkerDetailBean ?: fromJson(data as? String, WorkerDetailBean::class.java) ?: return
        val uid = worker.uid?.takeIf { it > 0 } ?: return
        CreateSingleChatHelper.checkLocalGroupInfo(uid, autoGreetingPid, SCENE_WORKERS, if (contacted || paid) 1 else 0, if (paid) 1 else 0, textStr = "")
    }

    /** [json]: a worker of a list (its `uid`). */
    override fun startWorkerChat(json: String?) {
        val uid = jsonObject(json)?.optLong("uid")?.takeIf { it > 0 } ?: return
        CreateSingleChatHelper.checkLocalGroupInfo(uid, 0, SCENE_WORKERS, 0, textStr = "")
    }

    /** [json]: a MiniProgramBean. */
    override fun startMiniProgram(json: String?) {
        fromJson(json, MiniProgramBean::class.java)?.let { BannerJumpServiceUtil.openMiniProgram(it) }
    }

    /** [json]: the recruitment's project. */
    override fun shareWork(json: String?) {
        val pid = FindWorkerService.pidOf(json) ?: return
        FindWorkerService.shareRecruitment(ActivityStackManager.getTopActivity() ?: return, pid)
    }

    override fun startService(page: String, pid: String) = CustomerServiceUtil.startCustomerService(CustomerServiceUtil.getCustomerServiceParams(page))

    override fun goToChatGroupMassBombPage(pid: Int) = CommonH5NavigationUtil.jumpToGroupBombPage(pid)

    private fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        json?.takeIf { it.isNotBlank() }?.let { JsonProxy.instance().fromJson(it, type) }
    } catch (e: Exception) {
        null
    }

    private fun jsonObject(json: String?): JSONObject? = try {
        json?.let { JSONObject(it) }
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val SCENE_JOBS = "jobs"
        const val SCENE_WORKERS = "workers"
    }
}
