/*
 * Shows a three-level work-type picker: a level-1 list, a level-2 list whose rows hold nested
 * level-3 lists, and the current selection as removable tags. Data comes from a view model shared
 * with the host activity. Every item click goes to an optional selection processor read from the
 * arguments, together with a SelectorIO built for this fragment. Focus is restored from the
 * arguments whenever either list is resubmitted. Scrolling level 2 moves the level-1 highlight,
 * and activating a level-1 item scrolls level 2 to the first row it owns. Each published selection
 * rebuilds the tags, reusing pooled TextViews, and refreshes the count against the processor's
 * limit.
 */
package com.torlanex.workimpl.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RestrictTo
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel1Adapter
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel2Adapter
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel3Adapter
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.vo.WorkTypeSearchVo
import com.torlanex.workimpl.bean.vo.WorkTypeSelectorVo
import com.torlanex.workimpl.components.Level3SelectionProcessor
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.SelectionProcessor
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.SelectorIO
import com.torlanex.workimpl.ui.decoration.WorkTypeSelectorLevel2Decoration
import com.torlanex.workimpl.viewmodel.WorkTypeSelectorViewModel
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.widget.recyclerview.StartAnchorLinearLayoutManager
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.tint
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentWorkTypeSelectorBinding

internal class WorkTypeSelectorFragment : BasicFragment<WorkTypeSelectorViewModel>() {

	companion object {
		/**
		 * Holds a long array of initially selected ids; it is only read to pick an initial focus
		 * when ARG_INITIALIZE_FOCUS_ID is absent.
		 */
		const val ARG_SELECTED_INIT = "selected_init"
		/**
		 * Holds a Long; the key's presence, not its value, decides whether it is used, so an
		 * explicit 0 still counts as given.
		 */
		const val ARG_INITIALIZE_FOCUS_ID = "initialize_focus_id"
	}

	internal lateinit var mViewBinding: WorkFragmentWorkTypeSelectorBinding
	private val mLevel1Adapter = WorkTypeSelectorLevel1Adapter()
	/**
	 * Assigned in initializeUi because its click lambda reads mViewBinding, which exists only
	 * after onCreateView.
	 */
	private lateinit var mLevel2Adapter: WorkTypeSelectorLevel2Adapter
	/**
	 * Created in onCreateView; selectBySearch checks isInitialized because it can be called before
	 * that.
	 */
	private lateinit var mSelectorIo: SelectorIO
	/**
	 * Stays null when the argument is missing; then every click handler and selectBySearch do
	 * nothing, and the shown limit is 0.
	 */
	private var mSelectableProcess: SelectionProcessor? = null
	/**
	 * Tag views are parked here between selection updates; the pool is emptied with the view so
	 * views from a destroyed hierarchy are not reused.
	 */
	private val mSelectedTagPool = ArrayDeque<TextView>()

	val selectorIo get() = mSelectorIo

	override fun subscribeData() {

	}

	override fun onDestroyView() {
		super.onDestroyView()
		mSelectedTagPool.clear()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		// The binding must exist before readExtra, which writes into tvExpectedTips.
		mViewBinding = WorkFragmentWorkTypeSelectorBinding.inflate(inflater, container, false)
		mSelectorIo = createSelectorIo(inflater.context)
		readExtra()
		return mViewBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initializeUi()
		setViewListener()
		observeData()
	}

	override fun createViewModel(): WorkTypeSelectorViewModel {
		// Scoping the provider to the activity gives this fragment the same view model instance as
		// the activity and its other fragments.
		val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
		return ViewModelProvider(requireActivity(), factory)[WorkTypeSelectorViewModel::class.java]
	}

	private fun readExtra() {
		mSelectableProcess = arguments?.getParcelable("selection_process")
		mViewBinding.tvExpectedTips.text = arguments?.getString("expected_work_type_title") ?: "选择工作"
	}

	private fun initializeUi() {
		mViewBinding.rvLevel1.layoutManager = LinearLayoutManager(context)
		mViewBinding.rvLevel1.adapter = mLevel1Adapter

		// This callback fires for clicks inside a nested level-3 list: view is that nested
		// RecyclerView and position indexes its adapter. The enclosing level-2 row is found from
		// the view, and the level-1 owner is matched by the level-3 item's ownerOfDisplay. It
		// always returns true, so the click counts as handled.
		mLevel2Adapter = WorkTypeSelectorLevel2Adapter { view, position, _ ->
			val level2Vh = mViewBinding.rvLevel2.findContainingViewHolder(view)
			if (level2Vh != null) {
				val parentPosition = level2Vh.adapterPosition
				val holdClickItem = (view.adapter as? WorkTypeSelectorLevel3Adapter)?.getItemSafe(position)
				val parentItem = (mViewBinding.rvLevel2.adapter as? WorkTypeSelectorLevel2Adapter)?.getItemSafe(parentPosition)
				val holdLevel1 = mLevel1Adapter.currentList.find { it.self.id == holdClickItem?.ownerOfDisplay }
				onLevel3ListItemClick(ownerGrandparent = holdLevel1, ownerParent = parentItem, item = holdClickItem)
			}
			true
		}
		mViewBinding.rvLevel2.layoutManager = StartAnchorLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
		mViewBinding.rvLevel2.addItemDecoration(WorkTypeSelectorLevel2Decoration())
		mViewBinding.rvLevel2.adapter = mLevel2Adapter
	}

	/**
	 * The limit comes from the processor, or 0 without one. The tint compares the IO's current
	 * selection size, not selectedCount, against it. Example: limit 3 and 4 selected gives "4/3"
	 * with the 4 in the secondary colour.
	 */
	private fun setSelectedCountText(selectedCount: Int) {
		val limit = mSelectableProcess?.calculateLimit(mSelectorIo) ?: 0
		val selectedCountColor = if (mSelectorIo.currentSelected().size > limit) {
			ContextCompat.getColor(requireContext(), R.color.scaffold_secondary_1)
		} else {
			ContextCompat.getColor(requireContext(), R.color.scaffold_fg_dark_2)
		}
		mViewBinding.tvSelectedCount.text = SpannableStringBuilder()
			.append("已选：")
			.append(selectedCount.toString().tint(selectedCountColor))
			.append("/")
			.append(limit.toString())
	}

	private fun setViewListener() {
		// An empty id array means only whole-row clicks are reported.
		mViewBinding.rvLevel1.attachOnItemClickListener(intArrayOf()) { _, position, _ ->
			onLevel1ListItemClick(mLevel1Adapter.getItemSafe(position))
			true
		}
		// Only clicks on the title view are handled; any other view returns false so the click is
		// not consumed.
		mViewBinding.rvLevel2.attachOnItemClickListener(intArrayOf(R.id.tv_title)) { _, position, view ->
			if (view.id == R.id.tv_title) {
				val item = mLevel2Adapter.getItemSafe(position)
				val parent = mLevel1Adapter.currentList.find { it.self.id == item?.ownerOfDisplay }
				onLevel2ListItemClick(parent, item = item)
				true
			} else {
				false
			}
		}
		// Level 1 follows level 2 only while level 2 is dragging or settling. The stopScroll
		// before scrollToPosition in anchorLevel2ByLevel1Active returns the state to idle, so that
		// programmatic jump does not feed back into level 1.
		mViewBinding.rvLevel2.addOnScrollListener(object : RecyclerView.OnScrollListener() {

			private var mSynchronizer = false

			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				if (mSynchronizer) {
					anchorLevel1ByLevel2()
				}
			}

			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					mSynchronizer = false
				} else {
					mSynchronizer = true
				}
			}

		})
	}

	private fun observeData() {
		// Focus is reapplied after every committed submission of either list, so new data snaps
		// focus back to the argument-derived item.
		mViewModel.workTypeLevel1Live.observe(viewLifecycleOwner) { modified ->
			mLevel1Adapter.submitList(modified) {
				// 初始化聚焦
				initializeFocus()
			}
		}

		mViewModel.workTypeLevel2Live.observe(viewLifecycleOwner) { modified ->
			mLevel2Adapter.submitList(modified) {
				// 初始化聚焦
				initializeFocus()
			}
		}

		// The warning is shown only when the processor is a Level3SelectionProcessor with that
		// flag set and more than one selected bean has precinctType 1. In every other case it is
		// cleared by passing null. Example: two such beans show it, one clears it.
		mViewModel.selectedBeanLive.observe(viewLifecycleOwner) { selected ->
			var showSnakeBarWarring = false
			if (mSelectableProcess is Level3SelectionProcessor && (mSelectableProcess as Level3SelectionProcessor).singleSelectionNotConstructionWork) {
				if ((selected?.count {
						it.precinctType == 1
					} ?: 0) > 1) {
					mSelectorIo.showSnakeBarWarring("修改后以下岗位只能单选")
					showSnakeBarWarring = true
				}
			}
			if (!showSnakeBarWarring) {
				mSelectorIo.showSnakeBarWarring(null)
			}
			// A null selection becomes an empty id list, clearing the marks in both adapters.
			val selectedIds = selected?.map { it.id } ?: emptyList()
			mLevel1Adapter.submitSelected(selectedIds)
			mLevel2Adapter.submitSelected(selectedIds)
			updateSelectedTags(selected)
		}
	}

	/**
	 * An explicit focus id wins. Otherwise the initial selection is resolved, and a level-3 item
	 * is preferred over the first one found. Example: [level-2 A, level-3 B] focuses B.
	 */
	private fun initializeFocus() {
		var focusedId = arguments?.let {
			if (it.containsKey(ARG_INITIALIZE_FOCUS_ID)) {
				// The containsKey check is needed because Bundle.getLong returns 0 for a missing
				// key.
				it.getLong(ARG_INITIALIZE_FOCUS_ID)
			} else {
				null
			}
		}

		if (focusedId == null) {
			val initSelected = arguments?.getLongArray(ARG_SELECTED_INIT)?.toList() ?: emptyList()
			// 已有选择的可以有多个, 但焦点只有一个, 优先第 3 层级的选中项
			val realSelected = mViewModel.findWorkTypeById(initSelected)
			focusedId = realSelected.find { it.level == 3 }?.id ?: realSelected.firstOrNull()?.id
		}

		focusById(focusedId)
	}

	/**
	 * @return 找到 id 所对应的工作/类型并激活其所属一级时返回 true, 否则返回 false
	 */
	private fun focusById(id: Long?): Boolean {
		// A level-1 id is activated directly. For level 2 and 3, the level-2 row with type 1 that
		// shows the item is found first, then its level-1 owner is activated. For any other level,
		// or with no match, activeLevel1 receives null.
		val work = mViewModel.findWorkTypeById(id) ?: return false
		if (work.level == 1) {
			return activeLevel1(id)
		}
		var ownerAsParent: WorkTypeSelectorVo? = null
		// 仅支持三层级
		when (work.level) {
			2 -> {
				// The same node can be shown under several level-1 owners, so the copy whose pid
				// equals its display owner is preferred.
				ownerAsParent = mLevel2Adapter.currentList.find { it.self.id == id && it.self.pid == it.ownerOfDisplay && it.type == 1 }
					?: mLevel2Adapter.currentList.find { it.self.id == id && it.type == 1 }
			}
			3 -> {
				// The fallback order is: the true parent shown under its own pid, then the true
				// parent anywhere, then any containing group shown under its own pid, then any
				// containing group.
				val pidFinds = mLevel2Adapter.currentList.filter { group ->
					group.self.id == work.pid && group.children.any { it.self.id == id } && group.type == 1
				}
				val anyFinds = mLevel2Adapter.currentList.filter { group ->
					group.children.any { it.self.id == id } && group.type == 1
				}
				// 获取所属的[子]目录
				ownerAsParent = pidFinds.find { it.self.pid == it.ownerOfDisplay }
					?:
					pidFinds.firstOrNull()
						?:
						anyFinds.find { it.self.pid == it.ownerOfDisplay }
							?:
							anyFinds.firstOrNull()
			}
		}
		// Activation already scrolls level 2 to the owner's first row, so the scroll to the exact
		// group row must come after it or it would be overridden.
		val result = activeLevel1(ownerAsParent?.ownerOfDisplay)
		if (result) {
			val ownerAsParentNode = ownerAsParent?.self
			// Both the owner and the id are matched because one group can appear under different
			// owners.
			val scrollToPosition = mLevel2Adapter.currentList.indexOfFirst {
				it.ownerOfDisplay == ownerAsParent?.ownerOfDisplay && it.self.id == ownerAsParentNode?.id
			}
			if (scrollToPosition >= 0 && scrollToPosition < mLevel2Adapter.currentList.size) {
				mViewBinding.rvLevel2.scrollToPosition(scrollToPosition)
			}
		}
		return result
	}

	/**
	 * 当 [level2] 滚动时, 配合 [level1] 滚动
	 */
	private fun anchorLevel1ByLevel2() {
		// A non-linear layout manager yields -1. The bounds check below also covers a row whose
		// owner is not in level 1, where indexOfFirst returns -1.
		val firstVisibleItemPosition =
			(mViewBinding.rvLevel2.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
		val firstVisibleItem = mLevel2Adapter.getItemSafe(firstVisibleItemPosition)
		val firstVisibleItemParent = mLevel1Adapter.currentList.indexOfFirst { it.self.id == firstVisibleItem?.ownerOfDisplay }
		if (firstVisibleItemParent >= 0 && firstVisibleItemParent < mLevel1Adapter.currentList.size) {
			// 在镶嵌式滚动列表中，直接下发指令
			val parentFocused = mLevel1Adapter.getItemSafe(firstVisibleItemParent)
			val focusedId = parentFocused?.self?.id
			// The level-1 row is highlighted first, then any fling on level 1 is stopped so it
			// cannot override the jump.
			mLevel1Adapter.submitActiveId(focusedId)
			mViewBinding.rvLevel1.stopScroll()
			mViewBinding.rvLevel1.scrollToPosition(firstVisibleItemParent)
		}
	}

	/**
	 * 当 [level1] 获取焦点时, 配合 [level2] 滚动
	 */
	private fun anchorLevel2ByLevel1Active(level1Id: Long?) {
		val newItemPosition = mLevel2Adapter.currentList.indexOfFirst { level1Id == it.ownerOfDisplay }
		if (newItemPosition >= 0 && newItemPosition < mLevel2Adapter.currentList.size) {
			// 在镶嵌式滚动列表中，直接下发指令
			mViewBinding.rvLevel2.stopScroll()
			mViewBinding.rvLevel2.scrollToPosition(newItemPosition)
		}
	}

	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	internal fun activeLevel1(targetLevel1Id: Long?): Boolean {
		// submitActiveId returns -1 when the id is not in level 1. Level 2 is anchored whatever
		// the result.
		val result = mLevel1Adapter.submitActiveId(targetLevel1Id) != -1
		// 配合 level2
		anchorLevel2ByLevel1Active(targetLevel1Id)
		return result
	}

	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	internal fun redirect(targetLevel: Long?): Boolean {
		return focusById(targetLevel)
	}

	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	internal fun resultSelected() {
		(activity as? WorkTypeSelectorActivity)?.resultWorkType()
	}

	/**
	 * Existing TextView tags are pooled before removeAllViews, since they are read from the
	 * layout's children. Beans are de-duplicated and the count uses the de-duplicated size.
	 * Inserting each tag at index 0 reverses the order: [A, B, C] is shown as C, B, A.
	 */
	private fun updateSelectedTags(selected: List<WorkTypeBean>?) {
		mViewBinding.tflSelected.children.forEach {
			if (it is TextView) {
				recycleSelectedTag(it)
			}
		}
		val realSelected = selected?.filterNotNull()?.distinct() ?: emptyList()
		mViewBinding.groupNsvFlowlayout.visibility = if (realSelected.isNotEmpty()) {
			View.VISIBLE
		} else {
			View.GONE
		}
		setSelectedCountText(realSelected.size)
		mViewBinding.tflSelected.removeAllViews()
		if (realSelected.isNotEmpty()) {
			val displayViews = ArrayList<View>()
			realSelected.forEach {
				displayViews.add(0, createSelectedTag(mViewBinding.tflSelected, it))
			}
			mViewBinding.tflSelected.addItems(displayViews)
		}
	}

	private fun createSelectedTag(parent: ViewGroup, bean: WorkTypeBean): View {
		// Recycling clears only the text, tag and listener, so every other property is reapplied
		// here on pooled and new views alike.
		val selectedTag = if (mSelectedTagPool.isNotEmpty()) {
			mSelectedTagPool.removeFirst()
		} else {
			AppCompatTextView(parent.context)
		}
		selectedTag.text = bean.name
		selectedTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
		selectedTag.setTextColor(ThemeUtils.getThemeColor(parent.context, R.attr.colorPrimary))
		selectedTag.setPadding(
			parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_2x),
			parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_1x),
			parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_2x),
			parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_1x)
		)
		selectedTag.background = ContextCompat.getDrawable(parent.context, R.drawable.scaffold_bg_fill_f0fccff_border1dp_3301add6_r4dp)
		selectedTag.compoundDrawablePadding = parent.context.resources.getDimensionPixelSize(R.dimen.scaffold_space_2x)
		ContextCompat.getDrawable(parent.context, R.drawable.scaffold_vector_ic_remove_primary)?.apply {
			// setCompoundDrawables draws nothing without bounds, so a 10dp square is set before
			// attaching the icon at the end.
			setBounds(0, 0, 10.dp, 10.dp)
			selectedTag.setCompoundDrawables(null, null, this, null)
		}
		// The id lives in the view tag so the listener reads whichever bean the view currently
		// shows. The tags are rebuilt only when the view model publishes a new selection.
		selectedTag.tag = bean.id
		selectedTag.setOnClickListener {
			val id = it.tag as? Long
			if (id != null) {
				mViewModel?.deselect(id)
			}
		}
		return selectedTag
	}

	private fun recycleSelectedTag(selectedTag: TextView) {
		selectedTag.text = null
		selectedTag.tag = null
		selectedTag.setOnClickListener(null)
		mSelectedTagPool.add(selectedTag)
	}

	private fun createSelectorIo(context: Context): SelectorIO {
		// The IO wraps this fragment so the processor can act back on it.
		return SelectorIoImpl(context, this)
	}

	private fun onLevel1ListItemClick(item: WorkTypeSelectorVo?) {
		mSelectableProcess?.onLevel1ItemClick(
			mSelectorIo,
			item,
		)
	}

	private fun onLevel2ListItemClick(ownerParent: WorkTypeSelectorVo?, item: WorkTypeSelectorVo?) {
		mSelectableProcess?.onLevel2ItemClick(
			mSelectorIo,
			ownerParent,
			item,
		)
	}

	private fun onLevel3ListItemClick(ownerGrandparent: WorkTypeSelectorVo?, ownerParent: WorkTypeSelectorVo?, item: WorkTypeSelectorVo?) {
		mSelectableProcess?.onLevel3ItemClick(
			mSelectorIo,
			ownerGrandparent,
			ownerParent,
			item,
		)
	}

	/**
	 * The target is searched in the level-1 children tree, not in the level-2 adapter rows, which
	 * may repeat groups under several owners. The level-3 node with type 1 is found by the search
	 * id, then its parent and grandparent by pid. Any step that fails passes null onward. Focus
	 * moves only when the processor returns true.
	 */
	fun selectBySearch(searchVo: WorkTypeSearchVo?) {
		if (!this::mSelectorIo.isInitialized) {
			return
		}
		val level1 = mLevel1Adapter.currentList
		val level2 = level1.flatMap { it.children }
		val level3 = level2.flatMap { it.children }

		val searchTarget = level3.firstOrNull { searchVo?.workType?.let { work -> it.self.id == work.id } == true && it.type == 1 }
		val searchTargetParent = level2.firstOrNull { searchTarget?.self?.run { it.self.id == pid } == true && it.type == 1 }
		val searchTargetGrandparent = level1.firstOrNull { searchTargetParent?.self?.run { it.self.id == pid } == true && it.type == 1 }

		val selectCallbackResult =
			mSelectableProcess?.select(mSelectorIo, searchTargetGrandparent, searchTargetParent, searchTarget)
		if (selectCallbackResult == true) {
			focusById(searchVo?.workType?.id)
		}
	}

}
