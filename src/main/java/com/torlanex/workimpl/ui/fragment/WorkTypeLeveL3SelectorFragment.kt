/*
 * Lets the user pick level-3 work types from a three-level tree, with a level-1 list, a level-2
 * list whose groups hold level-3 items, and a strip of tags for the current picks. All selection
 * state lives in WorkTypeTagSelectorViewModel. Clicks call its methods, and LiveData observers
 * push the active level-1, active level-2 and selected level-3 values back into both adapters and
 * the tag strip. Limits read from the arguments in onCreate are checked before a level-3 item is
 * flipped. The getSelected methods rebuild trees from the full taxonomy and the current selection.
 */
package com.torlanex.workimpl.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel1AdapterOld
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel2AdapterOld
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel3AdapterOld
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.viewmodel.WorkTypeTagSelectorViewModel
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentWorkTypeTagSelectorBinding
import com.jz.workimpl.databinding.WorkSelectorTagViewBinding

/**
 * 工种选择器
 */
class WorkTypeLeveL3SelectorFragment : Fragment() {
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var  mViewBinding:WorkFragmentWorkTypeTagSelectorBinding
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it outlives view recreation but
     * not the fragment.
     */
    lateinit var  mViewModel:WorkTypeTagSelectorViewModel
    lateinit var mLevel2Adapter: WorkTypeSelectorLevel2AdapterOld
    private val mLevel1Adapter:WorkTypeSelectorLevel1AdapterOld = WorkTypeSelectorLevel1AdapterOld()
    /**
     * Selection limits; -1 (or 0) disables a limit, because checkLimit only applies values above
     * 0.
     */
    private var mMaxLevel2GroupSelected=-1
    private var mMaxLevel3InLevel2Selected=-1
    /**
     * Preselection copied in by setLevel3SelectedCache and handed to the ViewModel each time the
     * view is created, so it must be set before onViewCreated to take effect.
     */
    private val mSelectedCache:MutableList<WorkTypeDto> = mutableListOf()

    companion object{
        const val ARG_MAX_LEVEL2_GROUP_SELECTED="arg_max_level2_group_selected"
        const val ARG_MAX_LEVEL3_IN_LEVEL2_SELECTED="arg_max_level3_in_level2_selected"
        // Read as a Boolean, default false.
        const val ARG_SHOW_HOT_WORK_TYPE="arg_show_hot_work_type"
        // Read as an Int, default 0.
        const val ARG_SHOW_FOLLOWING_WORK_TYPE="arg_show_following_work_type"
        // View tag that marks the hint TextView so setSelectedTags can find and remove it.
        const val TAG_SELECT_HINT="tag_select_hint"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both limits stay at -1, meaning unlimited.
        arguments?.let {
            mMaxLevel2GroupSelected=it.getInt(ARG_MAX_LEVEL2_GROUP_SELECTED,-1)
            mMaxLevel3InLevel2Selected=it.getInt(ARG_MAX_LEVEL3_IN_LEVEL2_SELECTED,-1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the fragment manager attaches the returned root.
        mViewBinding= WorkFragmentWorkTypeTagSelectorBinding.inflate(inflater,container,false)
        mViewModel = ViewModelProvider(this).get(WorkTypeTagSelectorViewModel::class.java)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 复用ViewHolder,避免刷新时闪烁
        mViewBinding.rvLevel1.itemAnimator=object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
        }
        mViewBinding.rvLevel1.layoutManager=LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        mViewBinding.rvLevel1.adapter=mLevel1Adapter
        mViewBinding.rvLevel2.itemAnimator=object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
        }
        mViewBinding.rvLevel2.layoutManager=LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        mViewBinding.rvLevel2.addItemDecoration(SimpleSpaceDecoration(8.dp,8.dp,8.dp,0))
        // The callback gets the tapped level-3 group view and a position inside it. The item is
        // only resolved when that group's adapter is the level-3 adapter, and it is only flipped
        // if checkLimit allows it. It returns true in every case.
        mLevel2Adapter =
            WorkTypeSelectorLevel2AdapterOld { group, position, _ ->

                val adapter = group.adapter
                if (adapter is WorkTypeSelectorLevel3AdapterOld) {
                    val item = adapter.getItem(position)
                    if(checkLimit(item)){
                        mViewModel.flipLevel3SelectedStatus(item)
                    }
                }
                true
            }
        mViewBinding.rvLevel2.adapter=mLevel2Adapter

        // Observers and click listeners are registered before initializeData sends the cached
        // preselection to the ViewModel.
        subscribeData()
        setViewListener()
        initializeData(mSelectedCache)
    }

    private fun subscribeData() {
        // Observers use viewLifecycleOwner, so they stop with the view and are added again on each
        // onViewCreated.
        mViewModel.workTypeFullLive.observe(viewLifecycleOwner){
            mLevel1Adapter.submitData(it) // level.1数据不用管有没有选择数据自动刷新。
        }
        mViewModel.level1ActiveLive.observe(viewLifecycleOwner){
            mLevel1Adapter.activeWorkType(it?.let { it })
            // A null active level-1 passes null children, leaving the level-2 list with no data.
            mLevel2Adapter.submitData(it?.children)
        }
        // The pair's first value is the active state given to the adapter. The second is the
        // level-2 item to bring into view; when it is null the list scrolls back to the top.
        mViewModel.level2ActiveLive.observe(viewLifecycleOwner){
            mLevel2Adapter.submitLevel2Active(it.first)
            it.second?.also {dto ->
                val dtoPosition = mLevel2Adapter.getPositionByItem(dto)
                if (dtoPosition in 0 until mLevel2Adapter.itemCount) {
                    // The row is measured 100 ms later on the main thread, after the adapter
                    // update above has been handed to the list.
                    Handler(Looper.getMainLooper()).postDelayed({

                        val layoutManager = mViewBinding.rvLevel2.layoutManager
                        layoutManager?.findViewByPosition(dtoPosition)?.also { itemView: View ->
                            val lastY = itemView.bottom + 8.dp - mViewBinding.rvLevel2.height
                            if (lastY>0) {
                                mViewBinding.rvLevel2.smoothScrollBy(0, lastY)
                            }
                        } ?: let {
                            // The row has no laid-out view (it is off screen), so the list jumps
                            // to it without animation.
                            layoutManager?.scrollToPosition(dtoPosition)
                        }
                    },100)
                }
            } ?: let {
                mViewBinding.rvLevel2.smoothScrollToPosition(0)
            }
        }
        // Each selection change refreshes the marks in both lists and diffs the tag strip.
        mViewModel.level3SelectedLive.observe(viewLifecycleOwner){
            mLevel1Adapter.submitSelected(it)
            mLevel2Adapter.submitSelected(it)
            setSelectedTags(it.toList())
        }
    }


    private fun initializeData(selected:List<WorkTypeDto>?) {
        // Missing arguments fall back to false and 0.
        mViewModel.initializeData(
            selected,
            arguments?.getBoolean(ARG_SHOW_HOT_WORK_TYPE, false) ?: false,
            arguments?.getInt(ARG_SHOW_FOLLOWING_WORK_TYPE,0)?:0
        )
    }

    private fun setViewListener() {
        // Tapping a level-1 row makes it the active level-1 in the ViewModel; returning true marks
        // the click as handled.
        mViewBinding.rvLevel1.attachOnItemClickListener{ _,position,_ ->
            mViewModel.activeLevel1WorkType(mLevel1Adapter.getItem(position))
            true
        }

        // Only taps on the level-2 title view are handled; other views return false.
        mViewBinding.rvLevel2.attachOnItemClickListener(R.id.tv_title_level2) { _,position, itemView ->
            return@attachOnItemClickListener if(itemView.id==R.id.tv_title_level2){
                // Groups without level-3 children cannot be opened, so a toast is shown instead of
                // toggling.
                if(mLevel2Adapter.getItem(position)?.children.isNullOrEmpty()){
                    JgjCommonToast.instance().showShortToast(context,"该大类工种不包含小类工种,暂不可选,请选择其他工种",-2)
                }else{
                    mViewModel.flipLevel2ActiveStatus(mLevel2Adapter.getItem(position))
                }
                true
            }else{
                false
            }
        }
    }

    /**
     * 设置已选择的标签
     */
    private fun setSelectedTags(workTypeDtos: List<WorkTypeDto>?) {
        val selected = workTypeDtos?.filterNotNull()?: emptyList()
        // With nothing selected the strip holds only the hint tag.
        if(selected.isEmpty()){
            mViewBinding.tagsSelected.removeAllViews()
            mViewBinding.tagsSelected.addItem(createHintTag(mViewBinding.tagsSelected))
        }else{
            // The hint is removed once there is a selection, since the diff below only tracks
            // DTO-tagged views.
            mViewBinding.tagsSelected.findViewWithTag<View>(TAG_SELECT_HINT)?.also {
                mViewBinding.tagsSelected.removeView(it)
            }
            // Tags are diffed by equals on the stored DTOs. Example: views show A,B and the
            // selection is B,C, so stale = {A} and new = {C}. A is removed, C is appended and B's
            // view is kept.
            val viewTags = mViewBinding.tagsSelected.children.map { it.tag as? WorkTypeDto }.filterNotNull().toList()
            // 移除已经不存在的标签
            val staleTags = viewTags - selected.toSet()
            // 添加新的标签
            val newTags = selected - viewTags.toSet()
            mViewBinding.tagsSelected.children.forEach {
                if(it.tag in staleTags){
                    mViewBinding.tagsSelected.removeView(it)
                }
            }
            // New tags are appended after the existing ones.
            newTags.forEach {
                mViewBinding.tagsSelected.addView(createTagView(it, mViewBinding.tagsSelected))
            }
        }
    }

    /**
     * 创建标签
     */
    private fun createTagView(workTypeDto: WorkTypeDto, parent: ViewGroup):View{
        val binding = WorkSelectorTagViewBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        // The stored DTO is how setSelectedTags and the click handler below identify this view.
        binding.root.tag=workTypeDto
        binding.tvSelectedWork.text=workTypeDto.name
        binding.root.setOnClickListener {
            // Tapping a tag deselects its DTO through the ViewModel; a view without a DTO tag is
            // just removed.
            when(val dto=it.tag){
                is WorkTypeDto->{
                    mViewModel.cancelSelectedLevel3(dto) // level3SelectedLive数据改变会自动修改tags
                }
                else -> {
                    mViewBinding.tagsSelected.removeView(it)
                }
            }
        }
        return binding.root
    }

    /**
     * 创建提示信息标签
     */
    private fun createHintTag(parent: ViewGroup):View{
        // The hint uses 15sp text in the theme's dark-4 color and carries TAG_SELECT_HINT for
        // later lookup.
        return TextView(context).apply {
            text="请从下方选择工种"
            setTextSize(TypedValue.COMPLEX_UNIT_SP,15F)
            setTextColor(
                ThemeUtils.getThemeColor(
                    parent.context,
                    R.attr.scaffold_theme_dark_4_color
                )
            )
            tag= TAG_SELECT_HINT
        }
    }

    /**
     * 检查是否达到选择上限
     */
    private fun checkLimit(workTypeDto: WorkTypeDto?):Boolean{
        // An item that is already selected always passes, since flipping it only deselects it.
        val selected = mViewModel.level3SelectedLive.value?.toList()?: emptyList()
        if(selected.contains(workTypeDto)){
            return true
        }
        // Per-group limit. Example: limit 2 with two items of pid 10 already selected, so a third
        // pid-10 item is refused with a toast.
        if(mMaxLevel3InLevel2Selected>0){

            val selectedInGroup = selected.filter {
                it?.pid == workTypeDto?.pid
            }
            if(selectedInGroup.size>=mMaxLevel3InLevel2Selected){
                JgjCommonToast.instance().showShortToast(context,"1个大类工种下最多可选择${mMaxLevel3InLevel2Selected}个小类工种",-2)
                return false
            }
        }
        // Group-count limit. Example: limit 2 with selected pids {10, 20}, so an item of pid 30 is
        // refused while pid 20 is allowed.
        if(mMaxLevel2GroupSelected>0){
            val selectedGroups =
            selected.map{ it?.pid }.toSet()

            if(selectedGroups.size>=mMaxLevel2GroupSelected && selectedGroups.contains(workTypeDto?.pid).not()){
                JgjCommonToast.instance().showShortToast(context,"1个大类工种下最多可选择${mMaxLevel2GroupSelected}个小类工种",-2)
                return false
            }
        }
        return true
    }

    fun setLevel3SelectedCache(selected:List<WorkTypeDto>?){
        // Replaces the whole cache; null leaves it empty.
        mSelectedCache.clear()
        selected?.also {
            mSelectedCache.addAll(it)
        }
    }
    /**
     * 按照l1->l2->l3的顺序将选中的工种(level3)组合成树结构
    */
    fun getSelectedByLevel1():MutableList<WorkTypeDto>{
        // Built on the result of getSelectedByLevel2. Each level-2 node joins an already-created
        // level-1 copy with a matching id, or else a copy of its taxonomy parent holding only that
        // child. Nodes whose parent is not in the taxonomy are dropped. Copies get new children
        // lists, so the taxonomy's lists are not changed.
        val taxonomy = mViewModel.workTypeFullLive.value?: emptyList()
        val level2SelectedList = getSelectedByLevel2()
        val level1SelectedList = mutableListOf<WorkTypeDto>()
        level2SelectedList.forEach { level2Dto ->
            level1SelectedList.firstOrNull{level1 -> level2Dto.pid==level1.id}?.also { l1Dto ->
                l1Dto.children?.add(level2Dto) ?: let {
                    l1Dto.children=mutableListOf(level2Dto)
                }
            } ?: taxonomy.firstOrNull { it.id==level2Dto.pid }?.also {
                level1SelectedList.add(it.copy(children = mutableListOf(level2Dto)))
            }
        }
        return level1SelectedList
    }
    /**
     * 按照l2->l3的顺序将选中的工种(level3)组合成树结构
     */
    fun getSelectedByLevel2():MutableList<WorkTypeDto>{
        // Flattens every level-2 node of the taxonomy. For each selected level-3 item it adds to
        // an existing level-2 copy with id == pid, or copies the matching level-2 with only that
        // child. Example: C1(pid 5), C2(pid 7), C3(pid 5) give [5{C1,C3}, 7{C2}]. Items with no
        // matching parent are dropped.
        val taxonomy = mViewModel.workTypeFullLive.value?: emptyList()
        val level2SelectedList = mutableListOf<WorkTypeDto>()
        taxonomy.forEach {
            it.children?.filterNotNull()?.forEach { level2Dto ->
                level2SelectedList.add(level2Dto)
            }
        }
        val level3SelectedList = mViewModel.level3SelectedLive.value?.toList()?: emptyList()
        val level3InTree = mutableListOf<WorkTypeDto>()
        level3SelectedList.forEach { level3Dto ->
            level3InTree.firstOrNull{it.id==level3Dto.pid}?.also { level2Dto ->
                level2Dto.children?.add(level3Dto) ?: let {
                    level2Dto.children=mutableListOf(level3Dto)
                }
            } ?: level2SelectedList.firstOrNull { it.id==level3Dto.pid }?.also {
                level3InTree.add(it.copy(children = mutableListOf(level3Dto)))
            }
        }
        return level3InTree
    }

    fun getSelectedLevel3():List<WorkTypeDto>{
        // Returns a list copy of the current selection, or an empty list before any value is set.
        return mViewModel.level3SelectedLive.value?.toList()?: emptyList()
    }
}
