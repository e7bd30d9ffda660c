/*
 * Shows the contact record list in a pull-to-refresh view and feeds it from the fragment's view
 * model. onCreateView wires listeners in initView and LiveData observers in initData, and the
 * first onResume then starts a refresh. Refresh results replace listData, while load-more results
 * are appended to it. A short list gets a watermark footer, which also switches load-more off. For
 * role 2 a toggle row narrows the query through getContactType, and every toggle triggers a fresh
 * refresh.
 */
package com.torlanex.jlongg.new_base_ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider

import com.torlanex.jlongg.databinding.FragmentContactRecordBinding
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordActivity
import com.torlanex.jlongg.new_base_ui.adapter.ContactRecordOtherAdapter
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean
import com.torlanex.jlongg.new_base_ui.viewmodel.ContactRecordFragmentViewModel
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.mamanger.getUserRole
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.keel.ui.BasicFragment

import kotlin.LazyThreadSafetyMode

/**
 * 联系记录列表页
 * */
class ContactRecordOtherFragment : BasicFragment<ContactRecordFragmentViewModel>() {

    private lateinit var mViewBinding: FragmentContactRecordBinding
    /**
     * Handed to the adapter's constructor; the observers only clear and fill it in place and never
     * reassign it.
     */
    private val listData = ArrayList<ContactRecordBean.ContactRecordDataBean>()
    private val mAdapter: ContactRecordOtherAdapter = ContactRecordOtherAdapter(listData)
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the helper is built on first access from
     * initView.
     */
    private val mContactHelper: IContactHelper by lazy(LazyThreadSafetyMode.NONE) { ContactHelper.with(this) }
    /**
     * One cached watermark view that both footer paths reuse, which is why each path removes it
     * before adding it.
     */
    private var mFooterView: PublicityWatermarkView? = null
    /**
     * Makes only the first onResume refresh, so later resumes keep the current list and scroll
     * position.
     */
    private var mIsFirstLoad = true

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the adapter's items and helper reference when the view goes away.
        mAdapter.data.clear()
        mAdapter.setContactHelper(null)
    }

    override fun createViewModel(): ContactRecordFragmentViewModel {
        return ViewModelProvider(this)[ContactRecordFragmentViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mViewBinding = FragmentContactRecordBinding.inflate(inflater, container, false)
        initView()
        initData()
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.setActivity(activity)
    }

    override fun onResume() {
        super.onResume()
        if (mIsFirstLoad) {//第一次显示时自动刷新
            mIsFirstLoad = false
            loadRefresh()
        }
    }

    fun initView() {
        mViewBinding.tvFilter.text = "仅查看电话联系过我的牛人"
        mViewBinding.llOnlyShowCall.isSelected = false
        mAdapter.setContactHelper(mContactHelper)
        mFooterView = getWatermarkView()
        mViewBinding.commonRefreshView.apply {
            addOnLoadMoreListener {
                // Passes the current filter so that later pages match the first page.
                mViewModel!!.loadMore(getContactType())
            }
            addOnRefreshListener {
                loadRefresh()
            }
            bindAdapter(mAdapter)
        }

        (activity as? ContactRecordActivity)?.initDefaultLayout(mViewBinding.tvDefault, mViewBinding.tvLeft, mViewBinding.tvRight,
            mViewBinding.llOnlyShowCall.isSelected && getUserRole() == 2)

        // Only role 2 sees the call-only toggle; for every other role getContactType returns null
        // anyway.
        mViewBinding.llOnlyShowCall.isGone = getUserRole() != 2
        mViewBinding.llOnlyShowCall.setOnClickListener {
            MeerkatElder.onEvent("click_button") { params ->
                params["button_name"] = "onlyShowCall"
                params["page_source"] = 22//联系记录
            }
            // The row's selected state is the filter flag itself, and getContactType reads it
            // back.
            mViewBinding.llOnlyShowCall.isSelected = !mViewBinding.llOnlyShowCall.isSelected
            if (getUserRole() == 2) {
                mViewBinding.tvDefault.text =
                    if (mViewBinding.llOnlyShowCall.isSelected) "暂无数据" else "30天内都没有联系记录哦\n快去发布岗位信息或主动联系求职者吧"
            } else {
                mViewBinding.tvDefault.text =
                    if (mViewBinding.llOnlyShowCall.isSelected) "暂无数据" else "30天内都没有联系记录哦\n快去完善简历或联系老板吧"
            }
            // Refreshing resets the footers and re-enables load-more before the query runs with
            // the new filter.
            loadRefresh()
        }
    }

    fun initData() {
        mViewModel?.setType(1)
        mViewModel?.listData?.observe(viewLifecycleOwner) {
            // Ends the refresh spinner for empty and non-empty results alike.
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            if (!it.isNullOrEmpty()) {
                mViewBinding.layoutDefault.isGone = true
                listData.clear()
                listData.addAll(it)
                val isAddAd = addAdData()
                mAdapter.notifyDataSetChanged()
                if (isAddAd) {//插入了广告
                    // An ad adds one row, so the limits move up by one. Without an ad, 3 records
                    // get the page-style footer, 12 get the watermark footer with load-more off,
                    // and 20 or more leave load-more on.
                    if (listData.size < 6) {
                        setPageFooter()
                    } else if (listData.size < 21) {
                        setWaterMarkFooter()
                    }
                } else {
                    if (listData.size < 5) {
                        setPageFooter()
                    } else if (listData.size < 20) {
                        setWaterMarkFooter()
                    }
                }
            } else {
                listData.clear()
                mAdapter.notifyDataSetChanged()
                mViewBinding.layoutDefault.isGone = false
            }
        }
        mViewModel?.moreListData?.observe(viewLifecycleOwner) {
            mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
            if (!it.isNullOrEmpty()) {
                listData.addAll(it)
                addAdData()
                mAdapter.notifyDataSetChanged()
                // A page of fewer than 20 items is treated as the end, so the footer is shown and
                // further loading stops.
                if (it.size < 20) setWaterMarkFooter()
            } else {//加载没数据了
                // An empty load-more result means no more data, so only the end-of-list footer is
                // added.
                if (addAdData()) mAdapter.notifyDataSetChanged()
                setWaterMarkFooter()
            }
        }
    }

    private fun loadRefresh() {
        // Both footer paths disable load-more, so a new refresh must turn it back on and drop the
        // old footer.
        mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(true)
        mAdapter.removeAllFooterView()
        mViewModel?.refresh(getContactType())
    }

    /**
     * Returns 1 only for role 2 with the toggle selected; in every other case it returns null,
     * meaning no filter.
     */
    private fun getContactType() = if (getUserRole() == 2) {
        if (mViewBinding.llOnlyShowCall.isSelected) 1 else null//只看电话联系过我
    } else {
        null
    }

    /**设置水印Footer*/
    private fun setWaterMarkFooter() {
        mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(false)
        try {
            // Removing the cached view first keeps it from being attached twice when this runs
            // again.
            mFooterView?.let { mAdapter.removeFooterView(it) }
            mAdapter.addFooterView(getWatermarkView())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**获取水印View*/
    private fun getWatermarkView(): PublicityWatermarkView {
        if (null == mFooterView) {
            val watermarkView = PublicityWatermarkView(requireActivity())
            watermarkView.setMarkTipContent("以上是你30天内的联系记录")
            mFooterView = watermarkView
        }
        return mFooterView!!
    }

    /**显示Page样式的Footer*/
    private fun setPageFooter() {
        // Waits for a layout pass so the child positions and bottoms read below are measured.
        mViewBinding.commonRefreshView.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mViewBinding.commonRefreshView.recyclerView.postDelayed({
                    val currentActivity = activity
                    // The check runs after a delay, so it stops if a later page has loaded or the
                    // fragment has lost its activity.
                    if (mViewModel?.page != 1 || currentActivity == null) return@postDelayed
                    val lastItem = PublicityWatermarkView.getRecyclerViewLastVisibleItem(mViewBinding.commonRefreshView.recyclerView, mAdapter.footerLayoutCount)
                    if (null != lastItem) {
                        val lastPosition: Int = mViewBinding.commonRefreshView.recyclerView.getChildAdapterPosition(lastItem)
                        // Goes on only when the last visible row is the last data row, that is,
                        // when the whole list fits on screen.
                        if (lastPosition + 1 == mAdapter.data.size) {
                            val watermarkView = getWatermarkView()
                            // This is the empty space under the list. For example, a RecyclerView
                            // bottom of 1600 and a last item bottom of 1200 give 400, and if the
                            // watermark cannot fit in it, the normal footer is used instead.
                            val bottomMargin: Int = mViewBinding.commonRefreshView.recyclerView.bottom - lastItem.bottom
                            if (watermarkView.setWatermarkMargin(bottomMargin)) {//可以显示水印界面
                                mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(false)
                                try {
                                    mAdapter.removeFooterView(watermarkView)
                                    mAdapter.addFooterView(watermarkView)
                                } catch (e: Exception) {
                                }
                            } else {
                                setWaterMarkFooter()
                            }
                        }
                    }
                }, 400)
                // Removed after the first callback, so each setPageFooter call schedules the check
                // only once.
                mViewBinding.commonRefreshView.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**数据中插入广告，返回是否插入；当前不插入*/
    private fun addAdData(): Boolean {
        // Because this returns false, the observers always use the no-ad limits of 5 and 20.
        return false
    }
}
