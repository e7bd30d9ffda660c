package com.torlanex.messageimpl.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.ImageDataInfo
import com.torlanex.messageimpl.bean.LocationDataInfo
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageEmojiBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.torlanex.messageimpl.uitls.EmojiUtils
import com.torlanex.messageimpl.upload.listener.SimpleUploadTaskListener
import com.torlanex.messageimpl.upload.process.UploadTaskProcessManager
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.file.FileManagerUtils
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewModel : EasyAndroidViewModelKt() {

    companion object

    /**
     * 上传任务集合
     */
    private val mUploadTaskProcessManagers = mutableListOf<UploadTaskProcessManager>()


    /**
     * 消息接口仓库
     */
    private val mHttpMessageRepository = HttpMessageRepository()


    /**
     * 表情数据
     */
    private val _mEmojisLiveData = MutableLiveData<List<MessageEmojiBean>>()

    /**
     * 重发消息
     */
    private val _mResendMessageLiveData = MutableLiveData<MessageInfoBean>()


    /**
     * 上传图片
     */
    fun uploadMsgImage(clientMsgId: Long,imageDataInfo: ImageDataInfo,groupInfo: GroupInfoBean?){
        //只是初始化（在队列中排队）等待上传
        val uploadTaskProcessManager = UploadTaskProcessManager()
        uploadTaskProcessManager.createUploadTaskProcess("pic",clientMsgId,imageDataInfo,groupInfo)
        uploadTaskProcessManager.setOnUploadTaskListener(object : SimpleUploadTaskListener(){
            override fun onComplete(tag: Any?, file: String?, bundle: Bundle?) {
                super.onComplete(tag, file, bundle)
                // Only onComplete reports success. Cancel and exception both report failure with
                // the task's bundle.
                sendUploadFilesLiveData(true,bundle)
            }

            override fun onCancel(tag: Any?, bundle: Bundle?) {
                super.onCancel(tag, bundle)
                sendUploadFilesLiveData(false,bundle)
            }

            override fun onException(tag: Any?, errorMsg: String?, errorCode: Int, bundle: Bundle?) {
                super.onException(tag, errorMsg, errorCode, bundle)
                sendUploadFilesLiveData(false,bundle)
            }
        })
        uploadTaskProcessManager.upload()
        // Every task is kept in this list after upload has been started.
        mUploadTaskProcessManagers.add(uploadTaskProcessManager)
    }

    fun uploadMsgFile(clientMsgId: Long,voiceDataInfo: VoiceDataInfo,groupInfo: GroupInfoBean?){
        //只是初始化（在队列中排队）等待上传
        val uploadTaskProcessManager = UploadTaskProcessManager()
        uploadTaskProcessManager.createUploadTaskProcess("voice",clientMsgId,voiceDataInfo,groupInfo)
        uploadTaskProcessManager.setOnUploadTaskListener(object : SimpleUploadTaskListener(){
            override fun onComplete(tag: Any?, file: String?, bundle: Bundle?) {
                super.onComplete(tag, file, bundle)
                sendUploadFilesLiveData(true,bundle)
            }

            override fun onCancel(tag: Any?, bundle: Bundle?) {
                super.onCancel(tag, bundle)
                sendUploadFilesLiveData(false,bundle)
            }

            override fun onException(tag: Any?, errorMsg: String?, errorCode: Int, bundle: Bundle?) {
                super.onException(tag, errorMsg, errorCode, bundle)
                sendUploadFilesLiveData(false,bundle)
            }
        })
        uploadTaskProcessManager.upload()
        mUploadTaskProcessManagers.add(uploadTaskProcessManager)
    }

    private fun sendUploadFilesLiveData(taskState: Boolean,bundle: Bundle?){
         //bundle为对象，且上传成功，则将新的文件准备好,否则继续将消息标记为失败
        viewModelScope.launch(Dispatchers.Main) {
            return@launch sendUploadFilesLiveDataTask(bundle, taskState, viewModel = this@MessageViewModel)
        }
    }

    /**
     * 申请交换电话
     */
    fun exChangePhoneState(groupId: Long, status: Int,msgId:Long,beUid:Long,roleType:Int){
        val observable = CommonRepository.setChangePhoneState(groupId.toString(),status,msgId)
            .loading(this@MessageViewModel)
            .observeOn(Schedulers.io())
        add(observable.subscribe {
            consolelog("exChangeWeChat交换电话1:${it.data},,${it.success()},${it.code},${it.state}")
            if (it.success()){
                // Unlike workerSignUpHandle, the status passed in is stored unchanged. The call
                // buttons are refreshed only on success.
                modifyAgreeStatue(msgId,status)
                getMessageCallButtonAndContact(beUid.toString(),roleType)
            }else{
                consolelog("exChangeWeChat交换电话->交换前:AAAAAAAA")
            }
        })
    }

    /**
     * 是否合适
     * @param [signUpId] 报名id
     * @param [isSendMsg] 是否发送消息 0-不发送消息 1-发送消息
     */
    fun workerSignUpHandle(status: Int,signUpId:Long,msgId:Long,isSendMsg:Int = 1){
        // isSendMsg defaults to 1, which sends a message.
        val observable = CommonRepository.workerSignUpHandle(signUpId.toString(),status,isSendMsg,msgId)
            .observeOn(Schedulers.io())
        add(observable.loading(this@MessageViewModel)
            .exceptionSystemOrBusiness()
            .toastException(this@MessageViewModel)
            .subscribe({
                if (it.success()){
                    // The server status is mapped before it is stored: 2 becomes 1, and any other
                    // value, such as 1, becomes 2.
                    modifyAgreeStatue(msgId,if (status == 2) 1 else 2)
                }else{
                    consolelog("exChangeWeChat合适不合适->交换前:AAAAAAAA")
                }
            }, {
                // Failures, including those passed on by toastException, end in this short toast
                // with the error message.
                JgjCommonToast.instance().showShortToast(getApplication<Application>(), it.message, -2)
            }))
    }

    fun modifyAgreeStatue(msgId: Long,status: Int){
        // The database update runs on the IO dispatcher, off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            modifyAgreeStatueTask(msgId, status, viewModel = this@MessageViewModel)
        }

    }



    /**
     * Description  是否同意交换微信
     *
     * group_id	群id
     * status	状态
     * msg_id	消息id
     */
    fun exChangeWeChat(groupId: Long, status: Int,msgId:Long){
        // The map holds Long values, so status is widened to Long.
        mHttpMessageRepository.exChangeWeChat(mutableMapOf<String, Long>().apply {
            put("group_id",groupId)
            put("status",status.toLong())
            put("msg_id",msgId)
        })?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this@MessageViewModel))
            ?.subscribe({
                consolelog("exChangeWeChat交换电话1:${it.data},,${it.success()},${it.code},${it.state}")
                if (it.success()){
                    modifyAgreeStatue(msgId,status)
                }
            }, {
                consolelog("exChangeWeChat交换微信接口调用异常:${it.message}")
            })?.let {
                add(it)
            }
    }

    /**
     * 检查微信是否填写
     */
    fun checkWechatNumber(groupId: Long,msgId: Long){
        // groupId is narrowed to Int, so values outside the Int range wrap.
        val disposable = CommonRepository.exchangeWechatStatus(groupId.toInt())
            .loading(this@MessageViewModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                checkWechatNumberTask(msgId, viewModel = this@MessageViewModel, groupId, it)
            }
        add(disposable)
    }

    fun getLocalEmojiData() {
        viewModelScope.launch(Dispatchers.IO) {

            val localEmojis = EmojiUtils.getLocalEmojis(getApplication<Application>())
            // A null emoji list is posted as null, and null entries become an empty imgUrl.
            val listOf = localEmojis?.map {
                MessageEmojiBean(imgUrl = it ?: "")
            }
            // postValue is used because this runs on an IO thread.
            _mEmojisLiveData.postValue(listOf)
        }
    }

    /**
     * 发送提示消息
     * @param [text] 消息内容
     */
    fun sendPromptMessage(groupInfo: GroupInfoBean?,text : String){
        viewModelScope.launch (Dispatchers.IO) {
            return@launch sendPromptMessageTask(groupInfo, text)
        }
    }

    fun getDraftMessage(groupId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            return@launch getDraftMessageTask(groupId,this@MessageViewModel)
        }
    }

    fun resendMessage(groupInfo: GroupInfoBean?,messageInfoBean:MessageInfoBean) {
        val dataJson = messageInfoBean.dataJson
        // An empty or missing dataJson or msgType aborts the resend before anything changes, so
        // the message keeps its old state and send time and is not rewritten in the database.
        if (dataJson.isNullOrEmpty())return
        val msgType = messageInfoBean.msgType
        if (msgType.isNullOrEmpty())return
        //先将信息修改为发送中
        messageInfoBean.apply {
            // The message is stamped with the current time and msgState 1 before it is shown and
            // stored, so the list and the database both see it as sending.
            sendTime = System.currentTimeMillis()
            msgState = 1
        }
        // LiveData.value may only be set on the main thread, so resendMessage has to be called
        // from there.
        _mResendMessageLiveData.value = messageInfoBean
        val msgId = messageInfoBean.clientMsgId
        val dataType = messageInfoBean.msgType
        //更新数据库中的此消息
        DBMessageRepository.getInstance().updateMessage(messageInfoBean)
        // A msgType other than these four leaves the message in state 1 with nothing sent.
        when (dataType){
            "text" -> {
                val messageDataInfo = JsonProxy.instance().fromJson(messageInfoBean.dataJson, MessageDataInfo::class.java)
                val socketMessageBean = SendMessageRepository.getInstance()
                    .getSocketMessageBean(messageDataInfo, groupInfo, dataType, msgId,
                        1)
                SendMessageRepository.getInstance().sendMessage(socketMessageBean)
            }
            "pic" ->{
                val imageData = JsonProxy.instance()
                    .fromJson(messageInfoBean.dataJson, ImageDataInfo::class.java)
                // If the local file still exists, the media is uploaded again. Otherwise the
                // stored data is resent through the socket as it stands.
                if (FileManagerUtils.isFileExist(imageData.msgSrc)){
                    // A null or non-numeric clientMsgId becomes 0 for the upload task.
                    uploadMsgImage(msgId?.toLongOrNull() ?: 0,imageData,groupInfo)
                }else{
                    val socketMessageBean = SendMessageRepository.getInstance()
                        .getSocketMessageBean(imageData, groupInfo, dataType, msgId,
                            1)
                    SendMessageRepository.getInstance().sendMessage(socketMessageBean)
                }
            }
            "voice" ->{
                val voiceData = JsonProxy.instance()
                    .fromJson(messageInfoBean.dataJson, VoiceDataInfo::class.java)
                if (FileManagerUtils.isFileExist(voiceData.msgSrc)){
                    uploadMsgFile(msgId?.toLongOrNull() ?: 0,voiceData,groupInfo)
                }else{
                    val socketMessageBean = SendMessageRepository.getInstance()
                        .getSocketMessageBean(voiceData, groupInfo, dataType, msgId,
                            1)
                    SendMessageRepository.getInstance().sendMessage(socketMessageBean)
                }
            }
            "locationMsg" ->{
                val locationData = JsonProxy.instance()
                    .fromJson(messageInfoBean.dataJson, LocationDataInfo::class.java)
                val socketMessageBean = SendMessageRepository.getInstance()
                    .getSocketMessageBean(locationData, groupInfo, dataType, msgId,
                        1)
                SendMessageRepository.getInstance().sendMessage(socketMessageBean)
            }
        }
    }
}
