/*
 * Binds worker cards into RecyclerView rows, each row built from one item's user, role, address,
 * salary, intro and work-type data, and subclasses fill the bottom section through
 * setBottomLayout. A row click stores the item's position in clickItemPosition and opens either
 * the viewer's own card or another user's card, built from a query string of list settings and a
 * parsed WeChat customer config. When a uid later arrives on the data-bus channel, setIsContact
 * uses that stored position to flag the item as contacted and redraw its row. Exposure events go
 * out at most once per uid until clearUidData empties the list. A watermark footer is added either
 * from the page number and item count or, failing that, by a one-shot layout measurement.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.findwork.dialog.DialogCertified
import com.torlanex.workimpl.ui.findwork.dialog.DialogCertifiedNot
import com.torlanex.workimpl.util.WorkHuntingBrowseUtil
import com.torlanex.workimpl.util.WorkUtil
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.json.JsonProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.ThemeUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.WeChatGroupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkRecycleItemListWorkerBinding

/**
 * @description 找附近工人 列表基类Adapter
 */
abstract class BaseListWorkerAdapter constructor(val mActivity: FragmentActivity) :
    CommonViewBindingAdapter<WorkerEntity, WorkRecycleItemListWorkerBinding>(null) {
    /**
     * The observer lives as long as the activity's lifecycle. Any non-empty payload is treated as
     * a uid for setIsContact, and any exception from it is printed and swallowed so a bad payload
     * cannot crash the list.
     */
    init {
        JgjDataBus.instance().with<String>("event_bridge_app_call").observeIn(
            mActivity as LifecycleOwner,
            {
                if (it.isNotEmpty()) {
                    try {
                        setIsContact(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Only one listener is held, and each set call replaces the previous one.
     */
    private var onItemChildClickListener: OnItemChildClickListener? = null

    fun setOnItemChildClickListener(onItemChildClickListener: OnItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener
    }

    /**
     * A null childView gets no handler. The listener is read when the click happens, so a listener
     * set after binding still receives clicks.
     */
    fun addOnItemChildClickListener(item: WorkerEntity, childView: View?) {
        childView?.setOnClickListener {
            onItemChildClickListener?.onChildClickListener(item, childView)
        }
    }

    /**
     * 专业聚合传递参数
     */
    var specialId: Long = 0
    var resultCallBack: ActivityResultCallback<ActivityResult>? = null
    /**
     * When true, bindData skips loading the avatar image.
     */
    var useVague = false
    /**
     * Appended to the card query as page_type only when greater than zero.
     */
    var pageType = 0//页面类型
    /**
     * Appended as work_type only when not null or empty.
     */
    var findWorkerWorkTypeId: String? = ""//工种类型

    //是否需要进行曝光埋点
    var enableMarkEvent = false

    //点击span item的下标值
    var clickItemPosition = -1

    /**
     * One-shot layout listener that decides after the RecyclerView has laid out whether the
     * watermark footer fits at the end of the list.
     */
    private class PublicityWatermarkLayoutListener(
        private val rv: RecyclerView,
        private val adapter: BaseListWorkerAdapter
    ) : OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself first so each registration runs once, and every fallback call to
            // addPublicityWatermarkFooterView registers a new one.
            rv.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val lp = rv.layoutParams
            val offset = rv.computeVerticalScrollOffset()
            val range = rv.computeVerticalScrollRange()
            val extent = rv.computeVerticalScrollExtent()
            val pixelCount = range.minus(extent)
            // A list that can scroll (range beyond extent) and is already scrolled gets the
            // footer, e.g. range 3000, extent 1800, offset 200 gives pixelCount 1200, so the
            // footer is added.
            if (range > 0 && pixelCount > 0 && offset > 0) {
                if (!adapter.hasFooterLayout()) adapter.addFooterView(PublicityWatermarkView(adapter.mActivity))
            } else {
                // Otherwise only a MATCH_PARENT list is checked, by estimating whether the content
                // plus one more row still fits the measured height.
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    val measuredHeight = rv.getMeasuredHeight()
                    if (measuredHeight > 0) {
                        // Throws ClassCastException if the list uses any other layout manager.
                        val layoutManager =
                            rv.getLayoutManager() as LinearLayoutManager
                        val lastCompleteVisibleItemPosition =
                            layoutManager.findLastCompletelyVisibleItemPosition()
                        val viewByPosition =
                            layoutManager.findViewByPosition(lastCompleteVisibleItemPosition)
                        // The view is null when no item is completely visible (position -1) or the
                        // row is not laid out, and in that case nothing is added.
                        if (viewByPosition != null) {
                            val rootHeight = viewByPosition.measuredHeight
                            // Estimates content height as (last fully visible position + 2) times
                            // that row's height: position 3 with 200 px rows gives 1000, which
                            // fits a 1200 px list, so the footer is added.
                            val viewTotalHeight = lastCompleteVisibleItemPosition.plus(2).times(rootHeight)
                            if (viewTotalHeight in 0..measuredHeight && !adapter.hasFooterLayout()) {
                                adapter.addFooterView(PublicityWatermarkView(adapter.mActivity))
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Called after a page loads, with dataSize as that page's item count and the default -1
     * meaning unknown.
     */
    fun addPublicityWatermarkFooterView(
        rv: RecyclerView,
        page: Int,
        dataSize: Int = -1
    ) {
        // An empty adapter gets no footer, and neither does a full page of 20, which can still be
        // followed by more pages.
        if (data.size == 0 || dataSize == 20) {
            return
        }
        //最后一页，item不足20条时执行这里的逻辑
        if (page >= 2 && dataSize >= 0 && dataSize < 20) {
            if (!hasFooterLayout()) {
                addFooterView(PublicityWatermarkView(mActivity))
            }
            return
        }
        //第一页，item>=5&&item<20
        if (page == 1) {
            if (5 <= dataSize && dataSize < 20) {
                // Clears existing footers before adding, so exactly one watermark remains for a
                // short first page of 5 to 19 items.
                removeAllFooterView()
                if (!hasFooterLayout()) {
                    addFooterView(PublicityWatermarkView(mActivity))
                }
                return
            }
        }
        //改变datas的数据大小，高度之类的可能出现的问题
        rv.viewTreeObserver.addOnGlobalLayoutListener(
            PublicityWatermarkLayoutListener(
                rv,
                this
            )
        )
    }

    //记录当前行的uid是否已经曝光过，如果曝光过则不在曝光
    private val uidData: MutableList<String> = ArrayList()

    /**
     * Linear search keeps each uid at most once in the exposure list.
     */
    private fun addUid(uid: String) {
        if (!uidData.contains(uid)) {
            uidData.add(uid)
        }
    }

    private fun containsUid(uid: String): Boolean {
        return uidData.contains(uid)
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<WorkRecycleItemListWorkerBinding> {
        return ViewBindingHolder<WorkRecycleItemListWorkerBinding>(
                WorkRecycleItemListWorkerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
    }

    /**
     * Subtracting the header count makes the position index the data list, which is what
     * clickItemPosition and setIsContact expect.
     */
    override fun handleViewData(holder: ViewBindingHolder<WorkRecycleItemListWorkerBinding>, itemData: WorkerEntity) {
        // adapterPosition can be NO_POSITION (-1) while an update is pending. setIsContact ignores
        // the resulting negative value.
        bindData(holder.viewBinding, itemData, holder.adapterPosition - headerLayoutCount)
    }

    /**
     * 刷新 基类item数据
     *
     * @param entity
     */
    private fun bindData(binding: WorkRecycleItemListWorkerBinding, entity: WorkerEntity, position: Int) {
        // Runs on every bind, and the uid list inside exposeMark keeps repeat binds from reporting
        // again.
        exposeMark(entity)
        if (entity.stick_info != null) {
            // The stick tag and icon show only when stick_info exists and its stick_status is 1.
            if (entity.stick_info == null || entity.stick_info!!.stick_status != 1) {
                binding.tvStick.visibility = View.GONE
                binding.ivIsStick.visibility = View.GONE
            } else {
                binding.tvStick.visibility = View.VISIBLE
                binding.ivIsStick.visibility = View.VISIBLE
            }
        } else {
            binding.tvStick.visibility = View.GONE
            binding.ivIsStick.visibility = View.GONE
        }
        entity.user_info?.let { userInfo ->
            entity.isBrowse = WorkHuntingBrowseUtil.browsedUid(
                userInfo.uid,
                "list"
            )
            if (!useVague) { //用户头像
                WorkUtil.setRoundHeadImage(
                    mActivity,
                    binding.ivUserHead,
                    userInfo.head_pic
                )
            }

            binding.tvUserName.text = userInfo.show_name
            // Gender 1 and 2 get a label, while any other positive value leaves the tag visible
            // with empty text.
            binding.tvSex.visibility = if (userInfo.gender > 0) View.VISIBLE else View.GONE
            binding.tvSex.text = when (userInfo.gender) {
                1 -> "男"
                2 -> "女"
                else -> ""
            }
            if (userInfo.age > 0) {
                binding.tvWorkYear.visibility = View.VISIBLE
                // An age of 32 renders as "32岁".
                binding.tvWorkYear.text = String.format("%s岁", userInfo.age)
            } else {
                binding.tvWorkYear.visibility = View.GONE
            }
            binding.tvNationality.visibility = View.GONE
            binding.tvIsVerified.setVisibility(if (entity.is_verified() == 1) View.VISIBLE else View.GONE)
            // The auth tag shows only for personal auth 1 combined with company auth 0.
            binding.tvIsAuth.visibility =
                if (entity.is_auth() == 1 && entity.is_company_auth() == 0) View.VISIBLE else View.GONE
            //role_type  1个人 2班组 3突击队
            binding.tvRoleTag.visibility = View.VISIBLE
            // Role types 1 to 3 get a label, and any other value hides the tag.
            when (entity.role_type) {
                1
                -> binding.tvRoleTag.text = "个人"

                2
                -> binding.tvRoleTag.text = "班组"

                3
                -> binding.tvRoleTag.text = "突击队"

                else -> binding.tvRoleTag.visibility = View.GONE
            }
            if (userInfo.work_year > 0) {
                binding.tvWorkAgeTag.visibility = View.VISIBLE
                // A work_year of 5 renders as "5年工龄".
                binding.tvWorkAgeTag.text = userInfo.work_year.toString() + "年工龄"
            } else {
                binding.tvWorkAgeTag.visibility = View.GONE
            }
            //期望工作地址和现居住地-有期望工作地址显示期望工作地址，否则显示现居地，都没有隐藏
            if (!userInfo.expect_addr_arr.isNullOrEmpty()
                || userInfo.current_city != null
                && !TextUtils.isEmpty(userInfo.current_city?.city_name)
            ) {
                // Because && binds tighter than ||, the row shows when expected addresses exist or
                // the current city has a non-empty name.
                binding.llJobAddress.visibility = View.VISIBLE
                if (!userInfo.expect_addr_arr.isNullOrEmpty()) {
                    // Expected cities are joined with "、", so two cities A and B read "A、B".
                    binding.tvJobAddress.text = userInfo
                        .expect_addr_arr
                        ?.joinToString("、") { addressBean ->
                            "" + addressBean.city_name
                        }
                } else {
                    binding.tvJobAddress.text = userInfo.current_city?.city_name ?: ""
                }
            } else {
                binding.llJobAddress.visibility = View.GONE
            }

            //工地报酬
            if (!userInfo.expect_salary_unit.isNullOrEmpty()) {
                // The reward row depends only on a non-empty unit.
                binding.llJobReward.visibility = View.VISIBLE
                if (userInfo.expect_salary_amount > 0) {
                    // With an amount above zero, the amount is styled in black and the unit
                    // follows it: amount 300 with unit U shows "300U". Otherwise the unit is shown
                    // alone.
                    binding.tvJobReward.text = SpanTextHelper()
                        .append(
                            userInfo
                                .expect_salary_amount
                                .toString(),
                            ContextCompat.getColor(
                                mActivity,
                                R.color.scaffold_color_000000
                            ),
                            0,
                            true,
                            false
                        )
                        .append(userInfo.expect_salary_unit.toString())
                        .build()
                } else {
                    binding.tvJobReward.text = userInfo.expect_salary_unit
                }
            } else {
                binding.llJobReward.visibility = View.GONE
            }

            // 简介
            if (userInfo.introduce_info != null && (
                        userInfo.introduce_info?.is_show() == 1
                                || userInfo.introduce_info?.is_show() == 3
                        )
                && !userInfo.introduce_info?.introduce.isNullOrEmpty()
            ) {
                // The intro shows only for is_show values 1 or 3 with non-empty text, and any
                // other value hides it.
                binding.llJobIntroduce.visibility = View.VISIBLE
                binding.tvJobIntroduce.text =
                    userInfo.introduce_info?.introduce
            } else {
                binding.llJobIntroduce.visibility = View.GONE
            }
        }
        //工种
        setWorkLabel(binding, entity.work_info)
        // The position is stored before navigating so a contact event coming back through the data
        // bus can find this row. Nothing happens when the uid is missing or empty.
        binding.layoutRoot.setOnClickListener { view ->
            clickItemPosition = position
            if (entity.user_info != null
                && entity.user_info!!.uid.length > 0
            ) {
                val uid = entity.user_info!!.uid
                // If the browse check returns false, the item is flagged browsed and the whole
                // list redraws so the row can show its browsed state.
                if (!WorkHuntingBrowseUtil.checkBrowsedUid(
                        uid,
                        "list"
                    )
                ) {
                    entity.isBrowse = true
                    notifyDataSetChanged()
                }
                if (TextUtils.equals(
                        entity.user_info!!.uid,
                        UserManager.getUserId()
                    )
                ) {
                    //我的名片
                    CommonH5NavigationUtil.jumpToUserCard()
                } else {
                    // Builds a query such as
                    // role_type=2&search=true&uid=123&work_type=7&isSwitch=1&wechat_account=A&page_type=3&eid=9,
                    // with the optional parts appended in this fixed order.
                    val jumpUrl = StringBuilder()
                    jumpUrl.append("role_type=" + entity.role_type)
                    jumpUrl.append("&search=true&uid=" + entity.user_info!!.uid)
                    if (!findWorkerWorkTypeId.isNullOrEmpty()) {
                        jumpUrl.append("&work_type=$findWorkerWorkTypeId")
                    }
                    //获取微信客服配置信息
                    val config = WeChatGroupConfigManager().config
                    // An empty config leaves isSwitch out of the query entirely.
                    if (config.isNotEmpty()) {
                        val customerBean: WechatCustomerConfigBean? =
                            try {
                                JsonProxy.instance()
                                    .fromJson(config, WechatCustomerConfigBean::class.java)
                            }catch (e:Exception){
                                // A parse failure yields null, which leads to isSwitch=0.
                                null
                            }
                        // The value is 1 only when both the global customer switch and the
                        // worker-detail switch are 1.
                        val switch =
                            if (customerBean != null &&
                                customerBean.wechatCustomerSwitch == 1 &&
                                customerBean.wechatCustomerPositionConfig != null &&
                                customerBean.wechatCustomerPositionConfig?.workerDetailSwitch == 1
                            ) {
                                1
                            } else {
                                0
                            }
                        jumpUrl.append("&isSwitch=").append(switch)
                        val wechatAccount =
                            customerBean
                                ?.wechatAccountData
                                ?.commonConfig
                                ?.wechatAccount
                        // The account is added only when the switch is on and the account is
                        // non-empty.
                        if (switch == 1 && !wechatAccount.isNullOrEmpty()) {
                            jumpUrl.append("&wechat_account=")
                                .append(wechatAccount)
                        }
                    }
                    //页面类型标识
                    if (pageType > 0) {
                        jumpUrl.append("&page_type=$pageType")
                    }
                    //传递专业聚合类型id
                    if (specialId > 0) {
                        jumpUrl.append("&eid=$specialId")
                    }
                    //他人名片
                    CommonH5NavigationUtil.jumpToOtherUserCard(
                        jumpUrl.toString(),
                        entity.user_info!!.uid
                    )
                }
            }
        }
        // Tapping the stick tag opens the viewer's own card, whichever worker the row shows.
        binding.tvStick.setOnClickListener {
            CommonH5NavigationUtil.jumpToUserCard()
        }
        // The empty listener makes the tag clickable, so its taps are consumed and do not reach
        // the row's click handler.
        binding.tvIsAuth.setOnClickListener {
        }
        // The dialog shown depends on the viewer's own verification state, not the worker's.
        binding.tvIsVerified.setOnClickListener {
            if (UserManager.isVerified()) {
                DialogCertified.showDialog(mActivity)
            } else {
                DialogCertifiedNot.showDialog(mActivity)
            }
        }
        //处理 不同的底部布局
        setBottomLayout(binding, entity)
    }

    /**
     * 处理 曝光排重
     */
    fun exposeMark(entity: WorkerEntity) {
        // Exposure is reported only when enabled and the viewer is logged in.
        if (!enableMarkEvent) return
        try {
            if (!UserManager.isLogin(mActivity)) return
            var uid = 0
            val userInfo = entity.user_info
            if (userInfo != null) {
                // A uid that is non-numeric or outside the Int range throws NumberFormatException,
                // which the catch swallows, so no event is sent. A uid of 0 is skipped.
                uid = userInfo.uid.toInt()
            }
            if (uid != 0) {
                // Each uid is reported once until clearUidData runs. The page name falls back to
                // "/find/worker" when the current tracking page is empty.
                if (!containsUid(uid.toString())) {
                    addUid(uid.toString())
                    //业务名片曝光
                    val markPage =
                        if (TextUtils.isEmpty(MarkCompatUtil.getMarKatPage())) {
                            "/find/worker"
                        } else {
                            MarkCompatUtil.getMarKatPage()
                        }
                    AppMarKEventUtil.initialize()
                        .displayBusinessCard(
                            markPage,
                            uid
                        )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 工种
     */
    private fun setWorkLabel(
        binding: WorkRecycleItemListWorkerBinding,
        workTypes: List<WorkProperty?>?
    ) {
        // A null or empty list hides the work-type container.
        if (workTypes == null || workTypes.isEmpty()) {
            binding.llJobTypes.visibility = View.GONE
            return
        }
        binding.llJobTypes.visibility = View.VISIBLE
        // A new tag adapter tinted with the theme's dark color is built on every bind.
        val adapter: WorkTypeTagAdapter = WorkTypeTagAdapter(
            mActivity,
            workTypes,
            ThemeUtils.getThemeColor(
                mActivity,
                R.attr.scaffold_theme_dark_2_color
            )
        )
        binding.expectTagView.setAdapter(adapter)
    }

    /**
     * Dims browsed rows to 0.55 alpha and restores full opacity otherwise, which matters because
     * holders are recycled.
     */
    fun changeItemClickUI(binding: WorkRecycleItemListWorkerBinding, entity: WorkerEntity) {
        if (entity.isBrowse) {
            binding.layoutRoot.alpha = 0.55f
        } else {
            binding.layoutRoot.alpha = 1f
        }
    }

    /**
     * Subclasses fill the bottom section, and it is called last in every bindData.
     */
    abstract fun setBottomLayout(binding: WorkRecycleItemListWorkerBinding, entity: WorkerEntity)

    /**
     * Acts only when clickItemPosition is inside the data range and the uid matches that item, so
     * -1 or a stale uid does nothing. With position 4 and one header, the item is flagged
     * contacted and adapter row 5 is refreshed.
     */
    fun setIsContact(uid: String) {
        if (clickItemPosition < data.size && clickItemPosition >= 0) {
            if (null != getItem(clickItemPosition).user_info) {
                if (uid == getItem(clickItemPosition).user_info!!.uid) {
                    val item = getItem(clickItemPosition)
                    item.set_contact(1)
                    val item_position = clickItemPosition + headerLayoutCount
                    notifyItemChanged(item_position)
                }
            }
        }
    }

    /**
     * Empties the exposure list so every uid can be reported again.
     */
    fun clearUidData() {
        if (!uidData.isEmpty()) {
            uidData.clear()
        }
    }

    /**
     * Receives clicks from child views wired through addOnItemChildClickListener, together with
     * the row's item.
     */
    interface OnItemChildClickListener {
        fun onChildClickListener(item: WorkerEntity, view: View)
    }

}
