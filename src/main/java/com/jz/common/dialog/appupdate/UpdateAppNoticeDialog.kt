/*
 * Center dialog that shows update notes from AppUpdateInfo, with a close button, an update button
 * and a download progress group inflated through view binding. AppUpdateHelper builds it with
 * Builder, passes in the info through setUpdateInfo, and handles both button clicks via the popup
 * click listener. The binding is exposed through viewBinding so the helper can drive the progress
 * views. show does nothing for a destroyed activity; otherwise it reports to
 * AppUpdateHelper.performOnAfterDialogShow.
 */
package com.jz.common.dialog.appupdate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Supplier
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.databinding.CommonDialogUpdateAppNoticeBinding
import com.jz.common.utils.GrayViewUtil
import com.jz.scaffold.R
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.scaffold.textview.setTextBoldDefault

class UpdateAppNoticeDialog(context: Context): CenterDialog(context, R.style.ScaffoldDialogCenter) {

    private var mUpdateInfo: AppUpdateInfo? = null

    /**
     * Inflated with no parent so init can set it as the content view before the gray theme is
     * applied to its root.
     */
    private val mViewBinding = CommonDialogUpdateAppNoticeBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(mViewBinding.root)
        setAppGrayTheme()
    }

    val viewBinding: CommonDialogUpdateAppNoticeBinding get() = mViewBinding

    private fun setAppGrayTheme() {
        GrayViewUtil.setGray(mViewBinding.root)
    }

    override fun show() {
        // Returning here also skips performOnAfterDialogShow, so a dialog that never appeared
        // records no timestamp and enqueues nothing.
        if (AppUpdateHelper.checkDestroyed(context)) return
        super.show()
        AppUpdateHelper.performOnAfterDialogShow(mUpdateInfo?.forceUpdate?: false, mUpdateInfo?.manualUpdate?: false)
    }

    override fun adjustWindowSize() {
        window?.apply { 
            val lp = attributes
            // The width is the screen width less 88 dp as converted by dp2px, and the height
            // follows the content.
            lp.width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 88)
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        mViewBinding.apply { 
            btnUpdate.setTextBoldDefault()
            tvDownloadProgress.setTextBoldDefault()

            ViewUtils.expendTouchArea(ivClose, 100)

            // If mUpdateInfo is still null here, the content text, the close button's visibility
            // and the background keep their layout values. A forced update hides the close button,
            // leaving the update button as the only way out.
            mUpdateInfo?.apply { 
                tvNewVersionContent.text = this.updateContent
                ivClose.visibility = if (forceUpdate) View.GONE else View.VISIBLE
                if (this.viewBgResId != 0) viewTopTitle.setBackgroundResource(this.viewBgResId)
            }
            // Both buttons go through mOnClickListenerForPopup, and the receiver tells them apart
            // by view id.
            ivClose.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this@UpdateAppNoticeDialog, it) }
            // A click listener makes the progress bar clickable, so taps on it are consumed and do
            // nothing.
            pbDownload.setOnClickListener { }//添加空的点击监听事件
            btnUpdate.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this@UpdateAppNoticeDialog, it) }
        }
    }
    
    class Builder<D: UpdateAppNoticeDialog?>: CenterDialog.Builder<D> {
        constructor(supplier: Supplier<D>): super(supplier)

        /**
         * Writes straight into the dialog that the builder created from the supplier; if mDialog
         * is null the info is dropped. Returning the builder keeps the chain going.
         */
        fun setUpdateInfo(updateInfo: AppUpdateInfo?): Builder<D> {
            val dialog: UpdateAppNoticeDialog? = this.mDialog as UpdateAppNoticeDialog?
            dialog?.mUpdateInfo = updateInfo
            return this
        }
    }
}
