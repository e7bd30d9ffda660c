/*
 * Creates a single chat with a user through an HTTP call, stores the returned group info in the
 * local database and can then open the chat screen. checkLocalGroupInfo queues create on a single
 * background thread with navigation turned on. create builds the request parameters and inserts
 * the group row inside flatMap, then switches to the main thread. On the main thread it posts the
 * conversation on the data bus and, when asked, calls jumpToChat. Errors are only logged, so
 * callers get no signal of failure.
 */
package com.torlanex.messageimpl.helper

import com.google.gson.Gson
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.manage.MessageDataBusManager
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.jz.basic.log.LogProxy
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.logE

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object CreateSingleChatHelper {

    private const val TAG = "CreateSingleChatHelper"

    /**
     * A single thread means queued creations run one at a time, in the order they were submitted.
     */
    private val mMsgGroupThreadExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    private val mHttpMessageRepository = HttpMessageRepository()

    /**
     * 在线程池中联网创建单聊,并跳转到聊天页
     */
    fun checkLocalGroupInfo(uid :Long , pid : Long = 0 , scene : String , isPay : Int , paid : Int = 0,autoSendText: String = "",textStr: String) {
        //添加到并发的任务中去执行
        mMsgGroupThreadExecutor.execute {
             // uid is narrowed to Int here, and navigation is always requested on this path.
             create(uid = uid.toInt(),pid = pid , scene = scene , isPay = isPay , jumpToChat = true , autoSendText = autoSendText , paid = paid)
        }
    }

    /**
     * 创建单聊,并且更新本地群组列表表
     * @param jumpToChat boolean :是否需要跳转到聊天页
     */
    fun create(uid: Int, pid: Long, scene: String = "", isPay: Int = 1, jumpToChat: Boolean = false, autoSendText: String,paid :Int= 0 ) {
        // Keys keep their insertion order: uid and role first, then the optional keys. For
        // example, isPay=0, pid=0 and scene="" send only uid and role.
        val apiParams = LinkedHashMap<String, Any>()
        apiParams.put("uid", uid)
        apiParams.put("role", UserManager.getUserRole())

        if (isPay > 0) {
            apiParams.put("is_pay", isPay)
        }
        if (pid != 0L) {
            apiParams.put("pid", pid)
        }
        if (scene.isNotEmpty()) {
            apiParams.put("scene", scene)
        }

        // If the repository returns null, the safe-call chain stops, no request is subscribed and
        // nothing else happens.
        mHttpMessageRepository.createSingleChat(apiParams)
            ?.flatMap {
                var isNew: Int? = null
                // A missing data or groupInfo object gives 0, which skips the database insert.
                val groupId = it.data?.groupInfo?.groupId ?: 0L
                val jgjGroupInfoPo = JgjGroupInfoPo.createFromDto(it.data)
                if (groupId > 0) {
                    jgjGroupInfoPo.beUid = uid.toLong()
                    // A database failure is logged and swallowed, so the bus post and navigation
                    // still go ahead.
                    try {
                        jgjGroupInfoPo.pid = pid
                        jgjGroupInfoPo.scene = scene
                        jgjGroupInfoPo.pay = isPay
                        DBMsgConversationRepository.getInstance().insertGroupInfo(listOf(jgjGroupInfoPo))
                    } catch (e: Exception) {
                        LogProxy.instance().i(TAG, "createSingleChat:入库异常：${e.message}")
                    }
                }
                isNew = it.data.isNew
                logE("------createSingle----AAA----" + isNew)
                // A null or 0 isNew becomes 1 when paid is 1. For example, isNew=0 with paid=1
                // gives 1, while isNew=0 with paid=0 stays 0.
                if ((isNew ?: 0) == 0 ){
                    if (paid == 1){
                        isNew = paid
                    }
                }
                logE("------createSingle----BBB-" + paid + "---" + isNew)
                val groupInfoPair = jgjGroupInfoPo to isNew
                Observable.just(groupInfoPair)
            }?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                val groupInfoPo = it.first
                val isNew = it.second
                // groupId is checked again on the stored object, and 0 means no bus post and no
                // navigation.
                val groupId = groupInfoPo.groupId ?: 0L
                if (groupId > 0) {
                    val groupInfoBean = GroupInfoBean.createFromPo(groupInfoPo)
                    //数据总线添加数据
                    val groupInfoBeanList: MutableList<GroupInfoBean> = ArrayList<GroupInfoBean>(1)
                    groupInfoBeanList.add(groupInfoBean)
                    MessageDataBusManager.postAddNewConversationsDataBus(groupInfoBeanList)

                    if (jumpToChat) {
                        logE("---groupInfo---net---" + Gson().toJson(groupInfoBean))
                        val extendInfo = groupInfoBean.extendInfo
                        // The pay flag used for navigation comes from the server's extendInfo, not
                        // the caller's isPay, and defaults to 0 when it is absent.
                        val finisPay = extendInfo?.isPay() ?: 0
                        jumpToChat(groupInfoPo, pid, scene, finisPay, isNew ?: 0,autoSendText)
                    }
                }
            }, {
                LogProxy.instance().i(TAG, "createSingleChat接口调用异常:${it.message}")
            })
    }

    fun jumpToChat(groupInfoPo: JgjGroupInfoPo, pid: Long, scene: String, isPay: Int, isNew: Int,autoSendText: String) {
        // Overwrites these fields on the passed object itself, so the caller's instance changes
        // too.
        groupInfoPo.pid = pid
        groupInfoPo.scene = scene
        groupInfoPo.pay = isPay
        val bean = GroupInfoBean.createFromPo(groupInfoPo)
        bean.setNew(isNew)
        var gPid = 0L
        // The greeting pid is forwarded only for scene "workers": scene "workers" with pid 42
        // passes 42, and any other scene passes 0.
        if (scene == "workers") {
            gPid = pid
        }
        MessageActivity.navigationMessageActivity(bean, autoMessageText = autoSendText, autoGreetingPid = gPid)
    }
}
