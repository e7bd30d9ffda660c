/*
 * Shows a bottom fragment dialog where the user types a self-introduction and saves it through
 * WorkRepository, or opens a web page that writes one. Back and outside taps cannot cancel it.
 * Each time its view is created it stores the current time per user. showDialog registers it with
 * FindWorkDialogQueueUtil, and onDismiss removes it from that queue and disposes the save request.
 * dismissDialog, the IDismissDialog hook, also overwrites the stored time with 0, which
 * getShowTime then reports.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.dialogqueue.IDismissDialog
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkDialogEditSelfIntroduceBinding
import io.reactivex.disposables.Disposable

class DialogEditSelfIntroduction : BaseFragmentDialogKt<WorkDialogEditSelfIntroduceBinding>(), IDismissDialog {
    /**
     * Holds the latest save subscription so onDismiss can dispose it and its callbacks stop after
     * the dialog closes.
     */
    private var disposable: Disposable? = null
    private val mWorkRepository = WorkRepository()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBottomShow(savedInstanceState)
        setCancelable(false)
        // Stores the current time each time the view is created, including recreation with a saved
        // state.
        saveShowTime(null)
        AppMarKEventUtil.initialize().showModal("/find/work","自我介绍引导")
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.editText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // For 12 characters, save is enabled, the counter reads "12/500" and the clear button
            // shows. For 0, save is disabled, the counter reads "0/500" and the button hides. The
            // 500 is only displayed here.
            override fun afterTextChanged(s: Editable?) {
                val inputLength = s?.length?:0
                binding.tvPublishButton.isEnabled = inputLength > 0
                binding.tvCount.text = "$inputLength/500"
                binding.btClearInput.visibility = if (inputLength > 0) View.VISIBLE else View.GONE
            }

        })
        binding.tvClose.setOnClickListener {
            dismiss()
            AppMarKEventUtil.initialize().clickButton("/find/work", "关闭",5, "main")
        }
        ViewUtils.expendTouchArea(binding.btClearInput, 100)
        binding.btClearInput.setOnClickListener {
            // Setting empty text fires the watcher above, which disables save and hides this
            // button again.
            binding.editText.setText("")
            AppMarKEventUtil.initialize().clickButton("/find/work", "清空",4, "main")
        }
        binding.btAiGenerate.setOnClickListener {
            val activity = requireActivity()
            // Only RESULT_OK shows the toast and closes the dialog. Any other result leaves the
            // dialog open with its text unchanged.
            CommonH5NavigationUtil.jumpToWebViewForResult(activity,"https://h5.jgjapp.com/user/selfIntroduction?openAIModal=1"){
                if (it.resultCode == Activity.RESULT_OK){
                    JgjCommonToast.instance().showLongToast(this@DialogEditSelfIntroduction.activity,"保存成功", 1)
                    dismiss()
                }
            }
            AppMarKEventUtil.initialize().clickButton("/find/work", "帮我写",56, "main")

        }
        binding.tvPublishButton.setOnClickListener {
            // Save is enabled only when the text is longer than 0, so this is normally non-empty.
            // A null text becomes "".
            val selfIntroduction = binding.editText.text?.toString() ?: ""
            // Runs behind the activity's loading counter. A success flag toasts and dismisses, a
            // failed response shows the server message, and an error shows the exception message
            // or "".
            disposable = mWorkRepository.publishWorkCardIntroduce(selfIntroduction)
                .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                .subscribe({
                    if (it.success()){
                        JgjCommonToast.instance().showLongToast(activity,"保存成功", 1)
                        dismiss()
                    } else {
                        JgjCommonToast.instance().showLongToast(activity,it.msg, -2)
                    }
                }, {
                    JgjCommonToast.instance().showLongToast(activity, it.message ?: "", -2)
                })
            // Sent on tap, before the request finishes, whatever the outcome.
            AppMarKEventUtil.initialize().clickButton("/find/work", "保存",3, "main")
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogEditSelfIntroduceBinding {
        return WorkDialogEditSelfIntroduceBinding.inflate(inflater, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Disposing drops any pending save result. Removing from the queue matches the add done in
        // showDialog.
        disposable?.dispose()
        FindWorkDialogQueueUtil.getInstance().removeDialog(this)
    }

    override fun dismissDialog() {
        dismiss()
        // Writing 0 after dismiss replaces the time saved at view creation, so getShowTime returns
        // 0 afterwards.
        saveShowTime(0)
    }

companion object{
    fun showDialog(activity: FragmentActivity?){
        // Returns without showing or queuing when there is no live activity.
        if (activity == null || activity.isDestroyed || activity.isFinishing) return
        val dialog = DialogEditSelfIntroduction()
        // Tagged with the activity class name and hash code, so the tag differs per activity
        // instance.
        dialog.show(activity.supportFragmentManager, activity.javaClass.simpleName+"@"+activity.hashCode())
        FindWorkDialogQueueUtil.getInstance().addShowDialog(dialog)
    }

    private fun getKey(): String{
        return "work_save_find_work_edit_self_introduction_dialog_time" + UserManager.getUserId()
    }

    // A null time stores the current time
    private fun saveShowTime(l: Long?){
        if (l != null){
            DataStoreProxy.instance().putValue(getKey(), l)
        }else{
            DataStoreProxy.instance().putValue(getKey(), System.currentTimeMillis())
        }
    }

    /**
     * Reads the per-user value written by saveShowTime, or 0 when none is stored.
     */
    fun getShowTime(): Long {
        return DataStoreProxy.instance().getValue(getKey(), 0L)
    }
}
}
