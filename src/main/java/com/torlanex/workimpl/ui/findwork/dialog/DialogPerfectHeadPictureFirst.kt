/*
 * Shows a bottom-anchored, non-cancelable prompt that lets the user pick one picture, uploads it
 * and saves it as the head picture. Tapping tvGoPerfect opens the album, and the picked file's
 * path goes to UploadFileUtils.uploadImages. The first value the upload returns is then passed to
 * modifyHeadPicture, which on success closes this dialog and opens DialogPerfectHeadPictureSecond
 * with that value. Both requests observe on the main thread and run through a loading-count
 * transformer bound to the host activity. Each request is kept in its own disposable, and
 * onDestroy disposes both.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.keel.repo.UploadFileUtils
import com.jz.common.selector.AlbumHelper
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkDialogPerfectHeadPictureFirstBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 完善头像提示1
 */
class DialogPerfectHeadPictureFirst : BaseFragmentDialog<WorkDialogPerfectHeadPictureFirstBinding>() {

    /**
     * Holds the pending upload so that onDestroy can stop it if the dialog goes away first.
     */
    private var disposableUpload: Disposable? = null
    private var disposableModifyHeadPicture: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomShow(savedInstanceState)
        // Back presses and outside taps do not close the dialog, so only its buttons close it or
        // move it forward.
        setCancelable(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.tvClose.setOnClickListener { dismiss() }
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvGoPerfect.setOnClickListener { openAlbum() }
    }

    private fun openAlbum() {
        // AlbumHelper needs a FragmentActivity, so a null or plain Activity host makes the tap do
        // nothing.
        if (activity !is FragmentActivity) return
        val param = AlbumParam().apply {
            cameraOrVideoAction = 2
            // Only one media item can be selected, which is why only index 0 of the result is read
            // below.
            canSelectMediaCount = 1
        }
        AlbumHelper.openAlbum(activity as FragmentActivity, param, {
            // A null result or an intent without data ends quietly, with no toast.
            it ?: return@openAlbum
            val data = it.data ?: return@openAlbum
            // Any result code other than RESULT_OK is ignored.
            if (it.resultCode == Activity.RESULT_OK) {
                val selectedMedias = data.getParcelableArrayListExtra<LocalMedia>("selectedMedias")
                if (!selectedMedias.isNullOrEmpty()) {
                    // uploadImages takes a list, so the single real path is wrapped in one.
                    val paths = ArrayList<String>()
                    paths.add(selectedMedias[0].realPath)
                    disposableUpload = UploadFileUtils.uploadImages(paths)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                        .subscribe({
                            // An unsuccessful response or an empty data list counts as a failed
                            // upload; otherwise data[0] matches the one path sent.
                            if (it.success() && !it.data.isNullOrEmpty()) {
                                modifyHeadPicture(it.data[0])
                            } else showUploadFail()
                        }, { showUploadFail() })
                }
            }
        })
    }

    /**
     * This is the second step. It receives the uploaded value and saves it as the head picture.
     */
    fun modifyHeadPicture(url: String) {
        disposableModifyHeadPicture = CommonRepository.modifyHeadPicture(url)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
            .subscribe({
                if (it.success()) {
                    dismiss()
                    // The same url is handed on, so the follow-up dialog can display the picture
                    // that was just saved.
                    DialogPerfectHeadPictureSecond.showDialog(activity, url)
                } else showUploadFail()
            }, { showUploadFail() })
    }

    /**
     * Upload failures and save failures both show this same toast.
     */
    fun showUploadFail() {
        JgjCommonToast
            .instance()
            .showShortToast(activity, "头像上传失败", -2)
    }

    override fun onDestroy() {
        // Disposing stops result callbacks from toasting or opening dialogs once this dialog is
        // destroyed.
        disposableUpload?.dispose()
        disposableModifyHeadPicture?.dispose()
        super.onDestroy()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogPerfectHeadPictureFirstBinding {
        return WorkDialogPerfectHeadPictureFirstBinding.inflate(inflater, container, false)
    }

    companion object {
        fun showDialog(activity: Activity?) {
            if (activity == null || activity.isDestroyed || activity.isFinishing) return
            // The tag is built from the activity's class name and hashCode, for example
            // "MainActivity@123", and is shown through the platform fragmentManager.
            DialogPerfectHeadPictureFirst().show(activity.fragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
        }
    }
}
