/*
 * Shows a dialog pinned to the top of the screen that explains location use. It is full width, not
 * dimmed, has a transparent background and is sized to the real screen height. Tapping the outer
 * llParent dismisses it, while llExplain consumes its own taps so they don't reach llParent.
 * Window styling runs in onViewCreated, once the dialog window exists, and the binding is usable
 * only from onCreateView on.
 */
package com.jz.basic.tools.permissionx.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jz.basic.databinding.BasicDialogLocationExplainBinding
import com.jz.basic.tools.ScreenHeightUtils

/**
 * 定位说明
 */
class LocationExplainDialog : DialogFragment() {
    private lateinit var viewBinding: BasicDialogLocationExplainBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = BasicDialogLocationExplainBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomShow()
        setDialogHeight()

        viewBinding.llParent.setOnClickListener {
            dismiss()
        }

        // 阻止点击事件穿透
        viewBinding.llExplain.setOnClickListener {}
    }


    /**
     * Despite the method name, gravity is TOP. Zero decor padding plus MATCH_PARENT width lets the
     * content reach both side edges, and reassigning attributes applies the edited params.
     */
    private fun setBottomShow() {
        //显示在顶部
        val window = dialog?.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.TOP
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            //取消遮罩
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
            window.attributes = layoutParams
        }
    }

    /**
     * Making llParent as tall as the real screen lets its dismiss-on-tap area cover the whole
     * display.
     */
    private fun setDialogHeight() {
        val layoutParams = viewBinding.llParent.layoutParams
        layoutParams.height = ScreenHeightUtils.getScreenRealHeight(context)
        viewBinding.llParent.layoutParams = layoutParams
    }

    fun show(activity: FragmentActivity) {
        // The tag joins the activity's class name and hash code, e.g. MainActivity@12345, so
        // different Activity instances get different tags.
        show(activity.supportFragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
    }

    companion object {
        fun showDialog(activity: FragmentActivity): LocationExplainDialog {
            val dialog = LocationExplainDialog()
            dialog.show(activity)
            return dialog
        }
    }
}
