/*
 * Renders a chat message that carries a worker's profile as a card. setDetailViewData parses the
 * message's JSON payload and fills in the name, salary, introduction, wanted work types and who
 * started the chat. It then asks WorkTypeService, on an IO thread, whether those work types are
 * enterprise ones, and picks one of two detail layouts from the answer. The card has a folded
 * strip (slTopView) and an expanded panel (clBottomView); the click handlers switch between them,
 * and tapping either one opens the worker's card. The stored messageBean is what the click path
 * reads, so taps before any data is set do nothing.
 */
package com.torlanex.jlongg.main.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.MessageViewFindWorkerDetailBinding
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.bean.MessageBean
import com.torlanex.jlongg.work.bean.WorkerDetailMessage
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.repo.WorkerRepository
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.StringUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.popup.toast.JgjCommonToast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FindWorkerDetailView : LinearLayout {
    private lateinit var mContext: Context
    /**
     * Kept so goToUserBusinessCard can parse the same payload again when the card is tapped.
     */
    private var messageBean: MessageBean? = null
    private var workTypeService: WorkTypeService? = null

    /**
     * Bound once in init; every later access uses safe calls.
     */
    var mViewBinding: MessageViewFindWorkerDetailBinding? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors chain here, so init runs exactly once whichever one inflates the
     * view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init()
    }

    /**
     * inflate with this as root attaches the layout's children to this LinearLayout, and bind
     * wraps that hierarchy. The service is built from the application instance, not the view's
     * context.
     */
    private fun init() {
        mViewBinding = MessageViewFindWorkerDetailBinding.bind(
            inflate(
                context,
                R.layout.message_view_find_worker_detail,
                this
            )
        )
        workTypeService =
            WorkTypeService((UclientApplication.getInstance() as Context))
        // Listeners are registered through mViewBinding, so this has to come after the binding is
        // assigned.
        initEvent()
    }

    /**
     * isReadInfo 1 shows the folded strip and any other value shows the expanded panel. If the
     * payload does not parse, the method returns before touching visibility or calling
     * showListener.
     */
    fun setDetailViewData(data: MessageBean, isReadInfo: Int, showListener: (() -> Unit)? = null) {
        messageBean = data
        data.apply {
            // The return inside apply leaves setDetailViewData itself.
            val workerDetailMessage = JsonProxy.instance().fromJson(msg_prodetails, WorkerDetailMessage::class.java) ?: return
            val builderExpect = StringBuilder()
            if(!workerDetailMessage.work_type.isNullOrEmpty()) {
                workerDetailMessage.work_type.forEach {
                    // Each name gets a trailing 、 that dropLast(1) removes, so types A and B show
                    // as "想找   A、B".
                    builderExpect.append(it.name + "、")
                }
                mViewBinding?.tvUserExpect?.text = "想找   " + builderExpect.dropLast(1)

                mViewBinding?.messageJobDetailTitleTop?.text =
                    "想找   " + builderExpect.dropLast(1)

                // Whether the wanted work types are enterprise ones is looked up off the main thread
                Observable.create<Boolean> { emitter ->
                    val workTypeList: MutableList<Long> = mutableListOf()
                    // The codes are collected inside the source, so they are gathered on the IO
                    // thread with the query.
                    workerDetailMessage.work_type.forEach {
                        workTypeList.add(it.code)
                    }
                    if (workTypeService != null) {
                        emitter.onNext(workTypeService!!.queryWorkTypeIsEnterprise(workTypeList))
                    } else {
                        emitter.onNext(false)
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        val detailBuilder = StringBuilder()
                        // Enterprise layout: sex, age with 岁, degree and work_years with 年, joined
                        // by " · ". Fields that are empty or not positive are skipped, and
                        // dropLast(2) removes the final separator's last two characters.
                        if (it) {
                            if (!TextUtils.isEmpty(workerDetailMessage.sex)) {
                                detailBuilder.append("${workerDetailMessage.sex} · ")
                            }
                            if (workerDetailMessage.age > 0) {
                                detailBuilder.append("${workerDetailMessage.age}岁 · ")
                            }
                            if (!TextUtils.isEmpty(workerDetailMessage.degree)) {
                                detailBuilder.append("${workerDetailMessage.degree} · ")
                            }
                            if (workerDetailMessage.work_years > 0) {
                                detailBuilder.append("${workerDetailMessage.work_years}年 · ")
                            }
                            // Checked before trimming, so the line is hidden only when none of the
                            // four fields was added.
                            mViewBinding?.tvUserDetail?.visibility =
                                if (detailBuilder.isNullOrEmpty()) GONE else VISIBLE
                            mViewBinding?.tvUserDetail?.text =
                                detailBuilder.toString().dropLast(2)
                            mViewBinding?.tvTakePosition?.visibility = View.VISIBLE
                            // Overrides the line above: the row shows only when has_worked_show is
                            // not blank.
                            mViewBinding?.tvTakePosition?.visibility =
                                if (workerDetailMessage.has_worked_show.isNullOrBlank()) View.GONE else View.VISIBLE
                            mViewBinding?.tvTakePosition?.text =
                                "做过   " + workerDetailMessage.has_worked_show
                        } else {
                            // Non-enterprise layout reads work_year rather than work_years and
                            // ends with the work types. For example, 男, 30, 5 and types A, B give
                            // "男 · 30岁 · 5年工龄 · A、B". This branch runs only with at least one
                            // type, so the text is never empty.
                            if (!TextUtils.isEmpty(workerDetailMessage.sex)) {
                                detailBuilder.append("${workerDetailMessage.sex} · ")
                            }
                            if (workerDetailMessage.age > 0) {
                                detailBuilder.append("${workerDetailMessage.age}岁 · ")
                            }
                            if (workerDetailMessage.work_year > 0) {
                                detailBuilder.append("${workerDetailMessage.work_year}年工龄 · ")
                            }
                            detailBuilder.append(builderExpect.toString().dropLast(1))

                            mViewBinding?.tvTakePosition?.visibility = View.GONE
                            mViewBinding?.tvUserDetail?.visibility =
                                if (detailBuilder.isNullOrEmpty()) GONE else VISIBLE
                            mViewBinding?.tvUserDetail?.text = detailBuilder.toString()
                        }
                        // Enterprise cards show the expected-types line and hide the introduction;
                        // other cards do the reverse.
                        mViewBinding?.messageJobDetailDescribe?.visibility =
                            if (it) GONE else VISIBLE
                        mViewBinding?.tvUserExpect?.visibility = if (it) VISIBLE else GONE
                    }
            } else {
                // With no work types there is no lookup: the type and detail rows are cleared and
                // hidden. messageJobDetailDescribe keeps whatever visibility it had before.
                mViewBinding?.tvUserExpect?.text = ""
                mViewBinding?.tvUserExpect?.visibility = GONE
                mViewBinding?.messageJobDetailTitleTop?.text = ""
                mViewBinding?.tvUserDetail?.text = ""
                mViewBinding?.tvUserDetail?.visibility = GONE
                mViewBinding?.tvTakePosition?.text = ""
                mViewBinding?.tvTakePosition?.visibility = View.GONE
            }
            mViewBinding?.tvUserName?.text = workerDetailMessage.real_name
            mViewBinding?.tvUserSalary?.text = workerDetailMessage.salary
            mViewBinding?.messageJobDetailDescribe?.text = workerDetailMessage.introduce
            // "(由你发起)" only when the current user sent the message and isShow_opposite_send is
            // false; otherwise "(对方发起)".
            mViewBinding?.tvSend?.text =
                if ((msg_sender == UserManager.getUserId()
                            && !workerDetailMessage.isShow_opposite_send)
                ) "(由你发起)" else "(对方发起)"
        }
        // The fold state is reset on every bind, discarding any earlier toggle.
        if (isReadInfo == 1) {
            mViewBinding?.slTopView?.visibility = View.VISIBLE
            mViewBinding?.clBottomView?.visibility = View.GONE
        } else {
            mViewBinding?.slTopView?.visibility = View.GONE
            mViewBinding?.clBottomView?.visibility = View.VISIBLE
        }
        visibility = View.VISIBLE
        showListener?.invoke()
    }

    private fun initEvent() {
        // ivUnfoldTop expands the card and ivUnfold folds it; tapping the body of either state
        // opens the card.
        mViewBinding?.ivUnfoldTop?.setOnClickListener {
            mViewBinding?.slTopView?.visibility = View.GONE
            mViewBinding?.clBottomView?.visibility = View.VISIBLE
        }
        mViewBinding?.ivUnfold?.setOnClickListener {
            mViewBinding?.slTopView?.visibility = View.VISIBLE
            mViewBinding?.clBottomView?.visibility = View.GONE
        }
        mViewBinding?.clBottomView?.setOnClickListener {
            goToUserBusinessCard()
        }
        mViewBinding?.slTopView?.setOnClickListener {
            goToUserBusinessCard()
        }
    }

    /**
     * The click event is logged right after the request starts, before its result, whether or not
     * the card then opens.
     */
    private fun goToUserBusinessCard() {
        messageBean?. apply {
            val workerInfo = JsonProxy.instance().fromJson(msg_prodetails, WorkerDetailMessage::class.java) ?:return
            WorkerRepository()
                .getWorkerDetail(workerInfo.uid)
                .subscribeIo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Failed responses, null data and errors do nothing.
                    if (it.success() && it.data != null) {
                        when {
                            // A work status of 1 shows a toast instead of opening the card; any
                            // other status opens it.
                            it.data?.getWorkStatus() == 1 -> {
                                JgjCommonToast.instance().showShortToast(
                                    context,
                                    "抱歉，对方已经找到工作或暂不找工作了",
                                    -2
                                )
                            }
                            else -> {
                                CommonH5NavigationUtil.jumpToOtherUserCard(
                                    "uid=${workerInfo.uid}",
                                    workerInfo.uid
                                )
                            }
                        }
                    }
                }, { })
            // role is 2 when the current user sent the message, otherwise 1.
            var role =1
            if(TextUtils.equals(UserManager.getUserId(),msg_sender)){
                role=2
            }
            clickBusinessCard(StringUtils.stringToInt(workerInfo.uid),role)
        }
    }
    /**
     * Public; sends the event with page "/chat" and the app's current user id, converted by
     * AppMarKEventUtil.
     */
    fun clickBusinessCard(uid: Int,role:Int) {
        Meerkat.onEvent(
            "click_business_card",
            MeerkatMap()
                .append("page", "/chat")
                .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
                .append("uid", uid)
                .append("role", role)
        )
    }

    /**
     * Same effect as tapping ivUnfold, so callers outside the view can fold it.
     */
    fun foldBottomView() {
        mViewBinding?.slTopView?.visibility = View.VISIBLE
        mViewBinding?.clBottomView?.visibility = View.GONE
    }
}
