/*
 * A two-pane work-type picker: a first list of groups and a second list of items. Both are filled
 * from ViewModel LiveData through the adapters. The fragment does not change the selection on
 * clicks. It resolves the clicked beans and hands them to an outside SelectionProcessor, and new
 * list, active or selection data then comes back through the observers. onCreateView must build
 * the binding and ViewModel before onViewCreated wires adapters, observers and click listeners, in
 * that order. Lifecycle and visibility hooks are also reported to the applog Tracker.
 */
package com.torlanex.workimpl.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.adapter.FirstListForWorkTypeLeve2SelectorAdapter
import com.torlanex.workimpl.adapter.SecondListForWorkTypeLeve2SelectorAdapter
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.viewmodel.WorkTypeLevel2SelectorCoreViewModel
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.databinding.WorkFragmentWorkTypeSelectorLevel2CoreBinding

/**
 * 二级工种选择器
 * */
open class WorkTypeLevel2SelectorCoreFragment : Fragment() {

    companion object {

    }

    /**
     * The fragment is passed in so the implementation can act back on this picker. Either bean may
     * be null when the adapter lookup for the clicked position yields nothing.
     */
    interface SelectionProcessor {

        // 一级点击
        fun onFirstListItemClick(fragment: WorkTypeLevel2SelectorCoreFragment, target: WorkTypeBean?)
        // 二级点击
        fun onSecondListItemClick(fragment: WorkTypeLevel2SelectorCoreFragment, group: WorkTypeBean?, target: WorkTypeBean?)

    }

    interface SelectionActuator

    private lateinit var mViewBinding: WorkFragmentWorkTypeSelectorLevel2CoreBinding

    private lateinit var mViewModel: WorkTypeLevel2SelectorCoreViewModel

    /**
     * Read only at click time, so it can be set before or after the view exists; while it is null,
     * clicks do nothing.
     */
    private var mSelectionProcessor: SelectionProcessor? = null

    fun setSelectionProcessor(processor: SelectionProcessor?) {
        mSelectionProcessor = processor
    }

    /**
     * The adapters live as long as the fragment, not its view, and are reattached to new
     * RecyclerViews in initializeUi.
     */
    private val mFirstListAdapter = FirstListForWorkTypeLeve2SelectorAdapter()

    private val  mSecondListAdapter  = SecondListForWorkTypeLeve2SelectorAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mViewBinding = WorkFragmentWorkTypeSelectorLevel2CoreBinding.inflate(inflater, container, false)

        // ViewModelProvider(this) scopes the ViewModel to the fragment, so it and its LiveData
        // outlive view recreation and refill the lists through the observers.
        mViewModel = createViewModel()

        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        initializeUi(context)
        // The observers submit into adapters, so initializeUi must run first to attach them to the
        // lists.
        observerData()
        setViewListener()
    }

    protected fun createViewModel() : WorkTypeLevel2SelectorCoreViewModel{
        return ViewModelProvider(this).get(WorkTypeLevel2SelectorCoreViewModel::class.java)
    }

    /**
     * 初始化UI
     * */
    private fun initializeUi(context: Context) {
        mViewBinding.lvFirst.layoutManager = LinearLayoutManager(context)
        mViewBinding.lvFirst.adapter = mFirstListAdapter

        mViewBinding.lvSecond.layoutManager = LinearLayoutManager(context)
        mViewBinding.lvSecond.adapter = mSecondListAdapter
    }

    fun setCurrent(ids: Collection<Long>, adj: Map<Long, Collection<Long>>) {

    }

    /**
     * 数据观察
     * */
    private fun observerData() {
        // Observing on viewLifecycleOwner removes these observers with the view, so a recreated
        // view does not stack duplicate observers.
        mViewModel.firstListLive.observe(viewLifecycleOwner) {
            mFirstListAdapter.submitList(it)
        }

        mViewModel.secondListLive.observe(viewLifecycleOwner){
            mSecondListAdapter.submitList(it)
        }

        mViewModel.activeLive.observe(viewLifecycleOwner){
            mFirstListAdapter.submitActive(it)
        }

        // The same selection result goes to both adapters, keeping the marks in the two panes
        // consistent.
        mViewModel.selectionResultLive.observe(viewLifecycleOwner){
            mFirstListAdapter.submitSelectResult(it)
            mSecondListAdapter.submitSelectResult(it)
        }
    }

    /**
     * 设置视图监听
     * */
    private fun setViewListener() {
        mViewBinding.lvFirst.attachOnItemClickListener {_,position,_->
            val firstBean = mFirstListAdapter.getItemSafety(position)?.self
            mSelectionProcessor?.onFirstListItemClick(this@WorkTypeLevel2SelectorCoreFragment, firstBean)
            true
        }

        mViewBinding.lvSecond.attachOnItemClickListener { _, position, _ ->
            val firstBean = mSecondListAdapter.getGroupSafety(position)?.wrap?.self

            val secondBean = mSecondListAdapter.getItemSafety(position)?.wrap?.self

            mSelectionProcessor?.onSecondListItemClick(this@WorkTypeLevel2SelectorCoreFragment, firstBean, secondBean)

            true
        }
    }

    /**
     * Each hook reports to Tracker before calling super.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
