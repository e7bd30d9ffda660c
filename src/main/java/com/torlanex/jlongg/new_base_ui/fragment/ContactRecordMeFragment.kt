/*
 * Shows the user's contact records in a pull-to-refresh list backed by
 * ContactRecordFragmentViewModel. Refresh and load-more requests go through the view model. Its
 * two LiveData streams, one for the first page and one for later pages, refill or extend listData,
 * which the adapter was built with, and then pick a footer. A toggle, shown only for user role 2,
 * narrows the results by passing contact type 1 into every request. The first load waits for the
 * first onResume, and evaluation events, data-bus messages and the toggle each trigger a new
 * refresh from the first page.
 */
package com.torlanex.jlongg.new_base_ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.ViewModelProvider
import com.torlanex.jlongg.databinding.FragmentContactRecordBinding
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordActivity
import com.torlanex.jlongg.new_base_ui.adapter.ContactRecordMeAdapter
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean
import com.torlanex.jlongg.new_base_ui.viewmodel.ContactRecordFragmentViewModel
import com.torlanex.library.network.messenger.Messenger
import com.jz.basic.databus.JgjDataBus
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.contact.util.ContactedEvaluationUtil
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.keel.ui.BasicFragment

/**
 * describe：我的联系记录
 */
class ContactRecordMeFragment : BasicFragment<ContactRecordFragmentViewModel>() {
    /**
     * Handed to the adapter at construction; the observers change it in place and then notify the
     * adapter, so it is never reassigned.
     */
    private val listData = ArrayList<ContactRecordBean.ContactRecordDataBean>()

    private val mAdapter = ContactRecordMeAdapter(listData)
    private lateinit var mViewBinding: FragmentContactRecordBinding
    /**
     * Read from arguments. When false, the view model gets from = 1 and the first non-empty load
     * scrolls to an unevaluated record once.
     */
    private var  isMineFragment = true

    /**
     * Created on first use without synchronization, so it should only be touched from the main
     * thread.
     */
    private val mContactHelper: IContactHelper by lazy(LazyThreadSafetyMode.NONE) { ContactHelper.with(this) }

    /**
     * Clears the list and detaches the contact helper in both directions, so the adapter and
     * helper stop referring to each other once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mAdapter.data.clear()
        Messenger.getDefault().unregister(this)
        mContactHelper.addContactResultListener(null)
        mAdapter.setContactHelper(null)
    }

    override fun createViewModel(): ContactRecordFragmentViewModel {
        return ViewModelProvider(this).get(ContactRecordFragmentViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewBinding = FragmentContactRecordBinding.inflate(inflater, container, false)
        initView()
        initData()
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.setActivity(activity)
    }


    /**
     * Defers the first refresh to onResume. It is never reset, so it fires only once per fragment
     * instance.
     */
    private var mIsFirstLoad: Boolean = true

    override fun onResume() {
        super.onResume()
        if (mIsFirstLoad) {
            mIsFirstLoad = false
            loadRefresh(true)
        }

    }

    fun initView() {
        mViewBinding.tvFilter.text = "仅查看我电话联系过的牛人"
        mViewBinding.llOnlyShowCall.isSelected = false
        mAdapter.setContactHelper(mContactHelper)

        arguments?.let {
            isMineFragment = it.getBoolean("isMineFragment",true)
        }
        // A non-mine screen sends from = 1; the default sends 0.
        mViewModel?.setFrom(if (isMineFragment.not()) 1 else 0)
        // An evaluation-success message only refreshes the adapter's evaluation state and does not
        // reload the list.
        Messenger.getDefault().register(this, "find_work_detail_eva_success") {
            mAdapter.updateEvaluation()
        }
        mViewBinding.commonRefreshView
            .addOnLoadMoreListener {
                // Passes the same contact type as refresh, so later pages follow the current
                // toggle state.
                mViewModel!!.loadMore(getContactType())
            }
        mViewBinding.commonRefreshView
            .addOnRefreshListener {
                loadRefresh()
            }
        mViewBinding.commonRefreshView
            .bindAdapter(mAdapter)
        //默认布局初始化
        (activity as? ContactRecordActivity)?.initDefaultLayout(
            mViewBinding.tvDefault,
            mViewBinding.tvLeft,
            mViewBinding.tvRight,
            mViewBinding.llOnlyShowCall.isSelected && UserManager.getUserRole() == 2
        )

        //只有雇主才显示仅查看我已经联系过的
        mViewBinding.llOnlyShowCall.visibility =
            UserManager.getUserRole().let { if (it == 2) View.VISIBLE else View.GONE }



        // Flips the filter, sets the empty-state text for the role and filter state, then reloads
        // from the first page with the new contact type.
        mViewBinding.llOnlyShowCall.setOnClickListener {
            MeerkatElder.onEvent("click_button") { it["button_name"] = "仅查看我已联系过的" }
            mViewBinding.llOnlyShowCall.isSelected = !mViewBinding.llOnlyShowCall.isSelected
            //默认布局数据更新
            if (UserManager.getUserRole() == 2) {
                mViewBinding.tvDefault.text = if (mViewBinding.llOnlyShowCall.isSelected) "暂无数据" else "30天内都没有联系记录哦\n快去发布岗位信息或主动联系求职者吧"
            } else {
                mViewBinding.tvDefault.text = if (mViewBinding.llOnlyShowCall.isSelected) "暂无数据" else "30天内都没有联系记录哦\n快去完善简历或联系老板吧"
            }
            loadRefresh()
        }


    }



    override fun onDestroy() {
        super.onDestroy()
        Messenger.getDefault().unregister(this)
    }



    fun initData() {
        // The fixed type 2 is set before any request is made.
        mViewModel?.setType(2)
        // First-page result. It replaces listData entirely, and a null or empty result shows the
        // default layout instead of the list.
        mViewModel?.listData?.observe(viewLifecycleOwner) {
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            if (it.isNullOrEmpty()) {
                listData.clear()
                mAdapter.notifyDataSetChanged()
                mViewBinding.layoutDefault.visibility = View.VISIBLE
            } else {
                mViewBinding.layoutDefault.visibility = View.GONE
                listData.clear()
                listData.addAll(it)

                // Runs once. It marks and scrolls to the first record with identity 1, a job that
                // is not invalid and is_evaluate other than 1, then sets the flag back to true.
                if (!isMineFragment) {
                    isMineFragment = true
                    for ((index, contactRecordDataBean) in it.withIndex()) {
                        if (contactRecordDataBean.identity == 1 && !contactRecordDataBean.is_job_invalid() && contactRecordDataBean.is_evaluate() != 1
                        ) {
                            mAdapter.setEvaluationTipPos(index)
                            mViewBinding.commonRefreshView.recyclerView.smoothScrollToPosition(
                                index
                            )
                            break
                        }
                    }
                }

                // addAdData returns false, so the second branch applies. Fewer than 5 records
                // calls setPageFooter, 5 to 19 add the watermark and end paging, and 20 or more
                // leave load-more on. For example, 12 records get the watermark footer right away.
                val isListEnough = addAdData()
                mAdapter.notifyDataSetChanged()
                if (isListEnough) {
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
            }
        }
        // Later pages are appended. An empty page, or one with fewer than 20 records, ends paging
        // with the watermark footer.
        mViewModel?.moreListData?.observe(viewLifecycleOwner) {
            mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
            if (it.isNullOrEmpty()) {
                if (addAdData()) {
                    mAdapter.notifyDataSetChanged()
                }
                setWaterMarkFooter()
            } else {
                listData.addAll(it)
                addAdData()
                mAdapter.notifyDataSetChanged()
                if (it.size < 20) {
                    setWaterMarkFooter()
                }
            }
        }
        // Registers with ContactedEvaluationUtil at most once per fragment instance. The data-bus
        // observer below is bound to viewLifecycleOwner and is added again with each new view.
        if (!mRefreshJobObserved) {
            mRefreshJobObserved = true
            ContactedEvaluationUtil.observeRefreshJobDataBus { loadRefresh() }
        }

        JgjDataBus.instance().with<Any>("reconnect_job_refresh").observeIn(viewLifecycleOwner) {
            loadRefresh()
        }

    }

    private var mRefreshJobObserved: Boolean = false

    /**
     * Re-enables load-more and removes footers before asking for page one, undoing what
     * setWaterMarkFooter did.
     */
    private fun loadRefresh(isFirst: Boolean = false) {
        mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(true)
        mAdapter.removeAllFooterView()
        mViewModel?.refresh(getContactType())
    }

    /**
     * Returns 1 only for role 2 with the filter selected; every other case sends null.
     */
    private fun getContactType(): Int? {
        return if (UserManager.getUserRole() == 2) {
            if (mViewBinding.llOnlyShowCall.isSelected) 1 else null
        } else {
            null
        }
    }

    private fun addAdData(): Boolean {
        return false
    }

    private var mFooterView: PublicityWatermarkView? = null
    /**
     * Marks the end of the list. It stops the load-more spinner, disables further loading and
     * attaches the shared watermark footer.
     */
    private fun setWaterMarkFooter() {
        mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
        mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(false)
        try {
            // The old footer is removed first so the same view is not added twice.
            mFooterView?.let { mAdapter?.removeFooterView(it) }
            mAdapter.addFooterView(getWatermarkView())
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Built once and reused by both footer paths.
     */
    private fun getWatermarkView(): PublicityWatermarkView {
        if (mFooterView == null) {
            mFooterView = PublicityWatermarkView(requireActivity()).apply {
                setMarkTipContent("以上是你30天内的联系记录")
            }
        }
        return mFooterView!!
    }

    /*
    * 加载设置水印
    * */
    private fun setPageFooter() {
        // After the next layout it waits 400 ms, then acts only on page 1 with a live activity. If
        // the last visible row is the last record, the list fits on screen, and the gap below it
        // is handed to the watermark. For example, a RecyclerView bottom of 1800 and an item
        // bottom of 1200 pass 600.
        mViewBinding.commonRefreshView.recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mViewBinding.commonRefreshView.recyclerView.postDelayed({
                    val activity = activity
                    if (mViewModel != null && mViewModel!!.page == 1 && activity != null) {
                        val view = PublicityWatermarkView.getRecyclerViewLastVisibleItem(
                            mViewBinding.commonRefreshView.recyclerView, mAdapter.footerLayoutCount
                        )
                        view?.run {
                            // An adapter position plus 1 equal to the data size means the last
                            // record is on screen.
                            if (mViewBinding.commonRefreshView.recyclerView.getChildAdapterPosition(this) + 1 == mAdapter?.data?.size) {
                                val baseListEmptyWatermarkView = getWatermarkView()
                                // When the margin is accepted, the watermark is re-added as the
                                // footer. Otherwise the plain watermark footer is used.
                                if (baseListEmptyWatermarkView.setWatermarkMargin(mViewBinding.commonRefreshView.recyclerView.bottom - this.bottom)) {
                                    mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(false)
                                    try {
                                        mAdapter?.run {
                                            removeFooterView(baseListEmptyWatermarkView)
                                            addFooterView(baseListEmptyWatermarkView)
                                        }
                                    } catch (ignored: java.lang.Exception) {
                                    }
                                } else {
                                    setWaterMarkFooter()
                                }
                            }
                        }
                    }
                }, 400)
                // Removes itself after the first callback, so each setPageFooter call schedules at
                // most one check.
                mViewBinding.commonRefreshView.recyclerView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

}
