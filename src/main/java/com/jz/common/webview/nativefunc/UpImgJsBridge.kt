/*
 * Lets a web page pick images from the camera or the album and get the upload result back as JSON.
 * handleJsBridge parses the request, keeps the page's callback and shows a bottom dialog. The
 * album path collects the selected file paths and passes them to the H5ViewModel upload, while the
 * camera path is handed to the hosting activity. Upload results come back through the view model's
 * LiveData, which is observed from construction, and getUploadPictureResult wraps them before they
 * reach the stored callback.
 */
package com.jz.common.webview.nativefunc

import android.app.Activity
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.jz.basic.json.JsonProxy
import com.jz.common.selector.AlbumHelper
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5ViewModel
import com.jz.common.webview.IH5BridgeConnection
import com.jz.common.webview.dialog.BottomChoosePictureDialog
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

/**
 * 调用系统相机或相册上传图片。
 * */
class UpImgJsBridge : AbstractJsBridge() {

    /**
     * Kept as a field because results arrive later, from the album result or the LiveData
     * observer; each new request replaces it, so only the latest caller is answered.
     */
    private var jsFuncCallback: IJsFuncCallback? = null
    private var viewModel:H5ViewModel? = null

    /**
     * Observation starts at construction, so the LiveData observer is in place before
     * handleJsBridge can start any upload.
     */
    init {
        initViewModel()
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (data.isNullOrEmpty()) {
            return
        }
        if (activity == null) {
            return
        }

        this.jsFuncCallback = jsFuncCallback
        // Missing keys fall back to defaults: num becomes 0 and isCA becomes false.
        val obj = JSONObject(data)
        val num = obj.optInt("num")
        val isCA = obj.optBoolean("isCA")
        BottomChoosePictureDialog.Builder {
            BottomChoosePictureDialog(activity!!)
        }.setCancelable(true)
                .setCancelableOnTouchOutside(true)
                .setOnDialogViewClickListener { popupWindow, view ->
                    popupWindow.dismissPopup()
                    // The dialog is dismissed before the click is dispatched; a click on any view
                    // other than the camera or album row does nothing further.
                    when(popupWindow) {
                        is BottomChoosePictureDialog -> {
                            if (view.id == popupWindow.viewBinding.llCamera.id) {
                                openSystemCamera(isCA)
                            } else if(view.id == popupWindow.viewBinding.llAlbum.id) {
                                openAlbum(num, isCA)
                            }
                        }
                    }
                }.build().show()
    }

    private fun initViewModel() {
        // Only an H5Activity host gets a view model; with any other host no observer is registered
        // and uploadPicture's view model call is skipped by the safe call.
        val activity = activity as? H5Activity
        if (activity == null) {
            return
        }

        viewModel = ViewModelProvider(activity)[H5ViewModel::class.java]
        // Observation is tied to the activity's lifecycle, and each emitted list is turned into
        // the JSON reply for the page.
        viewModel?.mUploadPictureNApiLiveData?.observe(activity) {
            val result = getUploadPictureResult(it)
            jsFuncCallback?.onCallback(result)
        }
    }

    /**
     * 打开相册。
     * @param maxSelectNumber 相册最大选择数。
     * @param isCA true表示以CA方式上传，false表示以业务方式上传。
     * */
    private fun openAlbum(maxSelectNumber: Int, isCA:Boolean) {
        if (activity !is FragmentActivity) {
            return
        }
        val albumParam = AlbumParam()
        albumParam.canSelectMediaCount = maxSelectNumber
        // A single-pick request gets action 0 and anything else gets 2: num 1 gives 0, while num 3
        // or a missing num (read as 0) gives 2.
        albumParam.cameraOrVideoAction = if (maxSelectNumber == 1) {
            0
        } else {
            2
        }
        AlbumHelper.openAlbum(
                activity = activity as FragmentActivity,
                albumParam = albumParam,
                { result ->
                    if (result == null || result.resultCode != Activity.RESULT_OK) {
                        // A cancelled or failed album result returns without calling back the
                        // page.
                        return@openAlbum
                    }
                    val intent = result.data
                    val selectedMedias = intent?.getParcelableArrayListExtra<LocalMedia>("selectedMedias")
                    val imgPathList = ArrayList<String>()
                    // A null extra leaves the list empty, and uploadPicture then answers at once
                    // with a state-0 result.
                    selectedMedias?.forEach { media ->
                        imgPathList.add(media.realPath)
                    }
                    uploadPicture(imgPathList, isCA)
                }
        )
    }

    /**
     * 打开系统相机拍照。
     * @param isCA true表示以CA方式上传，false表示以业务方式上传。
     * */
    private fun openSystemCamera(isCA: Boolean) {
        val connection = activity as IH5BridgeConnection?
        connection?.openSystemCameraForUpImg(isCA)
    }

    /**
     * 上传图片。
     * @param pathList 需要上传的图片地址。
     * @param isCA true表示以CA方式上传，false表示以业务方式上传。
     * */
    private fun uploadPicture(
            pathList:List<String>?,
            isCA: Boolean,
    ) {

        // Empty selections are answered straight away without going through the view model.
        if (pathList.isNullOrEmpty()) {
            val result = getUploadPictureResult(null)
            jsFuncCallback?.onCallback(result)
            return
        }

        viewModel?.uploadPictureForNApi(pathList, isCA)
    }

    private fun getUploadPictureResult(imgs: List<String>?): String {
        // state is 1 only for a non-empty list: null gives state 0 with imgdata null, and
        // ["a.jpg"] gives state 1 with that list; num and useSystemCamera are always written as 0.
        val state = if (imgs.isNullOrEmpty()) 0 else 1
        val map = ArrayMap<String, Any?>()
        map["state"] = state
        map["num"] = 0
        map["useSystemCamera"] = 0
        map["imgdata"] = imgs
        return JsonProxy.instance().toJson(map)
    }
}
