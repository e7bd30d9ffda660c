package com.torlanex.messageimpl.upload.process

import android.os.Bundle
import com.jz.basic.json.JsonProxy
import com.jz.common.keel.repo.UploadFileUtils
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.ImageDataInfo
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.upload.listener.SimpleUploadTaskListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File

/* The upload task's bundle: the message's client id, its type ("pic" or "voice"), its data JSON, its
 * conversation and, once uploaded, the file's address. */
const val UPLOAD_KEY_CLIENT_MSG_ID = "client_msg_id"
const val UPLOAD_KEY_MSG_TYPE = "msg_type"
const val UPLOAD_KEY_DATA_JSON = "data_json"
const val UPLOAD_KEY_GROUP_INFO = "group_info"
const val UPLOAD_KEY_URL = "url"

/**
 * Uploads the local file of one picture or voice message (its data's msg_src) and tells the
 * listener, with the task's bundle, on the main thread.
 */
class UploadTaskProcessManager {

    private var mBundle: Bundle? = null
    private var mType: String? = null
    private var mFilePath: String? = null
    private var mListener: SimpleUploadTaskListener? = null
    private var mDisposable: Disposable? = null

    fun createUploadTaskProcess(type: String, clientMsgId: Long, data: Any, groupInfo: GroupInfoBean?) {
        mType = type
        mFilePath = (data as? ImageDataInfo)?.msgSrc ?: (data as? VoiceDataInfo)?.msgSrc
        mBundle = Bundle().apply {
            putLong(UPLOAD_KEY_CLIENT_MSG_ID, clientMsgId)
            putString(UPLOAD_KEY_MSG_TYPE, type)
            putString(UPLOAD_KEY_DATA_JSON, JsonProxy.instance().toJson(data))
            putSerializable(UPLOAD_KEY_GROUP_INFO, groupInfo)
        }
    }

    fun setOnUploadTaskListener(listener: SimpleUploadTaskListener?) {
        mListener = listener
    }

    fun upload() {
        val path = mFilePath
        if (path.isNullOrEmpty() || !File(path).exists()) {
            mListener?.onException(mType, "文件不存在", -1, mBundle)
            return
        }
        mDisposable = UploadFileUtils.uploadFileToOSS(File(path), "chat")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ root ->
                val url = root.data
                if (root.success() && !url.isNullOrEmpty()) {
                    mBundle?.putString(UPLOAD_KEY_URL, url)
                    mListener?.onComplete(mType, path, mBundle)
                } else {
                    mListener?.onException(mType, root.msg, root.code, mBundle)
                }
            }, {
                mListener?.onException(mType, it.message, -1, mBundle)
            })
    }
}
