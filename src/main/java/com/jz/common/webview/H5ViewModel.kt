/*
 * A ViewModel for an H5 web page screen. It runs image uploads, a recruit-status query and a
 * captcha check as RxJava chains observed on the main thread, and publishes each outcome through a
 * private MutableLiveData that is exposed as read-only LiveData. Empty input and failures are
 * reported as null or false on the same LiveData rather than thrown, so observers read null or
 * false as "no result". The remaining methods push data into the page's JavaScript through
 * JsFuncHelper.executeJsFunc, using a named function and a string or JSON payload. Every
 * subscription created here is passed to the base class's add.
 */
package com.jz.common.webview

import android.app.Application
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.basic.network.ApiManager
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.compat.service.IWebViewService
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.keel.net.ApiOfCommon
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.keel.repo.UploadFileUtils
import com.jz.common.webview.jsfunc.JsFuncHelper
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

class H5ViewModel(context: Application) : EasyAndroidViewModelKt(context) {
    /**
     * Holds the uploaded image list for the default upload path. It is null when the input was
     * empty, the request failed, or the server returned no data.
     */
    private val _mUploadPictureLiveData: MutableLiveData<List<String>?> = MutableLiveData<List<String>?>()
    val mUploadPictureLiveData: LiveData<List<String>?>
        get() = _mUploadPictureLiveData

    //NApi 图片上传
    private val _mUploadPictureNApiLiveData: MutableLiveData<List<String>?> =
        MutableLiveData<List<String>?>()
    val mUploadPictureNApiLiveData: LiveData<List<String>?>
        get() = _mUploadPictureNApiLiveData

    //外部路径
    private val _mUploadPictureOuterPathLiveData: MutableLiveData<List<String?>> = MutableLiveData<List<String?>>()
    val mUploadPictureOuterPathLiveData: LiveData<List<String?>>
        get() = _mUploadPictureOuterPathLiveData

    //验证码校验结果
    private val _mCheckSelfCaptchaLiveData = MutableLiveData<Boolean>()
    val mCheckSelfCaptchaLiveData: LiveData<Boolean>
        get() = _mCheckSelfCaptchaLiveData

    /**
     * The isOuterPath flag selects which LiveData receives the outcome, in every branch. A null or
     * empty list posts null at once and sends no request. Because values are set with setValue,
     * the caller must be on the main thread.
     */
    fun uploadPicture(pathList: List<String>?, isOuterPath: Boolean = false) {
        if (pathList == null || pathList.isEmpty()) {
            if (isOuterPath) {
                _mUploadPictureOuterPathLiveData.value = null
            } else {
                _mUploadPictureLiveData.value = null
            }
            return
        }


        // The observeOn call comes before the subscribe callbacks, so their setValue calls run on
        // the main thread.
        val disposable = UploadFileUtils.uploadImages(pathList)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(
                LoadingCountProcessTransformer(this)
            )
            .subscribe({ respRoot ->
                val result: List<String>? =
                    if (respRoot.success() && !respRoot.data.isNullOrEmpty()) respRoot.data else null
                // The result is null unless the response succeeded with a non-empty list. For
                // example, a successful response carrying an empty list still publishes null.
                if (isOuterPath) {
                    _mUploadPictureOuterPathLiveData.value = result
                } else {
                    _mUploadPictureLiveData.value = result
                }
            }, {
                // Any error in the chain is reported the same way as empty input: null on the
                // selected LiveData.
                if (isOuterPath) {
                    _mUploadPictureOuterPathLiveData.value = null
                } else {
                    _mUploadPictureLiveData.value = null
                }
            })

        add(disposable)
    }

    /**
     * Before compression, null paths are dropped inside getImagesFilesForNApi. The isCA flag is
     * passed only to the compression service.
     */
    fun uploadPictureForNApi(pathList: List<String?>?, isCA: Boolean) {
        if (pathList == null || pathList.isEmpty()) {
            _mUploadPictureNApiLiveData.value = null
            return
        }


        // Compression, part building and the upload request all run on io.
        val disposable = getImagesFilesForNApi(pathList, isCA)
            .subscribeOn(Schedulers.io())
            .flatMap<RespRoot<MutableList<String?>?>?> { files ->
                ApiManager.getAnnotationApiService(ApiOfCommon::class.java).uploadPictures(files)
                    .subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .compose<RespRoot<MutableList<String?>?>?>(
                LoadingCountProcessTransformer(this)
            )
            .subscribe({ respRoot ->
                if (respRoot != null && respRoot.success() && !respRoot.data.isNullOrEmpty()) {
                    // Null URLs are removed after the emptiness check. So a response whose data is
                    // [null] passes the check and publishes an empty list, not null.
                    _mUploadPictureNApiLiveData.value = respRoot.data?.filterNotNull()
                } else {
                    _mUploadPictureNApiLiveData.value = null
                }
            }, { _mUploadPictureNApiLiveData.value = null })

        add(disposable)
    }

    /**
     * This is true when at least one of the user's recruit entries has approval_status 1 or 3. It
     * is false otherwise and on any error.
     */
    private val _mMyPublishRecruit: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val mMyPublishRecruit: LiveData<Boolean>
        get() = _mMyPublishRecruit

    fun getMyPublishRecruit() {
        // The request is sent with no parameters. Any error from the request or from the mapping
        // step reaches the error callback, which publishes false.
        val disposable = CommonRepository.getMyRecruit(emptyMap())
            .observeOn(AndroidSchedulers.mainThread())
            .exceptionBusiness()
            .map(Function { respRoot: RespRoot<MyRecruitBean> ->
                val projectList: List<MyRecruitItemBean>? = respRoot.data.project_list
                // A null project list maps to false. An empty list also gives false, because any()
                // finds no match. Statuses [2, 3] give true, and [2] gives false.
                if (projectList == null) {
                    return@Function false
                }
                projectList.any { (setOf<Int?>(1, 3).contains(it.approval_status)) }
            })
            .subscribe({ b: Boolean -> _mMyPublishRecruit.setValue(b) },
                { e: Throwable? -> _mMyPublishRecruit.setValue(false) })

        add(disposable)
    }


    fun handleTodayRecommend(h5Url: String) {
        // The check is a plain substring test, so the marker can appear anywhere in the URL. Any
        // other URL returns without effect.
        if (!h5Url.contains("jgjview/recommend-today")) return

        val provider = ServiceHelper.getServiceProvider<IWebViewService>(
            IWebViewService::class.java
        )
        // If no IWebViewService provider is available, nothing happens.
        provider?.handleTodayRecommend()
    }

    /**
     * 刷新js中的未读红点
     * @param unreadCount Int
     */
    fun updateUnreadCount(unreadCount: Int) {
        // The count is passed to the page's sendSawResumeRed function as its decimal string. For
        // example, 5 is sent as "5".
        JsFuncHelper.executeJsFunc("sendSawResumeRed", unreadCount.toString())
    }

    /**
     * 刷新爆灯h5
     * @param enterpriseGroupBombBean EnterpriseGroupBombBean
     */
    fun refreshEnterpriseGroupBombH5(enterpriseGroupBombBean: EnterpriseGroupBombBean?) {
        // The bean, which may be null, is placed in the data field of a fresh RespRoot. The whole
        // envelope is then serialized, so the page receives a response-shaped object rather than
        // the bare bean.
        val respRoot = RespRoot<EnterpriseGroupBombBean?>()
        respRoot.data = enterpriseGroupBombBean

        val json = JsonProxy.instance().toJson(respRoot)
        LogProxy.instance().i("H5Activity", "EnterpriseGroupBombH5: $json")
        JsFuncHelper.executeJsFunc("goToGroupMessage", json)
    }

    /**
     * Builds an envelope such as {"code":0,"message":"success","data":{"k":"v"}} from the header
     * map {k=v}. If building it throws, the stack trace is printed and nothing is sent to the
     * page.
     */
    fun onApiGrayscaleTasterParamsChanged(header: Map<String, Any>) {
        try {
            val root = JSONObject()
            root.put("code", 0)
            root.put("message", "success")
            root.put("data", JSONObject(header))

            JsFuncHelper.executeJsFunc("updateHttpHeader", root.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This runs inside map, so under the caller's subscribeOn it compresses and builds parts on
     * the io scheduler. A missing service or a null compression result yields an empty part list,
     * and uploadPictures is still called with it. If any compressed file is null, the !! throws
     * inside map, and the caller's error callback publishes null.
     */
    private fun getImagesFilesForNApi(
        pathList: List<String?>,
        isCA: Boolean
    ): Observable<MutableList<MultipartBody.Part?>?> {
        return Observable.just<List<String?>>(pathList)
            .map<MutableList<MultipartBody.Part?>?>(Function { images ->
                val webService =
                    ServiceHelper.getServiceProvider(IWebViewService::class.java)
                val platCompress: List<File?>? =
                    webService?.compressImageForCA(images.filterNotNull(), isCA)

                val files = ArrayList<MultipartBody.Part?>()
                if (platCompress != null) {
                    // Each part gets an indexed form name and the image/jpg media type. Three
                    // files produce file[0], file[1] and file[2], each carrying the file's own
                    // name.
                    for (i in 0..<platCompress.size) {
                        val requestFile = platCompress[i]!!.asRequestBody(
                            "image/jpg".toMediaTypeOrNull()
                        )
                        val partFile = MultipartBody.Part.createFormData(
                            "file[$i]",
                            platCompress[i]!!.name,
                            requestFile
                        )
                        files.add(partFile)
                    }
                }
                files
            })
    }

    /**
     * Returns silently when no IWorkDetailService is available. If getWorkDetail returns null, the
     * safe-call chain skips subscribing entirely.
     */
    fun sendWorkDetailMessage(pid: Long, isContact: Boolean, paid: Boolean) {
        val provider = ServiceHelper.getServiceProvider<IWorkDetailService>(
            IWorkDetailService::class.java
        ) ?: return

        provider.getWorkDetail(pid)?.observeOn(AndroidSchedulers.mainThread())?.compose(
            LoadingCountProcessTransformer(this)
        )
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({ stringRespRoot ->
                if (stringRespRoot.success()) {
                    val data = JsonProxy.instance()
                        .toJson(stringRespRoot.data)
                    // The detail data is re-serialized to JSON and passed on with both flags. A
                    // response that is not successful sends nothing from this callback.
                    provider.sendToNewMsg(data, isContact, paid)
                }
            }, SystemErrorConsumer.justNetError(this))
            ?.let {
                // The subscription is registered only when one was actually created.
                add(it)
            }
    }

    /**
     * 验证码校验
     * @param captchaKey String
     * @param captchaX Int
     * @param captchaY Int
     */
    fun checkSelfCaptcha(captchaKey: String, captchaX: Int, captchaY: Int) {
        // The request body carries the captcha key and the x and y coordinates under the keys
        // captcha_key, x and y.
        val map = ArrayMap<String, Any>()
        map["captcha_key"] = captchaKey
        map["x"] = captchaX
        map["y"] = captchaY

        val disposable = CommonRepository.checkSelfCaptcha(map)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(
                LoadingCountProcessTransformer(this)
            )
            .subscribe({ respRoot ->
                val passed = respRoot.data?.status ?: false
                // A null data or status counts as not passed. Together with the error branch,
                // false can mean either a rejected captcha or a failed request.
                _mCheckSelfCaptchaLiveData.value = passed
            }, {
                _mCheckSelfCaptchaLiveData.value = false
            })

        add(disposable)
    }

}
