/*
 * Shows a closable banner that invites the user to join a local group, with a headline run through
 * font() followed by a plain suffix. Tapping the body opens the group page through the H5
 * navigation helper. Taps and the banner's own visibility changes are logged as click and show
 * events that share one tracking map. The host hears about taps only through the optional
 * callbacks. The companion object keeps a per-user counter in the data store and compares it with
 * a configured threshold.
 */
package com.jz.common.widget.streamer

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.bytedance.applog.tracker.Tracker
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.R
import com.jz.common.databinding.CommonTipsJoinNativeGroupViewBinding
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.font

class JoinNativeGroupBannerForWorkWorker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private lateinit var mViewBinding: CommonTipsJoinNativeGroupViewBinding

    private var onClickCloseListener: (() -> Unit)? = null
    private var onClickCopyListener: (() -> Unit)? = null
    private var onClickGoLookListener: (() -> Unit)? = null
    /**
     * Set only when the inflating context is itself a FragmentActivity, and stays null for any
     * other context.
     */
    private var mActivity: FragmentActivity? = null


    init {
        initView()
    }

    private fun initView() {
        if (context is FragmentActivity) mActivity = (context as FragmentActivity?)
        // The binding is attached to this LinearLayout. It must be assigned before
        // initOnClickListener runs, because the lateinit field is read there.
        mViewBinding =
            CommonTipsJoinNativeGroupViewBinding.inflate(LayoutInflater.from(context), this, true)

        // Only the headline passes through font(). The suffix is appended as plain text, and the
        // builder is copied into an immutable SpannedString.
        mViewBinding.ivText.text = SpannedString(SpannableStringBuilder().apply {
            append(
                "加入本地群".font(
                    context,
                    R.font.scaffold_alishuhe_family
                )
            )
            append("·和更多牛人交流")
        })
        initOnClickListener()
    }

    private fun initOnClickListener() {
        // The page jump and the click event happen before the host callback, so the callback runs
        // after navigation has been requested.
        mViewBinding.clParentJoinNativeGroup.setOnClickListener {
            Tracker.onClick(it)
            CommonH5NavigationUtil.jumpToJoinNativeGroupPage()
            AppMarKEventUtil.initialize().clickInfo(getMarkMap())
            onClickGoLookListener?.invoke()
        }
        // Closing only notifies the host. The banner does not hide or remove itself.
        mViewBinding.ivNativeGroupClose.setOnClickListener {
            Tracker.onClick(it)
            onClickCloseListener?.invoke()
        }
    }

    /**
     * The show event and the click event use the same label, so they can be matched against each
     * other.
     */
    private fun getMarkMap(): MeerkatMap = getPublicInfoMap(
        "微信群_去看看"
    )

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // onVisibilityChanged also fires when an ancestor's visibility changes. The type check
        // limits the show event to changes of this banner itself.
        if (changedView is JoinNativeGroupBannerForWorkWorker && visibility == View.VISIBLE) {
            AppMarKEventUtil.initialize().showInfo(getMarkMap())
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    fun setOnClickCopyListener(onClickCopyListener: (() -> Unit)?) {
        this.onClickCopyListener = onClickCopyListener
    }

    fun setOnClickCloseListener(onClickCloseListener: (() -> Unit)?) {
        this.onClickCloseListener = onClickCloseListener
    }

    fun setOnClickGoLookListener(onClickGoLookListener: (() -> Unit)?) {
        this.onClickGoLookListener = onClickGoLookListener
    }

    companion object {
        fun isClickCopyGoWeChat(): Boolean {
            // True once the stored count reaches the configured N. For example, with N = 3, counts
            // 0 to 2 give false and 3 or more give true.
            return getClickCopyGoWeChatCount() >= SetupConfigManager.getJoinLocalGroupN()
        }

        fun saveClickCopyGoWeChat() {
            // The value is read and then written back plus one under a key suffixed with the user
            // id, so each user keeps a separate count.
            DataStoreProxy.instance().putValue(
                "common_click_copy_go_we_chat_count${UserManager.getUserId()}", getClickCopyGoWeChatCount() + 1
            )
        }

        private fun getClickCopyGoWeChatCount(): Int {
            // Returns 0 when nothing has been stored yet for this user.
            return DataStoreProxy.instance().getValue(
                "common_click_copy_go_we_chat_count${UserManager.getUserId()}", 0
            )
        }
    }
}
