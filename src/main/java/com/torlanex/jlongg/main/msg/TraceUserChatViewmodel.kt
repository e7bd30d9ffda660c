/*
 * Loads follow-chat data and exposes it as LiveData for a chat screen. getFollowChatWorker and
 * getUserFollowChatText fetch from CommonRepository and convert the untyped response data by
 * serialising it to JSON and parsing it into a bean. sensitiveWordCheck asks the work API whether
 * the text contains sensitive words and posts the answer to mWordsCheck, and sendMessage hands
 * text to SendMessageRepository. Each subscription is passed to add(), and failed or empty
 * responses post nothing, so observers keep their last value.
 */
package com.torlanex.jlongg.main.msg

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.jlongg.main.bean.UserFollowChatTextBean
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

class TraceUserChatViewmodel constructor(application: Application) : EasyAndroidViewModelKt(application) {

  private val _followUserWorker = MutableLiveData<List<WorkerEntity>>()
  val followUserWorker: LiveData<List<WorkerEntity>> get() = _followUserWorker
  private val _followUserChatText = MutableLiveData<List<String>>()
  val followUserChatText: LiveData<List<String>> get() = _followUserChatText
  /**
   * Writable from outside, and in this class it is only posted by sensitiveWordCheck.
   */
  val mWordsCheck = MutableLiveData<Boolean>()

  /**
   * The uids are sent as one list under the "uids" key.
   */
  fun getFollowChatWorker(workerUid: List<Long>) {
    CommonRepository.getFollowChatWorker(mutableMapOf<String, Any>().apply {
      put("uids", workerUid)
    }).loading(this).observeOn(AndroidSchedulers.mainThread()).subscribe {
      if(it.success() && null != it.data) {
        // The JSON round-trip turns the untyped data into a WorkerListEntityResult.
        val resultBean = JsonProxy.instance().fromJson(JsonProxy.instance().toJson(it.data), WorkerListEntityResult::class.java)
        if(null != resultBean && null != resultBean.list) {
          if(!resultBean.list.isNullOrEmpty()) {
            // Every returned worker is marked with traceCheck = 1 before posting, and an empty
            // list posts nothing.
            resultBean.list?.forEach { item ->
              item.traceCheck = 1
            }
            _followUserWorker.postValue(resultBean.list)
          }
        }
      }
    }.add()
  }

  fun getUserFollowChatText() {
    CommonRepository.getUserFollowChatText().loading(this).observeOn(AndroidSchedulers.mainThread()).subscribe {
      if(it.success() && null != it.data) {
        val resultBean = JsonProxy.instance().fromJson(JsonProxy.instance().toJson(it.data), UserFollowChatTextBean::class.java)
        // The content is posted only when parsing yields a bean.
        resultBean?.run {
          _followUserChatText.postValue(resultBean.content)
        }
      }
    }.add()
  }

  /**
   * Checks the text for sensitive words and posts the result to [mWordsCheck].
   */
  fun sensitiveWordCheck(words: String) {
    // The scene is always "mass_bomb", so every check runs under that one scene.
    ApiManager.getAnnotationApiService(MApiOfWork::class.java).sensitiveWordCheck(
      mutableMapOf(
        "words" to words,
        "scene" to "mass_bomb")
    ).exceptionSystemOrBusiness()
      .toastException(this)
      .loading(this)
      .subscribeIo()
      .subscribe {
        // The data is parsed from its toString form. A missing "has_sensitive_words" key or a
        // parse error posts nothing, so mWordsCheck keeps its previous value.
        if(it.success() && it.data != null) {
          try {
            val jsonObject = JSONObject(it.data.toString())
            if(jsonObject.has("has_sensitive_words")) {
              mWordsCheck.postValue(jsonObject.getBoolean("has_sensitive_words"))
            }
          } catch (err: Exception) {}
        }
      }.add()
  }

  /**
   * groupInfo is passed through unchanged even when null, and no send result is reported back.
   */
  fun sendMessage(content: String, groupInfo: GroupInfoBean?) {
    val messageData = MessageDataInfo(content)
    SendMessageRepository.getInstance().sendTextMessage(messageData, groupInfo)
  }
}
