/*
 * Asks the user for a short introduction, typed into voiceLayout's edit text, and publishes it
 * through WorkRepository. The publish button is enabled only while the layout reports non-empty
 * input. On a successful response the dialog shows a toast, opens the main page's find-worker
 * entry and dismisses itself. An unsuccessful response shows the server's message, and a stream
 * error shows a fixed failure text. The close button disposes the latest pending request before it
 * dismisses.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlanex.workimpl.repo.WorkRepository
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkDialogPublishWorkCardIntroduceBinding
import io.reactivex.disposables.Disposable

/**
 * 填写简介提示弹框
 */
class DialogPublishWorkCardIntroduce : BaseFragmentDialog<WorkDialogPublishWorkCardIntroduceBinding>() {

    /**
     * Holds the most recent publish request, which tvClose disposes.
     */
    private var disposable: Disposable? = null
    /**
     * Each dialog instance creates its own repository.
     */
    private val mWorkRepository = WorkRepository()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomShow(savedInstanceState)
        setCancelable(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.voiceLayout.setDialogRootView(binding.root)
        binding.voiceLayout.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Enabled state is recomputed from getInputContent after every edit, so clearing
                // the text disables publishing again.
                binding.tvPublishButton.isEnabled = binding.voiceLayout.getInputContent().isNotEmpty()
            }
        })
        binding.tvClose.setOnClickListener {
            // Disposing first stops a pending publish from toasting or navigating after the dialog
            // has closed.
            disposable?.dispose()
            dismiss()
        }
        binding.tvPublishButton.setOnClickListener {
            // Each tap starts a new request and replaces the stored reference, so close can only
            // dispose the latest one.
            disposable = mWorkRepository.publishWorkCardIntroduce(binding.voiceLayout.getInputContent())
                .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                .subscribe({
                    if (it.success()) {
                        JgjCommonToast
                            .instance()
                            .showLongToast(activity, "提交成功", 1)
                        // Navigation happens before dismiss, while the dialog is still attached.
                        CommonARouterNavigationUtils.openAppMainPageToFindWorker()
                        dismiss()
                    } else {
                        JgjCommonToast
                            .instance()
                            .showLongToast(activity, it.msg, -2)
                    }
                }, {
                    // An error from the stream shows a fixed message instead of a server message.
                    JgjCommonToast
                        .instance()
                        .showLongToast(activity, "提交失败", -2)
                })
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogPublishWorkCardIntroduceBinding {
        return WorkDialogPublishWorkCardIntroduceBinding.inflate(inflater, container, false)
    }

    companion object {
        fun showDialog(activity: Activity?) {
            if (activity == null || activity.isDestroyed || activity.isFinishing) return
            // Uses the same class-name@hashCode tag and platform fragmentManager as the
            // head-picture dialogs.
            DialogPublishWorkCardIntroduce().show(activity.fragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
        }
    }
}
