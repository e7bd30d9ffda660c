/*
 * Backs the message screen: each public method starts one repository request or local lookup and
 * reports the outcome through its own LiveData, which the screen observes. The publish-guide
 * prompt draws on two sources. The server says whether the user qualifies (getUserGuidePublish)
 * and records that the guide was done (setUserGuidePublish), while a JSON UserGuidePublishTimeBean
 * stored under KEY_CHAT_USER_GUIDE_PUBLISH tracks today's prompts. showUserGuidePublishDialogTime
 * reads that record to decide whether to show the dialog, and setUserGuidePublishTime updates it
 * after a showing. The other methods load followed group ids from the local database, refresh the
 * job-preview message group and fetch approved recruitment posts.
 */
package com.torlanex.jlongg.main.msg

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.jlongg.db.datacenter.dataoperations.DBFactory
import com.torlanex.jlongg.main.bean.UserGuidePublishTimeBean
import com.torlanex.jlongg.main.util.MessageFilterUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 消息界面ViewModel
 */
class ChatMessageViewmodel(application: Application) : EasyAndroidViewModelKt(application) {


    companion object {
        /**
         * DataStoreProxy key for the JSON form of the UserGuidePublishTimeBean that records when
         * and how often the guide dialog was counted today.
         */
        const val KEY_CHAT_USER_GUIDE_PUBLISH = "key_chat_user_guide_publish"
    }

    /**
     * Only ever set to true; a failed or negative check posts nothing.
     */
    private val _showGuidePublishLive = MutableLiveData<Boolean>()
    val showGuidePublishLive: LiveData<Boolean> get() = _showGuidePublishLive

    private val _setGuidePublishResultLive = MutableLiveData<Boolean>()
    val setGuidePublishResultLive: LiveData<Boolean> get() = _setGuidePublishResultLive


    private val _showToastContent = MutableLiveData<String>()
    val showToastContent: LiveData<String> get() = _showToastContent

    private val _chatFollowUserIds = MutableLiveData<ArrayList<String>>()
    val chatFollowUserIds: LiveData<ArrayList<String>> get() = _chatFollowUserIds

    private val _chatRefreshData = MutableLiveData<Boolean>()
    val chatRefreshData: LiveData<Boolean> get() = _chatRefreshData


    private val _myRecruitItemBeanList = MutableLiveData<List<MyRecruitItemBean>?>()
    val mRecruitItemBeanList: LiveData<List<MyRecruitItemBean>?> get() = _myRecruitItemBeanList


    /**
     * 是否符合引导发布的条件
     */
    fun getUserGuidePublish() {
        // The prompt is signalled only when the request succeeds, data is present and status is
        // true.
        CommonRepository.getUserGuidePublish().loading(this)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { root ->
                if (root.success() && root.data != null) {
                    if (root.data?.status == true) {
                        _showGuidePublishLive.postValue(true)

                    }
                }
            }.add()

    }


    /***
     * 设置用户已引导了条件
     */
    fun setUserGuidePublish() {
        CommonRepository.setUserGuidePublish().loading(this)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { root ->
                if (root.success()) {
                    _setGuidePublishResultLive.postValue(true)
                } else {
                    // On failure, the server's msg is passed on as toast text instead of a result.
                    _showToastContent.postValue(root.msg)
                }
            }.add()
    }


    /**
     * 设置是否显示引导发布工种弹窗
     */
    fun setUserGuidePublishTime() {
        // Traced: no stored value, or a record from an earlier day, gives a new record with count
        // 1. A record from today with count 0 or 1 goes up by one, and one at count 2 is written
        // back unchanged, so the count stops at 2.
        var responseModel: UserGuidePublishTimeBean? = null
        val showGuide =
            DataStoreProxy.instance().getValue(KEY_CHAT_USER_GUIDE_PUBLISH, "")
        if (!TextUtils.isEmpty(showGuide)) {
            responseModel =
                JsonProxy.instance().fromJson(showGuide, UserGuidePublishTimeBean::class.java)
            if (responseModel != null && !DateUtils.isToady(responseModel.showGuideTime)) {
                responseModel = null
            } else if (responseModel != null
                && DateUtils.isToady(responseModel.showGuideTime)
                && responseModel.showGuideCount < 2
            ) {
                // Only the count changes. showGuideTime keeps the time the day's record was
                // created, so the five-minute gap in showUserGuidePublishDialogTime is measured
                // from that first time.
                responseModel.showGuideCount += 1

            }
        }
        // A fresh record with the current time and count 1 is made only when nothing was stored,
        // the stored JSON did not parse, or the stored record is from an earlier day. Otherwise the
        // parsed record is written back.
        if (responseModel == null) {
            responseModel = UserGuidePublishTimeBean(System.currentTimeMillis(), 1)
        }
        DataStoreProxy.instance().putValue(
            KEY_CHAT_USER_GUIDE_PUBLISH,
            JsonProxy.instance().toJson(responseModel)
        )

    }

    /**
     * 显示显示引导工种弹窗
     */
    fun showUserGuidePublishDialogTime(): Boolean {
        // Returns true when nothing is stored, parsing yields null, or the record is from another
        // day. Example: a record made at 10:00 with count 1 gives false at 10:03 (180000 ms is
        // within 300000 ms) and true at 10:06. With count 2, it gives false for the rest of that
        // day.
        var responseModel: UserGuidePublishTimeBean? = null
        val showGuide =
            DataStoreProxy.instance().getValue(KEY_CHAT_USER_GUIDE_PUBLISH, "")
        if (!TextUtils.isEmpty(showGuide)) {
            responseModel =
                JsonProxy.instance().fromJson(showGuide, UserGuidePublishTimeBean::class.java)
            if (responseModel != null
                && DateUtils.isToady(responseModel.showGuideTime)//当天
                && (responseModel.showGuideCount >= 2 || System.currentTimeMillis() - responseModel.showGuideTime <= 300000L)//一天2次 司或者 时间间隔没有超过5分钟 不显示弹窗
            ) {
                return false
            }
        }
        return true
    }


    fun updateUserFollowChat() {
        // The query runs on the io scheduler and the subscriber runs there too, so postValue hands
        // the ids to the main thread. A query with no rows posts an empty list.
        Observable.fromCallable {
            DBFactory.getGroupDiscussionDbHelper().queryTraceRecruiterUserData()
        }.subscribeOn(Schedulers.io())
            .subscribe { list ->
                val chatList = arrayListOf<String>()
                list.forEach {
                    chatList.add(it.group_id)
                }
                _chatFollowUserIds.postValue(chatList)
            }.add()
    }


    /***
     * 我的职位预览
     */
    fun getMyJTobViewPreview() {
        // A reply with data builds the job-preview group, and a 404 removes the preview entry.
        // Every reply that reaches this callback then asks the screen to refresh.
        CommonRepository.getMyJTobViewPreview()
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { root ->
                if (root.success() && root.data != null) {
                    MessageFilterUtils.createMyJobPreviewMessageGroupInfo(root.data!!)
                }
                //职位预览失败，把职位预览假数据移除
                if (root.code == 404) {
                    MessageFilterUtils.removeMyJobPreviewMessageGroupInfo()
                }
                _chatRefreshData.postValue(true)

            }.add()
    }


    /**
     * 获取审核通过的招聘信息
     */
    fun getPublishInfoPassed() {
        // The request map is built inside fromCallable, so it is created only on subscription. It
        // asks for the first page of up to 50 items with status "1".
        Observable.fromCallable {
            mutableMapOf<String, Any>(
                "job_type" to 0,
                "nextState" to "",
                "pagesize" to 50,
                "pg" to 1,
                "status" to "1"
            )
        }
            .flatMap { CommonRepository.getMyRecruit(it) }
            .loading(this).exceptionSystemOrBusiness().subscribeIo().observeMain()
            .subscribe({ root ->
                if (root.success() && root.data?.project_list != null && root.data!!.project_list!!.isNotEmpty()) {
                    // A successful, non-empty list is posted as is. Failures, empty lists and
                    // errors all post null, so observers read null as "no approved posts".
                    _myRecruitItemBeanList.postValue(root.data!!.project_list)
                } else {
                    _myRecruitItemBeanList.postValue(null)

                }
            }, {
                _myRecruitItemBeanList.postValue(null)
            }).add()


    }

}
