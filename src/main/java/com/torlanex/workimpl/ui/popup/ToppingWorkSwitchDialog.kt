/*
 * Shows a bottom sheet where the user picks one job posting from a list and confirms or cancels. A
 * Builder collects the list, the pid that starts selected and a CallBacks block, then constructs
 * the dialog. The dialog reads the list and starting pid once, while it is being constructed. It
 * reads the callbacks only when a click, show or dismiss happens. On confirm, the adapter's
 * selected pid is matched back to a JobListBean and passed to the caller.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.torlanex.workimpl.adapter.ToppingDialogWorkSwitchAdapter
import com.torlanex.workimpl.bean.sticky.JobListBean
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.scaffold.dp
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogToppingWorkSwitchBinding
import com.jz.workimpl.databinding.WorkItemFooterNoMoreBinding

/**
 * 置顶招工-切换招工
 * */
class ToppingWorkSwitchDialog(context: Context, private val builder: Builder) :
    BottomSheetDialogTagged(context, R.style.CommonDatePickerBottomSheetDialog) {

    private val vb: WorkDialogToppingWorkSwitchBinding = WorkDialogToppingWorkSwitchBinding.inflate(LayoutInflater.from(context))

    private val vbFooter = WorkItemFooterNoMoreBinding.inflate(LayoutInflater.from(context))

    /**
     * Assigned in applyUiAttrs during construction. The confirm handler reads it with !!, so it
     * relies on that assignment having run.
     */
    private var adapter :ToppingDialogWorkSwitchAdapter? = null

    init {
        setContentView(vb.root)
        applyUiAttrs()
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        vb.tvCancel.setOnClickListener { v ->
            builder.callBacks?.cancel?.invoke(v)
            dismiss()
        }

        // If no bean's pid equals the adapter's currentPid, confirm receives null. For example,
        // this happens when the starting pid was -1 and the user never picked a row.
        vb.tvConfirm.setOnClickListener { v ->
            val jobInfoBean = builder.list?.firstOrNull {
                it.pid == adapter!!.currentPid
            }
            builder.callBacks?.confirm?.invoke(v, jobInfoBean)
            dismiss()
        }

        // Inside this run block, the plain `adapter` resolves to the RecyclerView's adapter. The
        // dialog's own field is set separately through the qualified `this@`.
        vb.rvWork.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SimpleSpaceDecoration(8.dp))
            val list = builder.list ?: emptyList()
            adapter = ToppingDialogWorkSwitchAdapter(list.toMutableList()).also {
                it.currentPid = builder.current
                this@ToppingWorkSwitchDialog.adapter = it
                it.setFooterView(vbFooter.root)
            }
        }

        vb.viewEmpty.setEmptyTips("暂时没有其他招工信息哦~")
        // A null list and an empty list both show the empty view and hide the RecyclerView.
        if(builder.list.isNullOrEmpty()){
            vb.viewEmpty.visibility = View.VISIBLE
            vb.rvWork.visibility = View.GONE
        }else{
            vb.viewEmpty.visibility = View.GONE
            vb.rvWork.visibility = View.VISIBLE
        }
    }

    override fun show() {
        super.show()
        builder.callBacks?.show?.invoke()
    }

    /**
     * Cancel and confirm both end in dismiss, so hide always fires after their callbacks.
     */
    override fun dismiss() {
        super.dismiss()
        builder.callBacks?.hide?.invoke()
    }

    class CallBacks {
        internal var show: (() -> Unit)? = null
        internal var hide: (() -> Unit)? = null
        internal var cancel: ((View) -> Unit)? = null
        internal var confirm: ((View,JobListBean?) -> Unit)? = null

        fun show(action: () -> Unit) { this.show = action }
        fun hide(action: () -> Unit) { this.hide = action }
        fun cancel(action: (View) -> Unit) { this.cancel = action }
        fun confirm(action: (View,JobListBean?) -> Unit) { this.confirm = action }
    }

    class Builder(val context: Context) {

        var list : List<JobListBean>? = null

        /**
         * -1 stands for "no pid given", because setCurrent maps null to it.
         */
        var current : Int = -1

        var callBacks : CallBacks?= null


        fun setList(list: List<JobListBean>?) = apply {
            this.list = list
        }

        fun setCurrent(pid: Int?) = apply {
            this.current = pid ?: -1
        }

        /**
         * Each call replaces the whole CallBacks object, so any earlier registration is lost.
         */
        fun registerCallback(callBacks: CallBacks.() -> Unit) = apply {
            this.callBacks = CallBacks().apply(callBacks)
        }

        fun build() = ToppingWorkSwitchDialog(context, this)
    }
}
