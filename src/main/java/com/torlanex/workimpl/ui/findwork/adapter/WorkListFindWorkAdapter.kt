/*
 * Feeds a job-list RecyclerView by extending BaseWorkListAdapter with extra row kinds: a
 * subscription recommendation card, a career-strength guide card, a tip offering recommended jobs,
 * and a not-logged-in tip. onCreateViewBindingHolder picks the binding by view type, and
 * handleViewData routes each binding to its bind method after the base class has bound it.
 * Ordinary job rows get their margins, recommendation label and close button in setExtendLayout.
 * Exposure marking can start disabled; until setEnableMark runs on the first item click, bound job
 * rows are cached and then reported once. Companion state, such as the random group and the stored
 * show times, is shared by every adapter in the process.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.nativead.CompleteCareerStrengthGuideBean
import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkMapBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.findwork.dialog.DialogOpenWorkStatus
import com.torlanex.workimpl.util.CareerStrengthCompleteGuideManager
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.NotificationUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.dialog.OpenNotifyDialog
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.JgjCommonThreadPools
import com.jz.common.utils.RandomUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.sp
import com.jz.scaffold.size
import com.jz.scaffold.tintFirstTarget
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkCellCompleteCareerStrengthGuideBinding
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.jz.workimpl.databinding.WorkRecycleItemWorkListNotLoggedInTipBinding
import com.jz.workimpl.databinding.WorkRecycleItemWorkListRecSwitchTipBinding
import com.jz.workimpl.databinding.WorkRecycleItemWorkListSubscribeWorkBinding
import kotlin.random.Random

/**
 * The listener receives clicks on the career-strength guide card, and workTypeTab's id is passed
 * on when that card is closed.
 */
class WorkListFindWorkAdapter(
    mActivity: FragmentActivity,
    mFragment: Fragment,
    tabPosition: Int = -1,
    workTypeTab: WorkTypeDto? = null,
    mSelectedWorkTypeList: List<WorkTypeDto> = listOf(),
    private val listener: OnAdapterEventListener? = null,
) : BaseWorkListAdapter(
    mActivity, 1,
    mFragment = mFragment,
    workTypeTab = workTypeTab,
    mSelectedWorkTypeList = mSelectedWorkTypeList
) {
    // 表头距离顶部的距离
    private var firstItemTopMargin: Int = 0

    //已经插入了推荐提示语
    private var isInsertRecTipView: Boolean = false

    /**
     * Set by dealItemClickEvent and cleared only by removeClickWorkItemInfo; the pid is null when
     * the clicked row has no work_info.
     */
    var clickWorkItemPid: Long? = null
        private set
    var clickWorkItemTime: Long? = null
        private set

    /**
     * Raised by exposeMark for each successful mark of a non-nearby item, and reset to 0 by
     * resetExposeCount, which also runs when a logged-in user opens a job with work_info.
     */
    var exposeCount = 0
        private set

    /**
     * Receives the comma-joined work type ids, 1 when notifications are already on or 2 when the
     * notify dialog is closed, and the card's adapter position.
     */
    private var subscribeRecommendListener: ((String, Int, Int) -> Unit)? = null

    init {
        // On tab 0 exposure marking starts off, so setExtendLayout caches job rows until
        // setEnableMark() turns marking on.
        if (tabPosition == 0) setEnableMark(false)
    }

    /**
     * Can hold the same row more than once because a row may be bound repeatedly; setEnableMark
     * removes duplicates by pid before marking.
     */
    private val cacheWorkList = mutableListOf<WorkListEntity>()

    // 补充推荐的工种
    val complementWorkTypeList = mutableListOf<WorkTypeDto>()

    /**
     * Read once on first use, so a later config change is not seen by this adapter.
     */
    private val isShowWorkCardClose: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        SetupConfigManager.isShowWorkCardClose()
    }

    /**
     * Queried from a pool thread in complementWorkTypeJudge, not on the main thread.
     */
    private val mWorkTypeService: WorkTypeService by lazy(LazyThreadSafetyMode.NONE) {
        WorkTypeService(mActivity)
    }

    var isIntegrated = true

    /**
     * These fields live for the whole process and are shared by all instances, not per adapter.
     */
    companion object {
        private var isTodayShowed = false //是否显示
        /**
         * -1 means no number has been drawn yet.
         */
        private var random = -1

        /**
         * The user id is appended, so each user keeps separate timestamps; the getter rebuilds the
         * key on each access, so a user switch uses the new key.
         */
        private val subScribeShowTimeKey: String
            get() = "work_list_subscribe_recommend_time" + UserManager.getUserId()
        private val guideToDoCardViewShowTimeKey: String
            get() = "work_guide_to_do_card_view_show_time" + UserManager.getUserId()
        private val recTipViewCloseTimeKey: String
            get() = "work_rec_tip_view_close_time" + UserManager.getUserId()

        /**
         * Draws only once per process from the AB config value and caches it; setExtendLayout
         * hides the publish time when it is 2.
         */
        fun getRandomNumber(): Int {
            if (random == -1) {
                random = RandomUtil.generateRandomNumber(SetupConfigManager.getWorkSynthesisAB())
            }
            return random
        }

        fun saveSubscribeRecommendShowTime() {
            DataStoreProxy.instance().putValue(subScribeShowTimeKey, System.currentTimeMillis())
        }

        /**
         * The hour count is truncated by integer division, so this is true only after 25 full
         * hours: 24h59m gives 24, which is not > 24. With no saved time the default 0L makes it
         * true.
         */
        fun isShowSubscribeRecommend(): Boolean {
            val showTime = DataStoreProxy.instance().getValue(subScribeShowTimeKey, 0L)
            val now = System.currentTimeMillis()
            return (now - showTime) / 1000 / 60 / 60 > 24
        }

        private fun saveGuideCardViewShowTime() {
            DataStoreProxy.instance().putValue(guideToDoCardViewShowTimeKey, System.currentTimeMillis())
        }

        fun checkIsShowGuideCardView() {
            val showTime = DataStoreProxy.instance().getValue(guideToDoCardViewShowTimeKey, 0L)
            // True only when the stored time falls on today's date; 0L (never shown) gives false.
            isTodayShowed = DateUtils.isToady(showTime)
        }

        /**
         * 保存点击查找功能的推荐提示语时间
         */
        fun saveRecTipViewCloseTime(){
            // insertRecTipView reads this time, so after it is saved the tip is not inserted again
            // until the next day.
            DataStoreProxy.instance().putValue(recTipViewCloseTimeKey, System.currentTimeMillis())
        }

        /**
         * 获取点击查找功能的推荐提示语上次时间
         */
        private fun getRecTipViewCloseTime(): Long =
            DataStoreProxy.instance().getValue(recTipViewCloseTimeKey, 0L)

    }

    /**
     * Fired when the career-strength guide card is tapped; the adapter always passes null for gid
     * and oid.
     */
    interface OnAdapterEventListener {
        fun onCareerStrengthOptionClick(
            careerStrengths: MutableList<CareerStrengthCompleteDto.CareerStrength>,
            gid: Long? = null,
            oid: Long? = null
        )
    }

    // 设置表头距离顶部的距离
    fun setFirstItemTopMargin(firstItemTopMargin: Int) {
        // The comparison uses the raw argument before clamping, so passing -5 twice stores 0 both
        // times yet notifies both times.
        if (this.firstItemTopMargin == firstItemTopMargin) return
        this.firstItemTopMargin = firstItemTopMargin
        if (this.firstItemTopMargin < 0) this.firstItemTopMargin = 0
        // Only the first data row (after any header rows) is redrawn, because setExtendLayout
        // applies the margin to position 0 only; nothing is redrawn when the list is empty.
        if (defItemCount > 0) {
            notifyItemChanged(headerLayoutCount)
        }
    }

    /**
     * 根据不同类型创建不同的Holder
     */
    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ViewBinding> {
        // Types 5 and 6 match the layout_type values that insertRecTipView and
        // insertNotLoggedInTipView give their rows; unknown types fall back to the base class.
        when (viewType) {
            1 -> {
                val viewBinding = WorkRecycleItemWorkListSubscribeWorkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewBindingHolder(viewBinding)
            }

            1001 -> {
                //经验指南
                return ViewBindingHolder.create(parent, WorkCellCompleteCareerStrengthGuideBinding::inflate)
            }

            5 -> {
                val viewBinding = WorkRecycleItemWorkListRecSwitchTipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewBindingHolder(viewBinding)
            }

            6 -> {
                val viewBinding = WorkRecycleItemWorkListNotLoggedInTipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewBindingHolder(viewBinding)
            }

            else -> return super.onCreateViewBindingHolder(parent, viewType)
        }
    }

    /**
     * 设置数据
     */
    override fun handleViewData(holder: ViewBindingHolder<ViewBinding>, itemData: WorkListEntity) {
        // The base class binds first; the type checks below then only fill the extra row kinds,
        // and the guide card is filled only when its item really is a
        // CompleteCareerStrengthGuideBean.
        super.handleViewData(holder, itemData)

        val viewBinding = holder.viewBinding

        when (viewBinding) {
            is WorkRecycleItemWorkListSubscribeWorkBinding -> bindDataForSubscribeJob(viewBinding, itemData, holder.adapterPosition)

            is WorkRecycleItemWorkListRecSwitchTipBinding -> bindDataForRecTipView(viewBinding)

            is WorkRecycleItemWorkListNotLoggedInTipBinding -> bindDataForNotLoggedInTipView(viewBinding)

            is WorkCellCompleteCareerStrengthGuideBinding -> {
                if (itemData is CompleteCareerStrengthGuideBean) {
                    bindDataForCompleteCareerStrengthGuide(viewBinding, itemData, holder.adapterPosition)
                }
            }
        }

    }

    /**
     * 绑定未登录提示布局数据
     */
    private fun bindDataForNotLoggedInTipView(notLoggedInTipBinding: WorkRecycleItemWorkListNotLoggedInTipBinding) {
        val tvNotLoginInTipTitle = notLoggedInTipBinding.tvNotLoginInTipTitle
        // nextInt's upper bound is exclusive, so the count is 8500 to 15000 inclusive, and a new
        // number is drawn on every bind, so it changes when the row is scrolled back into view.
        val count = Random(System.nanoTime()).nextInt(8500, 15001).toString()
        val title: CharSequence = tvNotLoginInTipTitle.context
            .getString(R.string.work_find_work_not_logged_in_tip, count)
        notLoggedInTipBinding.tvNotLoginInTipTitle.text =
            title.tintFirstTarget(tvNotLoginInTipTitle.context, count, R.color.scaffold_primary)
        notLoggedInTipBinding.tvLoginSeeMore.setOnClickListener {
            // If no login service is registered the lookup gives null and the tap does nothing.
            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
        }
    }

    //经验指南
    private fun bindDataForCompleteCareerStrengthGuide(
        binding: WorkCellCompleteCareerStrengthGuideBinding,
        item: CompleteCareerStrengthGuideBean,
        position: Int
    ) {
        binding.root.layoutParams = (binding.root.layoutParams as? RecyclerView.LayoutParams)?.apply {
            // The first row gets 8dp of top spacing and later rows 4dp; this position is the
            // holder's adapter position passed in from handleViewData.
            topMargin = if (position == 0) {
                DisplayUtils.dp2px(mActivity, 8)
            } else {
                DisplayUtils.dp2px(mActivity, 4)
            }
        }


        MeerkatElder.onEvent("show_modal") {
        }

        // 创建选项标签
        fun createTag(parent: ViewGroup, gid: Long?, oid: Long?, name: String?): AppCompatTextView =
            AppCompatTextView(parent.context).apply {
                text = name
            }

        binding.ibClose.setOnClickListener {
            // The index is looked up again at click time rather than reusing the bound position,
            // since rows may have moved since binding; an item no longer in the list is skipped.
            val position = data.indexOf(item)
            if (position in 0..<data.size) {
                removeAt(position)
            }
            CareerStrengthCompleteGuideManager.closeGuide(workTypeTab?.id)
        }

        // Only the first career strength is shown on the card, but a tap passes the whole list to
        // the listener.
        val careerStrength = item.careerStrengthCompletes.firstOrNull()

        val suffix = when {
            careerStrength?.selectionType == 1 -> "(单选)"
            careerStrength?.selectionType == 2 -> "(多选)"
            else -> ""
        }

        binding.tvTitle.text = buildSpannedString {
            append(careerStrength?.name ?: "")
            append(suffix.size(14.sp))
        }

        // Recycled holders still hold the previous item's tags, so they are cleared before the new
        // options are added.
        binding.flowTags.removeAllViewsExcludeEllipsisView(null)
        careerStrength?.options?.filterNotNull()?.forEach { option ->
            binding.flowTags.addView(createTag(binding.flowTags, careerStrength.id, option.id, option.name))
        }

        binding.root.setOnClickListener {
            listener?.onCareerStrengthOptionClick(
                item.careerStrengthCompletes,
                null, null
            )
        }
    }

    /**
     * 订阅职位
     */
    private fun bindDataForSubscribeJob(
        viewBinding: WorkRecycleItemWorkListSubscribeWorkBinding,
        entity: WorkListEntity,
        position: Int
    ) {
        // A new three-column layout manager and a new inner adapter are created on every bind.
        viewBinding.itemSubscribeRecyclerView.layoutManager = GridLayoutManager(mActivity, 3)

        // When recommend_jbs is null nothing on the card is filled, so the views keep whatever
        // they showed before.
        entity.recommend_jbs?.let {
            val list = ArrayList<SubscribeRecommendWorkMapBean>()
            it.forEach {
                list.add(SubscribeRecommendWorkMapBean().apply {
                    title = it.wt_name
                    workTypeId = it.wt_id
                    isCheck = false
                })
            }

            //末尾添加标签
            list.add(SubscribeRecommendWorkMapBean())

            val adapter = FindWorkRecommendWorkAdapter(mActivity)
            adapter.addNewDataList(list)
            viewBinding.itemSubscribeRecyclerView.adapter = adapter

            viewBinding.tvSubmitSubscribeWork.setOnClickListener {
                // Only items with an id, a non-empty title and isCheck set are collected; the
                // empty trailing item has no id and so never counts.
                val sb = StringBuilder()
                list.forEach {
                    if (it.workTypeId != null && !TextUtils.isEmpty(it.title) && it.isCheck) {
                        sb.append("${it.workTypeId},")
                    }
                }
                // Drops the trailing comma, e.g. ids 12 and 34 give "12,34," then "12,34"; when
                // nothing is checked the string is empty and only the toast is shown.
                val result = sb.dropLast(1).toString()
                if (result.isEmpty()) {
                    JgjCommonToast.instance().showShortToast(mActivity, "请至少选择一个订阅词！", -2)
                    return@setOnClickListener
                }
                // With notifications off the listener runs with 2 only when the dialog is closed;
                // with them on it runs at once with 1.
                if (!NotificationUtils.isNotificationEnabled(mActivity)) {
                    val dialog = OpenNotifyDialog()
                    dialog.setOnCloseClickListener {
                        //关闭
                        subscribeRecommendListener?.invoke(result, 2, position)
                    }
                    dialog.show(mActivity.fragmentManager, "")
                } else {
                    //开启订阅
                    subscribeRecommendListener?.invoke(result, 1, position)
                }
            }

            viewBinding.tvTopTitle.text = SpanTextHelper()
                .appendText("Hi，看看这些")
                .appendColor("工作", ThemeUtils.getThemeColor(mActivity, R.attr.colorPrimary))
                .appendText("是你想找的吗？")
                .build()
        }
    }

    fun setSubscribeRecommendListener(listener: (String, Int, Int) -> Unit) {
        subscribeRecommendListener = listener
    }

    /**
     * 绑定推荐提示布局数据
     */
    private fun bindDataForRecTipView(viewBinding: WorkRecycleItemWorkListRecSwitchTipBinding) {
        // The middle phrase is drawn in the theme's primary color at size 15, between two plain
        // text parts.
        val recommendStr = SpanTextHelper().appendText("是否为你推荐历史")
            .append("找过/相似/附近", ThemeUtils.getThemeColor(mActivity, R.attr.colorPrimary), 15)
            .appendText("的工作？")
            .build()

        viewBinding.tvSubTitle.text = recommendStr
    }


    /**
     * 设置新数据时重置提示语插入状态
     */
    override fun addNewDataList(list: Collection<WorkListEntity>?) {
        // Clearing the flag lets a freshly loaded list receive the recommendation tip again; rows
        // added in other ways keep the flag as it is.
        isInsertRecTipView = false
        super.addNewDataList(list)
    }


    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        // The params may be null, so every change below goes through a safe call.
        val params = viewBinding.layoutRoot.layoutParams as RecyclerView.LayoutParams?
        //第一个item添加顶部纵坐标
        if (position == 0 && firstItemTopMargin > 0) {
            params?.topMargin = DisplayUtils.dp2px(mActivity, firstItemTopMargin)
        } else {
            params?.topMargin = 0
        }
        viewBinding.layoutRoot.layoutParams = params

        (viewBinding.llTopIcon.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            topMargin = 0
            viewBinding.llTopIcon.layoutParams = this
        }

        if (entity.isAIRecommend == true) {
            viewBinding.tvRecTip.visibility = View.VISIBLE
            viewBinding.tvRecTip.text = "根据你点击的信息推荐"
        } else {
            viewBinding.tvRecTip.visibility = View.GONE
        }

        //综合筛选显示关闭按钮
        if (SortFilterRepo.isSynthesisFilter(sortType)
        ) {
            // The close button shows only under the synthesis sort, with the config flag on and
            // the recommendation label hidden, so the two never overlap.
            viewBinding.ivWorkCardClose.isVisible =
                (viewBinding.tvRecTip.visibility != View.VISIBLE && isShowWorkCardClose)//如果"根据你点击的信息推荐"显示了 这里也不显示，避免重叠
        } else {
            viewBinding.ivWorkCardClose.visibility = View.GONE
        }

        // The container is visible if either child is, and its visibility then decides the spacer:
        // 8dp when shown, 16dp when hidden.
        viewBinding.flRec.visibility = if (
            viewBinding.tvRecTip.visibility == View.VISIBLE ||
            viewBinding.ivWorkCardClose.visibility == View.VISIBLE
        ) View.VISIBLE else View.GONE

        val viewHeight = if (viewBinding.flRec.visibility == View.VISIBLE) {
            8
        } else {
            16
        }
        viewBinding.viewTopSpace.layoutParams = viewBinding.viewTopSpace.layoutParams.apply {
            height = DisplayUtils.dp2px(mActivity, viewHeight)
        }

        // While marking is off, plain job rows (layout_type 0) are kept so setEnableMark can
        // report them later.
        if (getEnableMark().not() && entity.layout_type == 0) {
            cacheWorkList.add(entity)
        }

        //控制发布时间的显示
        viewBinding.txtPublishTime.isVisible =
            !(isCompanyWorkType() && SortFilterRepo.isSynthesisFilter(sortType) && 2 == getRandomNumber())
    }

    override fun setItemMargin(binding: WorkRecycleItemWorkListBinding, marginStart: Int, marginEnd: Int) {
        // The passed margins are ignored; job rows always get 8 on both sides.
        super.setItemMargin(binding, 8, 8)
    }

    override fun dealItemClickEvent(position: Int, viewId: Int?) {
        super.dealItemClickEvent(position, viewId)
        // Enabling marking here flushes rows cached before the first click; later calls return at
        // once.
        setEnableMark()
        clickWorkItemPid = getItem(position).work_info?.pid
        clickWorkItemTime = System.currentTimeMillis()
        // The look-detail count is recorded and the exposure count reset only for logged-in users
        // opening a row that has work_info.
        if (UserManager.isLogin() && getItem(position).work_info != null) {
            DialogOpenWorkStatus.recordLookDetailCount()
            resetExposeCount()
        }
        complementWorkTypeJudge(getItem(position).work_info)
    }

    //检测补充工种
    private fun complementWorkTypeJudge(workDetailProject: WorkDetailProject?) {
        // Only tags of type 0 are used, with ids turned to Long; a row without work_info or tags
        // gives an empty list.
        val ids = workDetailProject?.tags?.filter { it.type == 0 }?.map { it.id.toLong() } ?: listOf()

        // The query runs on a pool thread, so complementWorkTypeList keeps the previous click's
        // result until this block refills it.
        JgjCommonThreadPools.execute {
            val list = mWorkTypeService.queryWorkTypeByIds(ids) ?: listOf()

            //已选择 level=2 的工种ID 和已选择 level=3 的工种所属的父ID
            val selectIds = (getMSelectedWorkTypeList().filter { it.level == 2 }.mapNotNull { it.id } +
                    getMSelectedWorkTypeList().filter { it.level == 3 }.mapNotNull { it.pid }).toSet()

            // Example: if level-2 id 10 is selected, a clicked-job type of level 3 with pid 10 is
            // dropped, while a level-2 type with id 20 is kept; at most the first 3 survivors are
            // stored.
            val result = list.filter { it.id !in getMSelectedWorkTypeList().mapNotNull { it.id } }
                .filter {
                    (it.level == 2 && it.id !in selectIds) || (it.level == 3 && it.pid !in selectIds)
                }.map { WorkTypeDto.create(it) }.take(3)

            complementWorkTypeList.clear()
            complementWorkTypeList.addAll(result)

        }

    }

    /**
     * 插入切换综合筛选天窗
     */
    fun insertRecTipView(pubRecommend: Int?, mSelectedSortCode: Int, dataList: List<WorkListEntity>?) {
        // Each guard returns early, so the tip is inserted at most once per loaded list, only in
        // sort mode 1, only when pubRecommend is neither null nor 1, and not on a day when it was
        // already closed.
        if (dataList.isNullOrEmpty()) return
        //是否已经插入了提示语
        if (isInsertRecTipView) return

        //为空或为1时不插入该提示语
        if (pubRecommend == null || 1 == pubRecommend) return
        //切换时间筛选插入一条数据用作提示
        if (mSelectedSortCode != 1) return

        //当天提示过了，不能在提示了
        if (DateUtils.isToady(getRecTipViewCloseTime())) {
            return
        }

        //最少寻找4天前发布的工作
        for (entity in dataList) {
            val time = entity.work_info?.create_time ?: continue
            // A 10-digit value is taken as seconds, e.g. 1700000000 becomes 1700000000000 ms;
            // other lengths are used as milliseconds.
            val create_time = if (time.toString().length == 10) time * 1000 else time
            val daysDifference = DateUtils.getDifferDays(create_time, System.currentTimeMillis())
            // Only the first entity at least 4 days old is considered. Its index is looked up in
            // the whole adapter data, and the tip goes right after it; if that entity is the first
            // row, nothing is inserted and the flag stays false.
            if (daysDifference >= 4) {
                val index = data.indexOf(entity)
                if (index > 0) {
                    val data = WorkListEntity(layout_type = 5)
                    addData(index + 1, data)
                    isInsertRecTipView = true
                }
                return
            }
        }
    }

    /**
     * 插入登陆提示语
     */
    fun insertNotLoggedInTipView() {
        // The tip is appended at the very end of the list, and each call adds another one.
        val workListEntity = WorkListEntity(layout_type = 6)
        addData(workListEntity)
    }

    /**
     * 插入推荐岗位
     */
    fun insertAIRecommendWork(workList: List<WorkListEntity>?) {
        // Only the first returned job is used. It is flagged so setExtendLayout shows the
        // recommendation label, and it goes right after the clicked row, or at the end when the
        // click was on the last row.
        workList?.let { list ->
            list.firstOrNull()?.let {
                it.isAIRecommend = true
                if (clickItemPosition + 1 >= defItemCount) {
                    addData(it)
                } else {
                    addData(clickItemPosition + 1, it)
                }
            }
        }
    }

    /**
     * 移除切换综合筛选天窗
     */
    fun removeRecTipView() {
        // Only the first row with layout_type 5 is removed, and the flag stays set, so the tip is
        // not inserted again until addNewDataList resets it.
        if (!isInsertRecTipView) return
        data.find { it.layout_type == 5 }?.let { remove(it) }
    }

    fun setEnableMark() {
        if (getEnableMark()) return
        setEnableMark(true)
        // Rows are made unique by pid, so rows with null work_info share one key and only the
        // first is kept; each is marked with its index in this list, not its adapter position.
        val distinctList = cacheWorkList.distinctBy { it.work_info?.pid }
        if (distinctList.isNotEmpty()) {
            distinctList.forEachIndexed { index, item -> exposeMark(item, index) }
        }
        cacheWorkList.clear()
    }

    override fun exposeMark(entity: WorkListEntity, position: Int): Boolean {
        val result = super.exposeMark(entity, position)
        // Only successful marks of items that are not nearby info raise exposeCount; the base
        // result is returned unchanged.
        if (result && entity.isNearbyInfo != true) {
            exposeCount++
        }
        return result
    }

    fun removeClickWorkItemInfo() {
        // Clears the data dealItemClickEvent recorded, so the next reader sees no pending click.
        clickWorkItemTime = null
        clickWorkItemPid = null
    }

    fun resetExposeCount() {
        exposeCount = 0
    }

}
