/*
 * Builds a vertical form for a mass chat invitation: the user picks a head-count package, ages,
 * gender, invite modes (greeting text and/or WeChat) and a payment way, and every choice is
 * written into one shared SelectConfigBean. The host calls initData with the user config and work
 * detail, then updateUserConfig with the package list and addPayWayData with the payment options.
 * initData re-runs initView, so that method guards its one-off setup. Every click and text change
 * goes through notifyDataRefreshUI, which derives sex, pay-way visibility and the enable flag,
 * then hands the same bean to the listener. A separate bridge supplies the bottom dialog's button
 * state and pay action.
 */
package com.torlanex.workimpl.ui.groupbomb

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.massbomb.MassBombUserConfigBean
import com.torlanex.workimpl.bean.massbomb.NumToBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.ui.groupbomb.adapter.MassBombAgeNumAdapter
import com.torlanex.workimpl.ui.groupbomb.adapter.MassBombPeopleNumAdapter
import com.torlanex.workimpl.ui.sticky.StickyWorkActivity
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.recyclerview.decoration.VerticalListDivDecoration
import com.jz.common.pay.adapter.PrivilegePayWayAdapter
import com.jz.common.pay.bean.PayWayBean
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.color
import com.jz.scaffold.getDp
import com.jz.scaffold.size
import com.jz.scaffold.stroke
import com.jz.scaffold.style
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkViewCreateChatGroupBombBinding

class CreateChatGroupBombView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Kotlin runs every property initializer before this secondary constructor body, so
     * mPayWayAdapter, inviteModeList and the null default of mStickyWorkActivity exist first, and
     * the assignment below is not overwritten. initView runs here before initEvent, so its setText
     * calls fire no text watchers yet.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Only a StickyWorkActivity host gets a work-detail reload after a position is picked;
        // with any other host this stays null.
        if (context is StickyWorkActivity) {
            mStickyWorkActivity = context
        }

        orientation = VERTICAL

        binding = WorkViewCreateChatGroupBombBinding.inflate(LayoutInflater.from(context), this, true)
        // Runs only from the constructor, unlike initView, so the spacing decoration is added a
        // single time.
        onetimeInitializeUi()

        initView()
        initEvent()
    }

    private lateinit var binding: WorkViewCreateChatGroupBombBinding

    /**
     * 群发选择的人数
     */
    private var massBombPeopleNumAdapter: MassBombPeopleNumAdapter? = null

    /**
     * Read by initView to fill the texts, the age list and the default template; null skips that
     * whole block.
     */
    private var mMassBombUserConfigBean: MassBombUserConfigBean? = null


    private var mWorkDetailRepoBean: WorkDetailRepo? = null
    private var templateDefault = ""
    /**
     * The one mutable bean passed to the listener on every refresh; listeners always receive this
     * same instance.
     */
    private var selectConfigBean = SelectConfigBean()
    private var onSelectConfigListener: ((SelectConfigBean) -> Unit)? = null

    fun setOnSelectConfigListener(listener: ((SelectConfigBean) -> Unit)) {
        this.onSelectConfigListener = listener
    }

    /**
     * Stores both beans, copies pid, title and description into the selection (all three keep
     * their earlier values when the project is null), then re-runs initView. By now initEvent has
     * registered the text watchers, so the setText calls in initView write the texts into the bean
     * and refresh.
     */
    fun initData(massBombUserConfigBean: MassBombUserConfigBean?, workDetailRepoBean: WorkDetailRepo?) {
        mMassBombUserConfigBean = massBombUserConfigBean
        mWorkDetailRepoBean = workDetailRepoBean
        selectConfigBean.run {
            workDetailRepoBean?.project?.run {
                selectConfigBean.pid = this.pid
                selectConfigBean.pro_title = this.pro_title
                selectConfigBean.pro_description = this.pro_description
            }
        }

        initView()
    }

    private fun onetimeInitializeUi() {
        binding.rvPeopleNum.addItemDecoration(SimpleSpaceDecoration(10.getDp()))
        binding.tvCommunicationTemplate.text = SpannedString(
            SpannableStringBuilder().run {
                append("设置默认打招呼的文案".stroke(0.8F))
                append(" ")
                append("(可修改)".color(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4)).size(12.getDp()))
            }
        )
        binding.tvWechat.text = SpannedString(
            SpannableStringBuilder().run {
                append("交换微信".stroke(0.8F))
                append(" ")
                append("(对方可以快速加您的微信聊)".style(12.getDp(), ContextCompat.getColor(context, R.color.scaffold_fg_dark_4)))
            }
        )
    }

    /**
     * Installs the package list, preselects its first entry into the bean, then refreshes.
     */
    fun updateUserConfig(numToBeans: List<NumToBean>) {
        // ---------- 初始化可选人数 ----------
        if (massBombPeopleNumAdapter == null) massBombPeopleNumAdapter = MassBombPeopleNumAdapter()
        binding.rvPeopleNum.setAdapter(massBombPeopleNumAdapter)
        // Tapping an unselected entry clears every other flag, marks the tapped one, and copies
        // num, beans and packageShowName only when non-null. The two quota counts are copied even
        // when null. Tapping the already-selected entry changes nothing but still refreshes.
        binding.rvPeopleNum.attachOnItemClickListener { _, position, _ ->
            val massBombNumToBean = massBombPeopleNumAdapter?.dataList?.get(position)
            if (null != massBombNumToBean && !massBombNumToBean.isSelect) {
                massBombPeopleNumAdapter?.dataList?.forEach { it.isSelect = false }
                massBombNumToBean.isSelect = true
                massBombNumToBean.num?.let { num -> selectConfigBean.peopleNum = num }
                massBombNumToBean.beans?.let { beans -> selectConfigBean.beans_total = beans }
                massBombNumToBean.packageShowName?.let { name -> selectConfigBean.packageShowName = name }
                selectConfigBean.annualConsumeNum = massBombNumToBean.annualConsumeNum
                selectConfigBean.normalEquityRestNum = massBombNumToBean.normalEquityRestNum
            }
            massBombPeopleNumAdapter?.notifyDataSetChanged()
            notifyDataRefreshUI()
            true
        }
        // 默认选中第一个
        numToBeans.firstOrNull()?.let { bean ->
            bean.run {
                // Only the first element is marked. An empty list marks nothing.
                isSelect = true
                // num, beans and name keep their earlier values when null, but both quota counts
                // are overwritten even with null, which notifyDataRefreshUI reads as 0.
                num?.let { selectConfigBean.peopleNum = it }
                beans?.let { selectConfigBean.beans_total = it }
                packageShowName?.let { selectConfigBean.packageShowName = it }
                selectConfigBean.annualConsumeNum = annualConsumeNum
                selectConfigBean.normalEquityRestNum = normalEquityRestNum
            }
        }
        massBombPeopleNumAdapter?.setNewDataList(numToBeans as MutableList<NumToBean>)

        notifyDataRefreshUI()
    }

    private var massBombAgeNumAdapter: MassBombAgeNumAdapter? = null
    /**
     * Runs from the constructor and again on each initData. The divider is added only while the
     * list has no decorations, and the age adapter is created only once.
     */
    private fun initView() {
        binding.tvSelectTitle.setTextBoldDefault()
        binding.tvPeopleNum.setTextBoldDefault()
        binding.tvWorkPositionTitle.setTextBoldDefault()
        binding.tvAge.setTextBoldDefault()
        binding.tvGender.setTextBoldDefault()
        // ---------- 初始化支付方式 ----------
        binding.rvPayWay.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        if (binding.rvPayWay.itemDecorationCount == 0) binding.rvPayWay.addItemDecoration(
            VerticalListDivDecoration(
                ContextCompat.getColor(context, com.jz.scaffold.R.color.scaffold_color_f5f5f5),
                1.getDp(),
                16.getDp(),
                16.getDp(),
            )
        )
        binding.rvPayWay.adapter = mPayWayAdapter

        // ---------- 初始化年龄选择 ----------
        if (massBombAgeNumAdapter == null) massBombAgeNumAdapter = MassBombAgeNumAdapter()
        binding.rvAge.setAdapter(massBombAgeNumAdapter)
        // Toggles the tapped age, then rebuilds selectAge from every item's flag, so ages holds
        // the enum of each selected item in list order. For example, with the first and third
        // items selected, ages holds those two enums in that order.
        binding.rvAge.attachOnItemClickListener { _, position, _ ->
            massBombAgeNumAdapter?.dataList?.get(position)?.run {
                isSelect = !isSelect
            }
            selectAge.clear()
            massBombAgeNumAdapter?.dataList?.forEach { item ->
                if (item.isSelect) selectAge.add(item.enum)
                selectConfigBean.ages = selectAge.toIntArray()
            }
            massBombAgeNumAdapter?.notifyDataSetChanged()
            notifyDataRefreshUI()
            true
        }

        // ---------- 初始化群发介绍 ----------
        binding.tvIntroductory.movementMethod = LinkMovementMethod.getInstance()
        binding.tvIntroductory.text = SpanTextHelper()
            .appendText("* 为避免牛人回复时招工信息发生变化，道具生效24h内，岗位无法编辑\n\n")
            .appendText("* 不同岗位/城市下牛人资源情况不停，实际邀约人数可能会上下浮动\n\n")
            .appendText("* 您可以批量开聊牛人或交换微信，求职者收到您消息后，可根据您的招工岗位回复您，您也可以直接电话与求职者取得联系，不产生其他费用\n\n")
            .appendText("* 道具价格根据购买档位、行业、地区、岗位、等因素产生波动，最终价格以实际购买前平台为准\n\n")
            .appendText("* 该产品属于数字化商品，不支持七天无理由退款\n\n")
            .appendText("* 如有问题，请联系")
            .append(
                "我的客服",
                ContextCompat.getColor(context, R.color.scaffold_other_47),
                onSpanClickedListener = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                    }
                },
                isUnderlineText = true
            )
            .build()


        mMassBombUserConfigBean?.let {
            // inviteModeList starts as [1, 2], matching the two checkboxes that initEvent turns
            // on, so the bean starts with both modes.
            selectConfigBean.inviteMode = inviteModeList.toIntArray()
            binding.etCommunicationTemplate.setText(it.communication_template)
            binding.etWechat.setText(it.exchange_wx)
            val numToBeans = it.num_to_beans
            // 此处主动将 List 按人数降序排列
            if (numToBeans.size > 1) { numToBeans.sortByDescending { numToBean -> numToBean.num } }
            massBombAgeNumAdapter?.setNewDataList(it.age_enums)
            // Must be set before the work-detail block below, which substitutes into it. With no
            // config it keeps its last value, which is empty at first.
            templateDefault = it.communication_template
        }

        mWorkDetailRepoBean?.run {
            binding.tvWorkPositionTitle.text = project?.pro_title
            binding.tvWorkPositionDetail.text = this.project?.pro_description

            // 此处提取 level 为 3 的标签（没有则取 level 为 2 的）填充到打招呼模板
            val tags = this.project?.tags
            if (!tags.isNullOrEmpty()) {
                val builder = StringBuilder()
                for (tag in tags) {
                    // The elvis binds tighter than ==, so this reads (level ?: 0) == 3, and a tag
                    // with a null level never matches.
                    if (tag.level ?: 0 == 3) builder.append("${tag.name}~")
                }
                if (builder.toString().isBlank()) {
                    for (tag in tags) {
                        if (tag.level ?: 0 == 2) builder.append("${tag.name}~")
                    }
                }
                // Tags A (level 3), B (level 2) and C (level 3) give "A~C~". dropLast removes the
                // trailing separator, and "A~C" replaces every %s in the template. Level-2 names
                // are used only when no level-3 name was found. If the template has no %s, the
                // text set above stays as it is.
                if (builder.toString().isNotEmpty() && !builder.toString().isBlank()) {
                    binding.etCommunicationTemplate.setText(
                        templateDefault.replace(
                            oldValue = "%s",
                            newValue = builder.toString().dropLast(1)
                        )
                    )
                }
            }
        }
    }

    /**
     * Registers the listeners once, from the constructor. Both invite checkboxes and their inputs
     * start on, which matches inviteModeList's initial [1, 2].
     */
    private fun initEvent() {
        binding.ivCommunicationTemplate.isSelected = true
        binding.ivWechat.isSelected = true
        binding.etWechat.visibility = View.VISIBLE
        binding.etCommunicationTemplate.visibility = View.VISIBLE

        // 选择岗位跳转
        binding.tvSelectTitle.setOnClickListener {
            Tracker.onClick(it)
            selectWorkPosition()
        }

        // 打招呼文案 / 交换微信 勾选
        binding.clCommunicationTemplate.setOnClickListener {
            Tracker.onClick(it)
            binding.ivCommunicationTemplate.isSelected = !binding.ivCommunicationTemplate.isSelected
            binding.etCommunicationTemplate.visibility = if (binding.ivCommunicationTemplate.isSelected) View.VISIBLE else View.GONE
            addInviteMode()
        }
        binding.clWechat.setOnClickListener {
            Tracker.onClick(it)
            binding.ivWechat.isSelected = !binding.ivWechat.isSelected
            binding.etWechat.visibility = if (binding.ivWechat.isSelected) View.VISIBLE else View.GONE
            addInviteMode()
        }

        // 打招呼文案监听
        binding.etCommunicationTemplate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each keystroke writes the whole text into the bean and refreshes; a null sequence is
            // ignored.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    selectConfigBean.communication_template = s.toString()
                    notifyDataRefreshUI()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // 微信监听
        binding.etWechat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    selectConfigBean.exchange_wx = s.toString()
                    notifyDataRefreshUI()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 性别选择
        binding.llMan.setOnClickListener {
            Tracker.onClick(it)
            binding.llMan.isSelected = !binding.llMan.isSelected
            binding.tvMan.isSelected = binding.llMan.isSelected
            manSelect = binding.llMan.isSelected

            binding.llSexUnlimited.isSelected = false
            binding.tvUnlimited.isSelected = false
            binding.llWomen.isSelected = false
            binding.tvWoman.isSelected = false
            womanSelect = false

            notifyDataRefreshUI()
        }
        binding.llWomen.setOnClickListener {
            Tracker.onClick(it)
            binding.llWomen.isSelected = !binding.llWomen.isSelected
            binding.tvWoman.isSelected = binding.llWomen.isSelected
            womanSelect = binding.llWomen.isSelected

            binding.llSexUnlimited.isSelected = false
            binding.tvUnlimited.isSelected = false
            binding.llMan.isSelected = false
            binding.tvMan.isSelected = false
            manSelect = false

            notifyDataRefreshUI()
        }
        binding.llSexUnlimited.setOnClickListener {
            Tracker.onClick(it)
            binding.llSexUnlimited.isSelected = !binding.llSexUnlimited.isSelected
            binding.tvUnlimited.isSelected = binding.llSexUnlimited.isSelected

            binding.llMan.isSelected = false
            binding.tvMan.isSelected = false
            manSelect = false
            binding.llWomen.isSelected = false
            binding.tvWoman.isSelected = false
            womanSelect = false

            notifyDataRefreshUI()
        }

        // 输入框内滑动时禁止父布局拦截触摸事件
        binding.etCommunicationTemplate.setOnTouchListener { v, event ->
            when (event.action) {
                // While a finger is down or moving in the greeting input, the parent may not take
                // over the gesture, so the input can scroll its own text. Returning false lets the
                // EditText still handle the event.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)

            }
            return@setOnTouchListener false
        }

        // 群发提示弹框
        binding.cslBottomGroupSelect.setOnClickListener {
            Tracker.onClick(it)
            // The bridge is read at each click, so the button state and text are current. With no
            // bridge the button is disabled and shows the default label. The dialog dismisses
            // itself before the bridge's onPayClick runs.
            val massGettingStartedBottomSheetDialog = MassGettingStartedBottomSheetDialog.Builder(context)
                .setPaymentButtonEnable(massGettingStartedDialogBridge?.getPaymentButtonEnable() ?: false)
                .setPaymentButtonText(massGettingStartedDialogBridge?.getPaymentButtonText() ?: "立即群发")
                .setOnPayClickListener { dialog, _ ->
                    dialog.dismiss()
                    massGettingStartedDialogBridge?.onPayClick()
                }
                .build()
            massGettingStartedBottomSheetDialog.show()
        }

        // 支付方式
        binding.rvPayWay.run {
            this.attachOnItemClickListener { _, position, _ ->
                val payWayBean = mPayWayAdapter.currentList.getOrNull(position)
                mPayWayAdapter.select(payWayBean)
                payWayBean?.run {
                    selectConfigBean.payType = payType
                    notifyDataRefreshUI()
                }
                true
            }
        }
    }

    /**
     * Rebuilds the list from the checkbox states: 1 for the greeting text, 2 for WeChat. For
     * example, unchecking WeChat with the greeting still on gives [1], and unchecking both gives
     * an empty array.
     */
    private fun addInviteMode() {
        inviteModeList.clear()
        if (binding.ivCommunicationTemplate.isSelected) inviteModeList.add(1)
        if (binding.ivWechat.isSelected) inviteModeList.add(2)

        selectConfigBean.inviteMode = inviteModeList.toIntArray()
        notifyDataRefreshUI()
    }

    private var mStickyWorkActivity: StickyWorkActivity? = null
    /**
     * Requires the context to be a FragmentActivity, or the cast throws ClassCastException. The
     * current pid is sent along. A result whose data lacks the pid extra reads as 0L, and a result
     * with no data yields null and no reload.
     */
    private fun selectWorkPosition() {
        val intent = Intent(context, SelectWorkPositionActivity::class.java)
        intent.putExtra("pid", mWorkDetailRepoBean?.project?.pid)
        ARouterActivityResultApi.registerForActivityResult(context as FragmentActivity, intent) { result ->
            val pid = result?.data?.getLongExtra("pid", 0L)
            mStickyWorkActivity?.run {
                pid?.let { this.getWorkDetail(pid = pid) }
            }
        }
    }

    /**
     * Called after any change. The pay-way section is hidden when either quota count is above
     * zero, with null read as 0; for example, annualConsumeNum 0 and normalEquityRestNum 3 hide
     * it. The three sex checks cover every flag combination: woman only gives 2, man only gives 1,
     * and neither or both give 0. enable needs a non-empty title and description and a positive
     * head count.
     */
    private fun notifyDataRefreshUI() {
        binding.llPayWay.visibility =
            if ((selectConfigBean.annualConsumeNum ?: 0) > 0 || (selectConfigBean.normalEquityRestNum ?: 0) > 0) View.GONE else View.VISIBLE

        if (womanSelect && !manSelect) selectConfigBean.sex = 2
        if (!womanSelect && manSelect) selectConfigBean.sex = 1
        if ((!womanSelect && !manSelect) || (womanSelect && manSelect)) selectConfigBean.sex = 0

        selectConfigBean.enable = selectConfigBean.pro_title.isNotEmpty() && selectConfigBean.pro_description.isNotEmpty() && selectConfigBean.peopleNum > 0
        onSelectConfigListener?.invoke(selectConfigBean)
    }

    /**
     * 支付方式
     */
    private var mPayWayAdapter = PrivilegePayWayAdapter(R.drawable.work_ic_top_recruitment_mass_pay_way_selected_22dp, R.drawable.work_ic_top_recruitment_pay_way_unselected_22dp)
    /**
     * Submits the options and selects the first one, also copying its payType. An empty list
     * clears the adapter but leaves payType as it was and skips the refresh.
     */
    fun addPayWayData(payWayBeans: List<PayWayBean>) {
        mPayWayAdapter.submitList(payWayBeans)
        // 如果有数据，默认选中第一个
        if (payWayBeans.isNotEmpty()) {
            selectConfigBean.payType = payWayBeans[0].payType
            mPayWayAdapter.select(payWayBeans[0])
            notifyDataRefreshUI()
        }
    }

    /**
     * 群发注意点弹框
     */
    interface MassGettingStartedDialogBridge {

        /**
         * 获取 立即群发 按钮是否可用状态
         */
        fun getPaymentButtonEnable(): Boolean

        /**
         * Called from the dialog's pay button after the dialog has been dismissed.
         */
        fun onPayClick()
        /**
         * 获取 立即群发 按钮文本
         */
        fun getPaymentButtonText(): CharSequence?

    }

    /**
     * 群发注意点弹框回调
     */
    private var massGettingStartedDialogBridge: MassGettingStartedDialogBridge? = null

    fun getMassGettingStartedDialogBridge(): MassGettingStartedDialogBridge? {
        return massGettingStartedDialogBridge
    }

    fun setMassGettingStartedDialogBridge(massGettingStartedDialogBridge: MassGettingStartedDialogBridge?) {
        this.massGettingStartedDialogBridge = massGettingStartedDialogBridge
    }

    /**
     * Invite-mode codes currently on. It starts with both, matching the checkboxes that initEvent
     * selects.
     */
    private val inviteModeList = mutableListOf(1, 2)

    /**
     * Gender flags read by notifyDataRefreshUI; the unlimited choice lives only in the views'
     * selected state.
     */
    private var manSelect = false
    private var womanSelect = false

    /**
     * Scratch list reused by the age click handler, cleared and refilled on every tap.
     */
    private val selectAge = mutableListOf<Int>()
}
