/*
 * Fetches the user's risk tags and, when the account needs authentication and the user is not yet
 * verified, shows a prompt that leads to the real-name page. judgeForceRealName can wrap the
 * request in the activity's loading indicator. On the main thread it then either shows the prompt
 * through showDialog or continues the caller's flow through nextCallBack.
 */
package com.jz.common.dialog

import android.app.Activity
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.dialog.TextContentSingleFilledBtWctDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 强制用户完成实名认证弹窗
 *
 */
class DialogForceRealNameAuth {

    companion object {
        /**
         * Returns the subscription so the caller can dispose of it. nextCallBack runs in every
         * outcome except when the prompt is shown, including on errors and when the activity is
         * gone.
         */
        fun judgeForceRealName(activity: Activity?, nextCallBack: (()->Unit)? = null, clickCloseListener: (() -> Unit)? = null, confirmListener: (() -> Unit)? = null, isShowLoading: Boolean = true): Disposable {
            var disposable = CommonRepository.getUserRiskTags()
                    .observeOn(AndroidSchedulers.mainThread())
            if(isShowLoading){
                disposable = disposable.compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
            }
            return disposable.subscribe(Consumer {
                // A destroyed or finishing activity cannot host the dialog, so the flow continues
                // as if no authentication were needed.
                if (activity == null || activity.isDestroyed || activity.isFinishing) {
                    nextCallBack?.invoke()
                    return@Consumer
                }

                // All three must hold: the response succeeded, needAuthenticate is true, and the
                // local user is unverified. A null data field counts as not needing
                // authentication.
                if(it.success() && it.data?.needAuthenticate == true && !UserManager.isVerified()){
                    showDialog(activity, clickCloseListener, confirmListener)
                }else{
                    nextCallBack?.invoke()
                }
            }, Consumer {
                nextCallBack?.invoke()
            })
        }

        internal fun showDialog(activity: Activity, clickCloseListener: (() -> Unit)? = null, confirmListener: (() -> Unit)? = null){
            TextContentSingleFilledBtWctDialog.Builder({
                TextContentSingleFilledBtWctDialog(activity)
            })
                    .setContentText("为了更好保障您的权益，请您及时进行实名认证！")
                    .setBottomBtText("去看看")
                    .setTitleText("温馨提示")
                    .setCancelableOnTouchOutside(false)
                    .setOnDialogViewClickListener { popup, v ->
                        if (popup !is TextContentSingleFilledBtWctDialog) return@setOnDialogViewClickListener
                        // Only the close icon and the bottom button react, and each dismisses
                        // first. Close then calls clickCloseListener, while the button opens the
                        // real-name page before calling confirmListener.
                        when (v.getId()) {
                            popup.closeableTitleBinding.ibClose.id -> {
                                popup.dismissPopup()
                                clickCloseListener?.invoke()
                            }

                            popup.singleFilledBtBinding.btBottom.id -> {
                                popup.dismissPopup()
                                CommonH5NavigationUtil.jumpToRealNameAuthPage()
                                confirmListener?.invoke()
                            }

                            else -> {

                            }
                        }
                    }
                    .build().show()
        }
    }
}
