/*
 * Handles the web page's request for pictures by parsing a TakePicturesBean from the request JSON.
 * By its type, it opens the album, a watermark camera, a camera permission request or the system
 * camera. Album and watermark results become path lists that are uploaded through the host's
 * H5ViewModel. The LiveData observer registered at construction then sends the uploaded result to
 * the stored JavaScript callback. Empty selections skip the upload and reply at once with no
 * images.
 */
package com.jz.common.webview.nativefunc

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.selector.AlbumHelper
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5ViewModel
import com.jz.common.webview.IH5BridgeConnection
import com.jz.common.webview.nativefunc.bean.TakePicturesBean
import com.jz.common.webview.x5.chromeclient.BridgeX5WebChromeClient
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.extension.navigation

/**
 * 拍照或者从相册选取照片
 */
internal class TakePicturesJsBridge : AbstractJsBridge() {

    /**
     * viewModel
     */
    private var viewModel: H5ViewModel? = null

    private var jsFuncCallback: IJsFuncCallback? = null

    init {
        this.initViewModel()
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        // Null or empty data returns before the callback is stored, so such a request never gets a
        // reply.
        if (data.isNullOrEmpty()) return
        this.jsFuncCallback = jsFuncCallback
        val takePicturesBean = JsonProxy.instance().fromJson(data, TakePicturesBean::class.java)

        // Any type other than 2, 3 or 4 falls through to the system camera.
        when (takePicturesBean.type) {
            2 -> { //相册选择
                this.openAlbum(takePicturesBean)
            }

            3 -> { //打开水印相机
                this.openWatermarkCamera()
            }

            4 -> { //请求相机权限
                this.requestCameraPermission()
            }

            else -> {
                this.openSystemCamera()
            }
        }

    }

    /**
     * 初始化viewModel
     */
    private fun initViewModel() {
        // The cast needs the host to be an H5Activity. With no activity yet, the observer is never
        // registered and viewModel stays null.
        val activity = activity as H5Activity? ?: return
        val model = ViewModelProvider(activity)[H5ViewModel::class.java]

        model.mUploadPictureLiveData.observe(activity) { pathList ->
            val uploadPictureResult = this.getUploadPictureResult(pathList)
            this.jsFuncCallback?.onCallback(uploadPictureResult)
        }
        this.viewModel = model
    }

    /**
     * 请求拍照权限
     */
    private fun requestCameraPermission() {
        // The path that the chrome client delegate returns goes straight to JavaScript and does
        // not pass through the upload.
        val client = this.bridgeHelper?.webView?.webChromeClient as BridgeX5WebChromeClient?
        client?.webChromeClientDelegate
            ?.onRequestCameraPermission { path -> this.jsFuncCallback?.onCallback(path) }
    }

    /**
     * 打开相册
     */
    private fun openAlbum(takePicturesBean: TakePicturesBean) {
        if (activity !is FragmentActivity) return

        val albumParam = AlbumParam()
        albumParam.cameraOrVideoAction = 0
        //最多张数
        albumParam.canSelectMediaCount = if (takePicturesBean.multiple == 0){
            1
        }else{
            takePicturesBean.maxNum
        }
        AlbumHelper.openAlbum(activity as FragmentActivity, albumParam, { result ->
            if (result?.resultCode != Activity.RESULT_OK) return@openAlbum

            // Only RESULT_OK results get here. Each selected item's realPath is collected, and an
            // empty or missing list reaches uploadPicture, which replies at once with no images.
            val localMediaList =
                result.data?.getParcelableArrayListExtra<LocalMedia>("selectedMedias")
            val resultList = ArrayList<String>()
            localMediaList?.forEach { localMedia ->
                resultList.add(localMedia.realPath)
            }
            this.uploadPicture(resultList)
        })
    }

    /**
     * 打开水印相机
     */
    private fun openWatermarkCamera() {
        if (activity !is FragmentActivity) return

        val reasonCameraStr =
            XPermissionUtils.getInstance().getCameraInfo(activity)

        XPermissionUtils.getInstance().getPermission(activity, object : PermissionResultListener {
            override fun GrantedPermission() {
                // The watermark camera needs the web view service's camera temp file path. Without
                // it nothing opens and JavaScript gets no answer.
                val cacheDirPath: String? = this@TakePicturesJsBridge.webViewService?.cameraTempFile?.path
                if (cacheDirPath.isNullOrEmpty()) return

                ARouter
                    .getInstance()
                    .build("/watermark/camera")
                    .withString("STRING", cacheDirPath)
                    .navigation(activity as FragmentActivity) { result ->
                        if (result.resultCode == Activity.RESULT_OK) {
                            val resultStr =
                                result.data?.getStringExtra(WATERMARK_CAMERA_REQUEST_PATH)
                            // A single non-empty path is wrapped in a list for upload; an empty
                            // result sends nothing back.
                            if (!resultStr.isNullOrEmpty()) {
                                this@TakePicturesJsBridge.uploadPicture(mutableListOf(resultStr))
                            }
                        }
                    }
            }

            // Denial is ignored here, so the request gets no callback.
            override fun DeniedPermission() {

            }
        }, reasonCameraStr, Manifest.permission.CAMERA)
    }

    /**
     * 打开系统相机
     */
    private fun openSystemCamera() {
        (activity as IH5BridgeConnection?)?.openSystemCamera()
    }

    /**
     * 上传图片
     */
    private fun uploadPicture(pathList: List<String>?) {
        if (pathList.isNullOrEmpty()) {
            val uploadPictureResult = this.getUploadPictureResult(null)
            this.jsFuncCallback?.onCallback(uploadPictureResult)
            return
        }
        // The reply for a real upload comes later from the LiveData observer set up in
        // initViewModel.
        this.viewModel?.uploadPicture(pathList)
    }

    /**
     * 获取上传文件的结果
     */
    private fun getUploadPictureResult(imgs: List<String>?): String {
        // Only imgs is set, so a null list gives a result bean with no images.
        val takePicturesResultBean = TakePicturesBean.TakePicturesResultBean()
        takePicturesResultBean.imgs = imgs

        return JsonProxy.instance().toJson(takePicturesResultBean)
    }

    companion object {

        /**
         * 请求相机的路径
         */
        private const val WATERMARK_CAMERA_REQUEST_PATH = "WATERMARK_CAMERA_REQUEST_PATH"
    }

}
