/*
 * Shows work-type search results in a list and lets the user pick one, sharing an activity-scoped
 * view model with its host activity. That view model supplies the search key, the results and the
 * load-more state. onViewCreated sets up the views first, then the click and load-more listeners,
 * then the LiveData observers, so each observer finds a ready adapter and refresh layout. Picking
 * a result hands it to WorkTypeSelectorActivity, while an extra item of type 1 and load-more both
 * start a remote search.
 */
package com.torlanex.workimpl.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.adapter.WorkTypeSelectorSearchResultAdapter
import com.torlanex.workimpl.bean.vo.WorkTypeSearchExtraVo
import com.torlanex.workimpl.bean.vo.WorkTypeSearchVo
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.viewmodel.WorkTypeSelectorViewModel
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.recyclerview.decoration.VerticalListDivDecoration
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentWorkTypeSearchBinding

/**
 * workType搜索界面
 */
class WorkTypeSearchFragment: BasicFragment<WorkTypeSelectorViewModel>() {

    private lateinit var mViewBinding: WorkFragmentWorkTypeSearchBinding

    private val mResultAdapter = WorkTypeSelectorSearchResultAdapter()

    /**
     * Scoping the provider to the activity gives this fragment the same view model instance as the
     * host activity, so it needs an attached activity.
     */
    override fun createViewModel(): WorkTypeSelectorViewModel = ViewModelProvider(
        requireActivity(),
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
    )[WorkTypeSelectorViewModel::class.java]

    override fun subscribeData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lateinit binding is set only here, so any view access before onCreateView throws.
        mViewBinding = WorkFragmentWorkTypeSearchBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize(view.context)
        setViewListener()
        observeData()
    }

    private fun initialize(context: Context) {
        mViewBinding.evEmpty.resetBackgroundColor(
            ThemeUtils.getThemeColor(
                context,
                R.attr.scaffold_theme_light_1_color
            )
        )
        // The intent extra overrides the tip text; the built-in default applies when the activity
        // is null or the extra is missing.
        mViewBinding.evEmpty.setEmptyTips(
            activity?.intent?.getStringExtra("search_empty_tips") ?: "无结果，换个关键词试试"
        )
        mViewBinding.rvResult.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mViewBinding.rvResult.addItemDecoration(
            VerticalListDivDecoration(
                ThemeUtils.getThemeColor(context, R.attr.scaffold_theme_dark_7_color),
                1.0.dp,
                0,
                0,
                false,
                false
            )
        )
        mViewBinding.rvResult.addItemDecoration(
            SimpleSpaceDecoration(0, 0, 0, 12.dp)
        )
        mViewBinding.rvResult.adapter = mResultAdapter
        // Pull-to-refresh stays off for good; only load-more is used, and the load status observer
        // switches it on or off.
        mViewBinding.refreshLayout.setEnableRefresh(false)
    }

    private fun setViewListener() {
        // The lambda's Boolean reports whether the tapped item was one of the two kinds handled
        // here.
        mViewBinding.rvResult.attachOnItemClickListener { _, position, _ ->
            val item = mResultAdapter.getItemSafe(position)
            when {
                item is WorkTypeSearchVo -> {
                    AppMarKEventUtil.initialize().onWorkTypeSearchResultClick(
                        item.title,
                        mViewModel.searchKeyLive.value
                    )
                    // The selection reaches the host only when it is a WorkTypeSelectorActivity;
                    // any other host drops it silently.
                    activity.let {
                        if (it is WorkTypeSelectorActivity) it
                        else null
                    }?.selectBySearch(item)
                    true
                }
                item is WorkTypeSearchExtraVo && item.type == 1 -> {
                    // Passes true here, while the load-more listener below passes false.
                    mViewModel.searchFromRemote(true)
                    true
                }
                else -> false
            }
        }
        // loadmore
        mViewBinding.refreshLayout.setOnLoadMoreListener { refreshLayout ->
            mViewModel?.searchFromRemote(false)
        }
    }

    private fun observeData() {
        mViewModel?.searchResult?.observe(viewLifecycleOwner) {
            when {
                // The empty view shows only for a non-null empty list; a null result hides it and
                // also clears the adapter.
                it != null && it.isEmpty() -> mViewBinding.evEmpty.setVisibility(View.VISIBLE)
                else -> mViewBinding.evEmpty.setVisibility(View.GONE)
            }
            mResultAdapter.submitList(it)
        }
        mViewModel?.searchKeyLive?.observe(viewLifecycleOwner) {
            mResultAdapter.submitSearchKey(it)
        }
        // Load-more is enabled only for status 1; statuses 2, 3 and any other value disable it.
        mViewModel?.enhancedSearchLoadDataStatusLive?.observe(viewLifecycleOwner) { status ->
            when (status) {
                1 -> {
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                }
                2, 3 -> {
                    mViewBinding.refreshLayout.setEnableLoadMore(false)
                }
                else -> {
                    mViewBinding.refreshLayout.setEnableLoadMore(false)
                }
            }
        }
        mViewModel?.enhancedSearchLoadDoneLive?.observe(viewLifecycleOwner) { done ->
            if (done) {
                mViewBinding.refreshLayout.finishLoadMore()
            }
        }
    }
}
