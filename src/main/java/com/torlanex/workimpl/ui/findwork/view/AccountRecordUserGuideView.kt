/*
 * Builds a full-screen overlay that attaches itself to the activity's decor view and places a dot
 * at the window position of a given anchor view. It removes itself on tap or after ten seconds.
 * show records in DataStoreProxy that the guide was shown, and the companion lets callers read or
 * clear that flag. It needs a FragmentActivity as its context; with any other context, show
 * returns at once.
 */
package com.torlanex.workimpl.ui.findwork.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.workimpl.databinding.WorkUserGuideViewAccountRecordBinding

/**
 * 激活提示去记账
 */
class AccountRecordUserGuideView : RelativeLayout {
    private lateinit var mViewBinding: WorkUserGuideViewAccountRecordBinding
    /**
     * Set by show and cleared only when dismiss actually detaches the view, so repeated dismiss
     * calls do nothing.
     */
    private var isShow = false
    private var mActivity: FragmentActivity? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        val activity = context
        if (activity is FragmentActivity) {
            mActivity = activity
        }
        mViewBinding = WorkUserGuideViewAccountRecordBinding.inflate(LayoutInflater.from(context), this, true)
        mViewBinding.clParent.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
    }

    private fun getAtViewRect(atView: View): Rect {
        val location = IntArray(2)
        //获取要显示的view在屏幕中的位置
        atView.getLocationInWindow(location)
        // Uses window coordinates and measured size, so an anchor that has not been measured yet
        // gives a zero-sized rect at its position.
        return Rect(location[0], location[1], location[0] + atView.measuredWidth, location[1] + atView.measuredHeight)
    }

    private fun setDotView(atView: View) {
        val atViewRect = getAtViewRect(atView)
        val dotViewLayoutParams = mViewBinding.llDot.layoutParams
        // Margins are applied only when llDot sits in a ConstraintLayout; the dot is placed 20 px
        // left of the anchor's left edge and level with its top.
        if (dotViewLayoutParams is ConstraintLayout.LayoutParams) {
            dotViewLayoutParams.topMargin = atViewRect.top
            dotViewLayoutParams.leftMargin = atViewRect.left - 20
            mViewBinding.llDot.layoutParams = dotViewLayoutParams
        }
    }

    private fun getGuideViewLayoutParams(): ViewGroup.LayoutParams {
        //获取屏幕宽高
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val screenHeight = DisplayUtils.getScreenHeightContainStatusBarAndNavBar(context)
        // Height is the full screen, including status and navigation bars, minus the navigation
        // bar height, so the overlay stops at the navigation bar.
        return ViewGroup.LayoutParams(screenWidth, screenHeight - DisplayUtils.getNavBarHeight(mActivity?.window))
    }

    fun show(atView: View) {
        val activity = mActivity ?: return
        setDotView(atView)
        //将当前view添加到decorView上
        val decorView = activity.window?.decorView as? ViewGroup
        // Detaching from any earlier parent first lets show be called again without addView
        // throwing for a view that already has a parent.
        if (parent is ViewGroup) {
            val mParent = parent as ViewGroup
            mParent.removeView(this)
        }
        layoutParams = getGuideViewLayoutParams()
        decorView?.addView(this, layoutParams)
        saveShow()
        this.isShow = true
        // If the user already tapped the overlay away, isShow is false and this delayed dismiss
        // does nothing.
        postDelayed({
            dismiss()
        }, 10000)
    }

    fun dismiss() {
        if (!isShow) {
            return
        }
        val mParent = parent
        if (mParent is ViewGroup) {
            mParent.removeView(this)
            isShow = false
        }
    }

    companion object {
        private const val KEY = "work_account_record_guide_view_show"

        fun saveShow() {
            DataStoreProxy.instance().putValue(KEY, true)
        }

        fun isShowed(): Boolean {
            // The cast assumes the store holds a Boolean for this key.
            return DataStoreProxy.instance().getValue(KEY, false) as Boolean
        }

        fun clearSaveShow() {
            DataStoreProxy.instance().remove(KEY, "")
        }
    }

}
