/*
 * A LinearLayout that shows work types in a three-column grid. It loads the user's publish history
 * first. If there is none, it falls back to nine random grandchildren of the first root in the
 * work-type tree, and it hides itself when that yields nothing. Each tap goes through checkLimit,
 * which keeps `current` within one parent with at most three children and toggles the adapter's
 * highlight. A background job then resolves the parents of the selected items for
 * workTypeSelectListener. Every subscription is stored in disposables and disposed when the view
 * detaches.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.dto.resp.CompanyExclusiveDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemHotHistoryWorkType2Binding
import com.jz.workimpl.databinding.WorkLayoutHotHistoryWorkType2Binding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HotHistoryWorkTypeView2 : LinearLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private lateinit var binding: WorkLayoutHotHistoryWorkType2Binding
    /**
     * Set only by changeLayoutUI: true after history data is shown, false after the hot list is
     * shown. It stays false until one of the two loads succeeds.
     */
    var isHistory = false
        private set
    private val mWorkTypeAdapter = HotHistoryWorkTypeAdapter()
    var onClickMoreHotWorkTypeListener: (() -> Unit)? = null

    /**
     *  List<WorkType>: 当前选中的工种
     *  List<WorkType>: 选中工种所属的大类
     */
    var workTypeSelectListener: ((List<WorkTypeDto?>, List<WorkTypeDto?>) -> Unit)? = null
    /**
     * Replaced as a whole by whichever loader succeeds and then handed to the adapter.
     */
    private var workTypeData: MutableList<WorkTypeDto> = mutableListOf()
    private val disposables = mutableListOf<Disposable>()
    /**
     * The accepted selection, changed only by checkLimit. workTypeSelectListener receives this
     * same list object, not a copy.
     */
    val current = mutableListOf<WorkTypeDto>()
    private fun initView() {
        binding = WorkLayoutHotHistoryWorkType2Binding.inflate(
            LayoutInflater.from(context), this, true
        )
        binding.rvWorkTypeView.setLayoutManager(GridLayoutManager(binding.rvWorkTypeView.context, 3))
        binding.rvWorkTypeView.adapter = mWorkTypeAdapter
        // checkLimit both validates the tap and updates current, so the tile highlight is toggled
        // only when that tap was accepted.
        binding.rvWorkTypeView.attachOnItemClickListener(
            ints = intArrayOf(), multiple = false
        ) { view, position, itemData ->
            val workTypeDto = mWorkTypeAdapter.getItem(position)
            if (checkLimit(workTypeDto)) {
                //点击选择了当前工种
                if (mWorkTypeAdapter.selectedIdList.contains(workTypeDto.id)) {
                    mWorkTypeAdapter.removeSelectedWorkTypeId(position, workTypeDto.id)
                } else {
                    mWorkTypeAdapter.addSelectedWorkTypeId(position, workTypeDto.id)
                }
                // The snapshot lets the background job see the selection as it was at this tap,
                // even if later taps change current first.
                val selected = current.toList()
                val disposable = Observable.create<List<WorkTypeDto?>> {
                    val repo = WorkTypeService(context)
                    // Each selected item's pid (null becomes 0) is resolved to its parent through
                    // WorkTypeService. Unresolved parents are dropped and equal results are
                    // merged. Because checkLimit allows one pid, picking two children of the same
                    // parent normally yields one entry.
                    val lowerLevels = selected.map {
                        //查询到当前工种的大类
                        repo.aboutWorkType(it.pid ?: 0)?.self?.let { work -> WorkTypeDto.create(work) }
                    }
                        .filterNotNull()
                        .distinct()
                        .let { list ->
                            list.forEach {
                                //是专有工种公司专有问题排查(数据库有可能丢失 公司专有)
                                if (it.exclusive == 1 && it.companyExclusive.isNullOrEmpty()) {
                                    (repo.aboutWorkType(it.id ?: 0)
                                        ?.self?.companyExclusive?.map { CompanyExclusiveDto.create(it) })
                                        .also { companys ->
                                            it.companyExclusive = companys
                                        }
                                }
                            }
                            // When an exclusive parent arrives without company data, it is looked
                            // up again by its own id and its companyExclusive is filled from that
                            // lookup. The value may end up null.
                            list
                        }
                    it.onNext(lowerLevels)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Runs on the main thread and passes the live selection together with the
                        // non-null parents.
                        workTypeSelectListener?.invoke(
                            current,
                            it.filterNotNull()
                        )
                    }
                disposables.add(disposable)
            }
            true
        }
        getHistoryData()
    }

    /**
     * 优先获取历史记录
     */
    private fun getHistoryData() {
        // History is tried first. The loading indicator needs an Activity context, so inflating
        // this view with any other context fails at the cast. Errors are swallowed, which leaves
        // the view in its initial state.
        val disposable = PublishRecruitmentRepository.getHistoryPublishData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(context as Activity, null)))
            .subscribe({
                val data = it.data
                // A null or empty history falls through to the hot work types.
                if (!data.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    workTypeData = data.toMutableList()
                    mWorkTypeAdapter.addNewDataList(workTypeData)
                    changeLayoutUI(true)
                } else {
                    hetHotWorkTypeData()
                }

            }, {})
        disposables.add(disposable)
    }

    private fun hetHotWorkTypeData() {
        val workTypeRepository = WorkTypeRepository()
        val disposable = workTypeRepository.getWorkTypeTree(context, 2, false, false, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Takes the children of the first root, flattens their non-null children, shuffles
                // them and keeps nine. For example, 4 children with 5 children each give 20
                // candidates, and 9 are picked at random. Fewer than nine candidates are all kept.
                workTypeData = it.getOrNull(0)?.children.orEmpty()
                    .flatMap { it?.children.orEmpty().filterNotNull() }
                    .shuffled().take(9)
                    .toMutableList()
                if (workTypeData.isNotEmpty()) {
                    visibility = View.VISIBLE
                    mWorkTypeAdapter.addNewDataList(workTypeData)
                    changeLayoutUI(false)
                } else {
                    // Both an empty result and an error hide the whole view.
                    visibility = View.GONE
                }

            }, {
                visibility = View.GONE
            })
        disposables.add(disposable)
    }


    /**
     * Switches the border, title image and gradient between the history and hot styles. Only the
     * hot style reveals the more button, which reports the click to Tracker and then calls
     * onClickMoreHotWorkTypeListener.
     */
    private fun changeLayoutUI(isHistory: Boolean) {
        this.isHistory = isHistory
        if (isHistory) {
            binding.llParent.background = resources.let {
                AppCompatResources.getDrawable(
                    context, R.drawable.scaffold_bg_border1dp_1a01add6_12radius
                )
            }
            binding.ivTitle.setImageDrawable(
                resources.let {
                    AppCompatResources.getDrawable(
                        context, R.drawable.work_hothistory_work_type_view_history
                    )
                })
            binding.viewBg.background = resources.let {
                AppCompatResources.getDrawable(
                    context, R.drawable.work_bg_gradient_hothistory_work_type_history
                )
            }
        } else {
            binding.llParent.background = resources.let {
                AppCompatResources.getDrawable(
                    context, R.drawable.scaffold_bg_border1dp_1ae63810_12radius
                )
            }
            binding.ivTitle.setImageDrawable(
                resources.let {
                    AppCompatResources.getDrawable(
                        context, R.drawable.work_hothistory_work_type_view_hot
                    )
                })
            binding.viewBg.background = resources.let {
                AppCompatResources.getDrawable(
                    context, R.drawable.work_bg_gradient_hothistory_work_type_hot
                )
            }
            binding.flMoreHotWorkType.visibility = View.VISIBLE
            binding.flMoreHotWorkType.setOnClickListener {
                Tracker.onClick(it)
                onClickMoreHotWorkTypeListener?.invoke()
            }
        }
    }

    /**
     * A tap on an item already in current removes it and is always allowed. Otherwise the tap is
     * rejected if current holds a different pid, or if three items with the same pid are already
     * held. For example, with A1–A3 under pid 5, tapping A4 (pid 5) gives a count of 3 and is
     * refused, and tapping B1 (pid 7) fails the pid check.
     */
    private fun checkLimit(workTypeDto: WorkTypeDto): Boolean {
        if (current.contains(workTypeDto)) {
            current.remove(workTypeDto)
            return true
        }
        //只能选择一个大类下面的小类
        val pid = current.map { it.pid }.toSet()
        if (pid.isNotEmpty() && !pid.contains(workTypeDto.pid)) {
            JgjCommonToast.instance()
                .showShortToast(context, "只能选择1个大类工种下的小类工种", 0)
            return false
        }
        //1个大类下最多选3个小类
        val count = current.count {
            it.pid == workTypeDto.pid
        }
        if (count >= 3) {
            JgjCommonToast.instance()
                .showShortToast(context, "1个大类工种下最多可选择3个小类工种", 0)
            return false
        }

        current.add(workTypeDto)
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing here stops pending loads and selection lookups from touching the view after it
        // leaves the window. Loading is not restarted on reattach, because initView runs only from
        // the constructors.
        disposables.forEach {
            it.dispose()
        }
    }


    inner class HotHistoryWorkTypeAdapter :
        CommonViewBindingAdapter<WorkTypeDto, WorkItemHotHistoryWorkType2Binding>() {
        /**
         * Ids of the highlighted tiles, read by handleViewData to set each tile's selected state.
         */
        val selectedIdList = mutableListOf<Long?>()
        override fun onCreateViewBindingHolder(
            parent: ViewGroup, viewType: Int,
        ): ViewBindingHolder<WorkItemHotHistoryWorkType2Binding> {
            val binding = WorkItemHotHistoryWorkType2Binding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewBindingHolder(binding)
        }

        override fun handleViewData(
            holder: ViewBindingHolder<WorkItemHotHistoryWorkType2Binding>,
            itemData: WorkTypeDto,
        ) {
            holder.viewBinding.tvTagWorkType.text = itemData.name.orEmpty()
            holder.viewBinding.tvTagWorkType.isSelected = selectedIdList.contains(itemData.id)
        }

        /**
         * Rebinds only the tapped tile so its highlight updates.
         */
        fun addSelectedWorkTypeId(position: Int, id: Long?) {
            selectedIdList.add(id)
            notifyItemChanged(position)
        }

        /**
         * List.remove drops only the first matching id, which is enough because add is called only
         * when the id is absent.
         */
        fun removeSelectedWorkTypeId(position: Int, id: Long?) {
            selectedIdList.remove(id)
            notifyItemChanged(position)
        }
    }
}
