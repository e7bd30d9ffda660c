/*
 * Privacy-number dialing prompt whose layout depends on showType; it lets the user dial through a
 * secure number or the real number. The Builder writes showType, phoneNum, pid and uid into the
 * dialog. applyUiAttrs turns these values into view visibility, text and click tracking, and show
 * logs a display event. Dial and close clicks are tracked and then passed to the base class's
 * default listener, so the caller decides what each button does.
 */
package com.jz.common.contact.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.util.Supplier
import com.jz.common.R
import com.jz.common.databinding.CommonDialogDialPromptBinding
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.popup.dialog.CenterDialog

class DialPromptDialog(context: Context) :
    CenterDialog(context, R.style.ScaffoldDialogCenter) {
    private val mViewBinding = CommonDialogDialPromptBinding.inflate(LayoutInflater.from(context))
    /**
     * Values 2, 3, 4 and 5 change the layout in applyUiAttrs. Analytics only tell types 2 and 3
     * (reported as type 2) apart from all others (reported as type 1).
     */
    private var showType = 1// 显示类型
    private var phoneNum = ""
    /**
     * Read once when the dialog is constructed; a value of 0 hides the secure-number tip even for
     * types 2 to 4.
     */
    private var mDialogSwitch = SetupConfigManager.privacyPopStyleSwitch//隐私号弹窗样式开关

    private var pid = ""
    private var uid = ""

    init {
        setContentView(mViewBinding.root)
    }

    override fun adjustWindowSize() {
        val window = window ?: return
        val layoutParams = window.attributes
        // The target width is 85% of the screen width: with integer math, 1080 pixels gives 918.
        layoutParams.width = context.resources.displayMetrics.widthPixels * 85 / 100
    }


    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // The bottom tip appears only for types 2, 3 and 4.
        mViewBinding.tvTipBottomGetRealNum.visibility =if (setOf(2,3,4).contains(showType)) View.VISIBLE else View.GONE
        // Types 2 and 3 leave the real-dial button as the layout defines it, and every other type
        // shows it. Type 5 also hides the private option and its tip, shows the divider and
        // retitles the dialog for a direct call.
        if (!setOf(2,3).contains(showType)){
            if (showType==5){
                mViewBinding.btnPrivateDialing.visibility= View.GONE
                mViewBinding.tvTipsReal.visibility= View.GONE
                mViewBinding.viewLine.visibility= View.VISIBLE
                mViewBinding.tvRealTitle.text ="直接拨打电话"
            }
            mViewBinding.btnRealDialing.visibility=View.VISIBLE

        }
        // The phone-number tip and the link to change the secure number need both a non-zero
        // switch and type 2, 3 or 4.
        if (mDialogSwitch != 0) {
            if (setOf(2,3,4).contains(showType)){
                mViewBinding.tvTipsContent.text ="您的号码${phoneNum}可使用安全号呼出"
                mViewBinding.tvTipsContent.visibility= View.VISIBLE
                mViewBinding.tvGoModifyPrivateDialing.visibility= View.VISIBLE
            }
        }
        mViewBinding.ivClose.setOnClickListener { v: View? ->
            val map = getPublicClickMap("关闭隐私号弹窗","popup",23).apply {
                // Reported type is 2 for show types 2 and 3 and 1 otherwise. pid and uid are
                // converted by stringToInteger, and every button and the show event attach these
                // same three fields.
                this["type"] =if (showType==2||showType==3)2 else 1
                this["pid"] = AppMarKEventUtil.stringToInteger(pid)
                this["uid"] = AppMarKEventUtil.stringToInteger(uid)
            }
            AppMarKEventUtil.initialize().clickButton(map)
            // After tracking, the click is handed to the base dialog's default listener, as with
            // the two dial buttons.
            dispatchViewClickingToDefaultListener(v)
        }
        mViewBinding.btnPrivateDialing.setOnClickListener { v: View? ->
            val map = getPublicClickMap("使用隐私号拨打","popup",20).apply {
                this["type"] =if (showType==2||showType==3)2 else 1
                this["pid"] = AppMarKEventUtil.stringToInteger(pid)
                this["uid"] = AppMarKEventUtil.stringToInteger(uid)
            }
            AppMarKEventUtil.initialize().clickButton(map)
            dispatchViewClickingToDefaultListener(v)
        }
        mViewBinding.btnRealDialing.setOnClickListener { v: View? ->
            val map = getPublicClickMap("使用真实号码拨打","popup",21).apply {
                this["type"] =if (showType==2||showType==3)2 else 1
                this["pid"] = AppMarKEventUtil.stringToInteger(pid)
                this["uid"] = AppMarKEventUtil.stringToInteger(uid)
            }
            AppMarKEventUtil.initialize().clickButton(map)
            dispatchViewClickingToDefaultListener(v)
        }
        mViewBinding.tvGoModifyPrivateDialing.setOnClickListener {
            // Opens the help page without tracking the click or dismissing the dialog.
            CommonH5NavigationUtil.jumpToPrivatePhoneHelpPage()
        }
    }

    override fun show() {
        super.show()
        // Fired each time the dialog is shown, with the current user id and page plus the same
        // type, pid and uid fields as the clicks.
        MeerkatMap().append("user_id",AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
            .append("page",MarkCompatUtil.getMarKatPage())
            .append("title","隐私号弹窗")
            .append("type",if (showType==2||showType==3)2 else 1)
            .append("pid",AppMarKEventUtil.stringToInteger(pid))
            .append("uid",AppMarKEventUtil.stringToInteger(uid)).let { Meerkat.onEvent("show_modal", it) }
    }

    class Builder<D : DialPromptDialog>(build: Supplier<D>) :
        CenterDialog.Builder<D>(build) {

        // 显示类型
        fun setShowType(showType: Int): Builder<D> {
            // mDialog is nullable, so when it is null the value is dropped without error.
            // applyUiAttrs reads these fields, so values set after it runs do not change the
            // views.
            mDialog?.showType = showType
            return this
        }

        fun setPhoneNum(phoneNum: String): Builder<D> {
            mDialog?.phoneNum = phoneNum
            return this
        }
        fun setPid(pid: String): Builder<D> {
            mDialog?.pid = pid
            return this
        }
        fun setUid(uid: String): Builder<D> {
            mDialog?.uid = uid
            return this
        }
    }

}
