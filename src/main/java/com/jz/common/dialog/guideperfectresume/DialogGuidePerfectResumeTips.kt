/*
 * Decides whether to prompt the user to complete their resume and, if so, shows a bottom sheet
 * with the server's message and button label. judgeGuidePerfectResume first applies local
 * throttling through the companion's shared count and lastGetTime. It then queries
 * CommonRepository with a loading indicator bound to the top activity and reports the outcome
 * through its callback. The Builder must receive the guide info through setGuideInfo before show,
 * because onCreate reads guideInfo to fill the texts. The commit button logs a click event and
 * passes the info to the IGuidePerfectResume service.
 */
package com.jz.common.dialog.guideperfectresume

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.AppGlobal
import com.jz.common.R
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.compat.service.IGuidePerfectResume
import com.jz.common.databinding.CommonDialogGuidePerfectResumeTipsBinding
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer

class DialogGuidePerfectResumeTips(var mContext: Context) : BottomSheetDialogTagged(mContext, R.style.CommonBottomSheetDialog) {
    private val mViewBinding = CommonDialogGuidePerfectResumeTipsBinding.inflate(LayoutInflater.from(context))
    /**
     * Stays null unless Builder.setGuideInfo is called; if it is null, both texts are set to null
     * and commit only logs the event and dismisses.
     */
    private var guideInfo: InfoCompleteGuideResp? = null

    init {
        setContentView(mViewBinding.root)
    }

    override fun fixedHeight(context: Context?): Int? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        behavior.apply {
            isDraggable = false
        }

        mViewBinding.tvContent.text = guideInfo?.message
        mViewBinding.btnCommit.text = guideInfo?.buttonName

        mViewBinding.ivClose.setOnClickListener {
            dismiss()
        }

        mViewBinding.btnCommit.setOnClickListener {
            // The logged label is the button's current text, which is normally the server's
            // buttonName set in onCreate.
            AppMarKEventUtil.initialize().clickButton(mViewBinding.btnCommit.text.toString())
            guideInfo?.let {
                // If no service provider is registered, nothing is forwarded, but the dialog is
                // still dismissed.
                ServiceHelper.getServiceProvider(IGuidePerfectResume::class.java)?.guideSkip(mContext, it)
            }
            dismiss()
        }
    }

    class Builder(
        supplier: Supplier<DialogGuidePerfectResumeTips>,
    ) : BottomSheetDialogTagged.Builder<DialogGuidePerfectResumeTips>(supplier) {
        fun setGuideInfo(guideInfo: InfoCompleteGuideResp): Builder {
            (this.mDialog as DialogGuidePerfectResumeTips).guideInfo = guideInfo
            return this
        }
    }

    companion object {
        /**
         * Only successful responses increment this, so after two answered requests every later
         * call reports false for the rest of the process.
         */
        var count = 0
        /**
         * Set when a request starts, not when it finishes, so a failed request also starts the
         * two-minute wait.
         */
        var lastGetTime = 0L

        /**
         * 判断是否需要显示完善引导弹窗
         */
        fun judgeGuidePerfectResume(
            chatId: String? = "0",
            isSelfWorkDetail: Boolean = false,
            fromBridge: Boolean = false,
            onCallBack: (Boolean, InfoCompleteGuideResp?) -> Unit
        ) {
            if (isSelfWorkDetail) {
                onCallBack(false, null)
                return
            }

            if (count >= 2) {
                onCallBack(false, null)
                return
            }

            // Integer division gives whole minutes: 119 seconds gives 1 and is blocked, while 120
            // seconds gives 2 and passes. The initial value of 0 always passes.
            val timeSub = (System.currentTimeMillis() - lastGetTime) / 1000 / 60

            if (timeSub < 2) {
                onCallBack(false, null)
                return
            }

            (AppGlobal.instance.topActivityOfStack ?: run {
                // Without a top activity there is nowhere to show the sheet, so false is reported
                // and lastGetTime is left unchanged.
                onCallBack(false, null)
                return
            }).let { topActivity ->
                lastGetTime = System.currentTimeMillis()
                // A null or non-numeric chatId is sent as 0.
                CommonRepository
                    .needsInfoCompletionGuide(3, chatId?.toLongOrNull() ?: 0L, 0)
                    .subscribeIo()
                    .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(topActivity, null)))
                    .observeMain()
                    .subscribe({ responseInfo ->
                        count++
                        if (responseInfo.data?.conditionType.orEmpty()
                                .isNotEmpty() && responseInfo.success() && responseInfo.data != null
                        ) {
                            // Bridge callers only get the data back and must display the prompt
                            // themselves.
                            if (!fromBridge) {
                                showDialog(topActivity, responseInfo.data!!)
                            }
                            onCallBack.invoke(true, responseInfo.data)
                        } else {
                            onCallBack.invoke(false, null)
                        }
                    }, {
                        // On error, count is not incremented, but the earlier lastGetTime update
                        // still blocks a retry for two minutes.
                        onCallBack.invoke(false, null)
                    })
                    .ignore()
            }
        }

        private fun showDialog(
            activity: Activity,
            guideInfo: InfoCompleteGuideResp
        ) {
            Builder(Supplier { DialogGuidePerfectResumeTips(activity) })
                .setGuideInfo(guideInfo)
                .build().show()
        }

    }
}
