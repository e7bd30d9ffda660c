package com.torlanex.workimpl.ui.findworker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkV3ItemListFindWorkerBinding
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.util.WorkHuntingBrowseUtil

/**
 * The find-worker list: one card per worker (name, age and years of work, work types,
 * introduction, the contact button), with header views, an empty view while the list has none and
 * the watermark footer under the last page. [pageType] tells the page (0 find worker, 2 possible
 * workers, 3 enterprise zone, 6 chat recommendation); [employmentType] the recruitment's kind.
 * A tap on a card opens the worker's card page; "联系他" contacts the worker through the contact chain.
 */
open class FindWorkerV3Adapter @JvmOverloads constructor(
    val mActivity: FragmentActivity,
    var pageType: Int = 0,
    var employmentType: Int? = null,
) : CommonViewBindingAdapter<WorkerEntity, ViewBinding>(null) {

    interface OnItemChildClickListener {
        fun onChildClickListener(data: WorkerEntity, view: View)
    }

    private var onItemChildClickListener: OnItemChildClickListener? = null

    /** The page shows the list of the user without recruitments. */
    var isEmptyPage = false

    /** Whether cards shown are reported (once per worker). */
    var enableMarkEvent = false

    /** The first chosen work type of the list's filter. */
    var colId: String? = null

    /** The work types the list is filtered by (comma separated). */
    var mFilterWorkTypeIds: String? = null

    private var findWorkerWorkTypeId = ""
    private var findWorkCityIds = ""
    private var jobPid: Int? = null
    private var jobWorkIds = ""
    private var jobSourceWorkIds = ""
    private var jobLocation: String? = null

    /** Told whether a contact started from a card succeeded. */
    var dialogContactListener: ((Boolean) -> Unit)? = null

    private var waterTips: (() -> Unit)? = null

    private val markedUids = mutableSetOf<Long>()

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        onItemChildClickListener = listener
    }

    /** A click on [childView] goes to the listener of the moment with the card's worker. */
    fun addOnItemChildClickListener(item: WorkerEntity, childView: View?) {
        childView?.setOnClickListener { onItemChildClickListener?.onChildClickListener(item, it) }
    }

    @JvmName("setEnableMarkEventValue")
    fun setEnableMarkEvent(enable: Boolean) {
        enableMarkEvent = enable
    }

    @JvmName("setColIdValue")
    fun setColId(id: String?) {
        colId = id
    }

    @JvmName("setMFilterWorkTypeIdsValue")
    fun setMFilterWorkTypeIds(ids: String?) {
        mFilterWorkTypeIds = ids
    }

    fun setFindWorkerWorkTypeId(id: String) {
        findWorkerWorkTypeId = id
    }

    fun setFindWorkCityIds(ids: String) {
        findWorkCityIds = ids
    }

    fun setJobPid(pid: Int?) {
        jobPid = pid
    }

    fun setJobWorkIds(ids: String) {
        jobWorkIds = ids
    }

    /** The recruitment's own work type tags (names, comma-joined) the list is shown for. */
    fun setJobSourceWorkIds(ids: String) {
        jobSourceWorkIds = ids
    }

    fun setJobLocation(location: String?) {
        jobLocation = location
    }

    @JvmName("setDialogContactListenerValue")
    fun setDialogContactListener(listener: (Boolean) -> Unit) {
        dialogContactListener = listener
    }

    fun setWaterTips(block: () -> Unit) {
        waterTips = block
    }

    /** 1 while the cards are shown blurred (the list of the user without recruitments). */
    open fun getUseVague(): Int = if (isEmptyPage) 1 else 0

    /** Marks the worker [uid] contacted on every card of theirs. */
    fun setIsContact(uid: String) {
        data.forEachIndexed { index, entity ->
            if ((entity.user_info?.uid ?: entity.uid).toString() == uid) {
                entity.set_contact(1)
                notifyItemChanged(index + headerLayoutCount)
            }
        }
    }

    /** Forgets which workers' cards were reported shown, so a new list reports them again. */
    fun clearUidData() = markedUids.clear()

    /**
     * Adds the watermark footer once the last page is in: a later page of fewer than 20 workers,
     * or a first page of 5 to 19 (a first page always drops an earlier footer). A full page of 20
     * may have more after it.
     */
    fun addPublicityWatermarkFooterView(rv: RecyclerView, page: Int, dataSize: Int = -1) {
        if (page == 1 && dataSize >= 0) removeAllFooterView()
        if (data.isEmpty() || dataSize == 20) return
        if (page >= 2 && dataSize in 0 until 20) {
            if (!hasFooterLayout()) addWatermark()
            return
        }
        if (page == 1 && dataSize in 5 until 20) {
            addWatermark()
        }
    }

    private fun addWatermark() {
        addFooterView(PublicityWatermarkView(mActivity))
        waterTips?.invoke()
    }

    override fun getDefItemViewType(position: Int): Int = getItemViewTypeOf(data[position])

    /** The view type of a worker's card (its layoutType: 0 the card; subclasses add their own cards). */
    protected open fun getItemViewTypeOf(entity: WorkerEntity): Int = entity.layoutType

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ViewBinding> =
        ViewBindingHolder(WorkV3ItemListFindWorkerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun handleViewData(holder: ViewBindingHolder<ViewBinding>, itemData: WorkerEntity) {
        val binding = holder.viewBinding as? WorkV3ItemListFindWorkerBinding ?: return
        val position = holder.adapterPosition - headerLayoutCount
        exposeMark(itemData)
        val user = itemData.user_info
        binding.tvName.text = user?.show_name ?: ""
        binding.tvWorkerInfo.text = listOfNotNull(
            when (user?.gender) { 1 -> "男"; 2 -> "女"; else -> null },
            user?.age?.takeIf { it > 0 }?.let { "${it}岁" },
            user?.work_year?.takeIf { it > 0 }?.let { "工龄${it}年" },
        ).joinToString(" · ")
        binding.tvWorkTypes.text = itemData.work_info.orEmpty().joinToString("、") { it.name }
        binding.tvIntro.text = user?.introduce_info?.takeIf { it.is_show == 1 || it.is_show == 3 }?.introduce ?: ""
        binding.tvBtnCall.text = if (itemData.is_contact == 1) "再次联系" else "联系他"
        // the card blurs its details on the page of a user without recruitments
        binding.tvIntro.alpha = if (getUseVague() == 1) 0.3f else 1f
        addOnItemChildClickListener(itemData, binding.ivItemClose)
        binding.root.setOnClickListener { openCard(itemData) }
        binding.tvBtnCall.setOnClickListener { view ->
            contact(itemData)
            onItemChildClickListener?.onChildClickListener(itemData, view)
        }
        setExpandMethod(binding, itemData, position)
    }

    /** The worker's card page (one's own: the own card), the browse kept for the list. */
    private fun openCard(entity: WorkerEntity) {
        val uid = entity.user_info?.uid?.takeIf { it.isNotEmpty() } ?: return
        if (!WorkHuntingBrowseUtil.checkBrowsedUid(uid, "list")) entity.isBrowse = true
        if (uid == UserManager.getUserId()) {
            CommonH5NavigationUtil.jumpToUserCard()
        } else {
            val work = findWorkerWorkTypeId.takeIf { it.isNotEmpty() }?.let { "&work_type=$it" } ?: ""
            CommonH5NavigationUtil.jumpToOtherUserCard("role_type=${entity.role_type}&search=true&uid=$uid$work" +
                (if (pageType > 0) "&page_type=$pageType" else ""), uid)
        }
    }

    /** "联系他": the worker's phone through the contact chain; the card is marked contacted when it went through. */
    private fun contact(entity: WorkerEntity) {
        ContactHelper.with(mActivity)
            .contactParams(ContactCategoryEnum.RESUME, ContactTypeEnum.CALL, ContactConfigParamsBean().apply {
                uid = entity.user_info?.uid?.toLongOrNull() ?: entity.uid
                entity.work_info?.map { it.id }?.takeIf { it.isNotEmpty() }?.let { workTypeIds = it }
            })
            .addContactResultListener(WorkerContactResultListener(entity, this))
            .process()
    }

    /** What a page adds to each card (its divider and close button by default: hidden). */
    open fun setExpandMethod(binding: WorkV3ItemListFindWorkerBinding, entity: WorkerEntity, position: Int) {
        binding.viewTopLine.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding.ivItemClose.visibility = View.GONE
    }

    private fun exposeMark(entity: WorkerEntity) {
        if (!enableMarkEvent) return
        val uid = entity.user_info?.uid?.toLongOrNull() ?: entity.uid
        if (!markedUids.add(uid)) return
        AppMarKEventUtil.initialize().showInfoForCardView("/find/worker", "牛人卡片", uid.toInt())
    }

}
