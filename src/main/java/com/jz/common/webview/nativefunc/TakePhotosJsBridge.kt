/*
 * Asks for the camera permission, opens a custom camera page, and uploads the returned photo paths
 * through the host's H5ViewModel. JavaScript gets a state and an image list back. The bridge
 * starts observing the view model's upload LiveData at construction. The callback is kept in a
 * field, so both the empty-result path and the later upload result reply to the most recent
 * request.
 */
package com.jz.common.webview.nativefunc

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.webview.H5Activity
import com.jz.common.webview.H5ViewModel
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.popup.toast.JgjCommonToast

@Deprecated(message = "不再使用")
internal class TakePhotosJsBridge : AbstractJsBridge() {

    private var viewModel: H5ViewModel? = null

    private var jsFuncCallback: IJsFuncCallback? = null

    init {
        this.initViewModel()
    }

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (activity !is FragmentActivity) return
        // Stored in a field rather than passed along because the upload result arrives later
        // through the LiveData observer; a newer call replaces it.
        this.jsFuncCallback = jsFuncCallback

        val reasonCameraStr =
            XPermissionUtils.getInstance().getCameraInfo(activity)

        XPermissionUtils.getInstance().getPermission(activity, object : PermissionResultListener {
            override fun GrantedPermission() {
                ARouter.getInstance()
                    .build("/custom/camera")
                    .navigation(activity as FragmentActivity) { result ->
                        if (result.resultCode == Activity.RESULT_OK) {
                            val resultDataList = result.data?.getStringArrayListExtra(EXTRA_RESULT)
                            this@TakePhotosJsBridge.uploadPicture(resultDataList)
                        }
                    }
            }

            override fun DeniedPermission() {
                // On denial only a toast is shown, and JavaScript gets no callback.
                JgjCommonToast.instance().showShortToast(activity, "权限已被拒绝，请手动开启。", -3)
            }
        }, reasonCameraStr, Manifest.permission.CAMERA)
    }

    private fun initViewModel() {
        // Runs from init, so the host must already be known. A null activity skips setup and
        // leaves viewModel null, so later uploadPicture calls have no view model to use.
        val activity = activity as H5Activity? ?: return
        val model = ViewModelProvider(activity)[H5ViewModel::class.java]

        model.mUploadPictureLiveData.observe(activity) { pathList ->
            val uploadPictureResult = this.getUploadPictureResult(pathList)
            this.jsFuncCallback?.onCallback(uploadPictureResult)
        }
        this.viewModel = model
    }

    private fun uploadPicture(pathList: List<String>?) {
        // Null or empty paths answer at once with state 0 instead of starting an upload.
        if (pathList.isNullOrEmpty()) {
            val uploadPictureResult = this.getUploadPictureResult(null)
            this.jsFuncCallback?.onCallback(uploadPictureResult)
            return
        }
        this.viewModel?.uploadPicture(pathList)
    }

    private fun getUploadPictureResult(imgs: List<String>?): String {
        val result = mutableMapOf<String, Any?>()
        // For example, paths [a.jpg] give state 1 with imgdata [a.jpg], while null gives state 0
        // with imgdata null.
        result["state"] = if (imgs.isNullOrEmpty()) 0 else 1
        result["imgdata"] = imgs
        return JsonProxy.instance().toJson(result)
    }

    companion object {
        /**
         * 返回结果的key值
         * 返回路径类型为list<String>
         */
        private const val EXTRA_RESULT = "select_result"
    }

}
