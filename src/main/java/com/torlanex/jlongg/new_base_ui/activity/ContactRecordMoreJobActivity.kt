/*
 * Shows a paged list of job entries for a uid passed in the launching intent, with pull-to-refresh
 * and load-more. onCreate stores the uid on the view model, then wires the refresh control's
 * listeners to the view model's refresh and loadMore calls. Two observers feed one shared list
 * that backs the adapter: refresh results replace its contents, and load-more results are appended
 * to it. A page shorter than 20 entries ends paging and shows the footer.
 */
package com.torlanex.jlongg.new_base_ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ActivityContactRecordMoreJobBinding
import com.torlanex.jlongg.new_base_ui.adapter.ContactRecordMoreJobAdapter
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordMoreJobBean
import com.torlanex.jlongg.new_base_ui.viewmodel.ContactRecordMoreJobViewModel
import com.jz.scaffold.keel.ui.BasicActivity

@Route(path = "/contact/record/more_job")
class ContactRecordMoreJobActivity : BasicActivity<ContactRecordMoreJobViewModel>() {

    companion object {
        /**
         * Intent extra key that callers use to pass the uid read in onCreate.
         */
        @JvmStatic
        val LOAD_MORE_JOB_UID = "LOAD_MORE_JOB_UID"
    }

    private lateinit var mViewBinding: ActivityContactRecordMoreJobBinding

    /**
     * The adapter holds this same list instance, so the observers mutate it in place and then call
     * notifyDataSetChanged.
     */
    private val listData = arrayListOf<ContactRecordMoreJobBean.ListDTO>()

    private val moreJobAdapter = ContactRecordMoreJobAdapter(listData)


    override fun createViewModel(): ContactRecordMoreJobViewModel {
        return ViewModelProvider(this)[ContactRecordMoreJobViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityContactRecordMoreJobBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding.root)
        // If the extra is absent, toString on the null result stores the text "null" as the uid.
        mViewModel?.uid = intent.getStringExtra(LOAD_MORE_JOB_UID).toString()
        initView()
        initData()
    }

    fun initView() {
        mIStatusBar.setStatusBarColor(R.color.scaffold_fg_light_1)
        mViewBinding.titleLayout.setOnNavbarLeftClickListener { finish() }

        // The footer is inflated without a parent; the observers make it visible once no more
        // pages remain.
        val footerView = LayoutInflater.from(this).inflate(R.layout.item_contact_more_footer_view, null, false)
        moreJobAdapter.setFooterView(footerView)

        mViewBinding.commonRefreshView.apply {
            addOnLoadMoreListener {
                mViewModel?.loadMore()
            }
            addOnRefreshListener {
                mViewModel?.refresh()
            }
            bindAdapter(moreJobAdapter)
        }
    }

    fun initData() {
        // A refresh result replaces every row, so items from earlier pages are dropped.
        mViewModel?.listData?.observe(this) {
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            // fewer than a full page (20) means there is nothing more to load
            if (it.list!!.size < 20) {
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                moreJobAdapter.footerLayout.visibility = View.VISIBLE
            }
            listData.clear()
            listData.addAll(it.list!!)
            moreJobAdapter.notifyDataSetChanged()
        }

        // A null or empty page is handled the same way as a short page: paging ends and the footer
        // is shown.
        mViewModel?.moreListData?.observe(this) {
            val list = it.list
            if (!list.isNullOrEmpty()) {
                if (it.list!!.size < 20) {
                    moreJobAdapter.footerLayout.visibility = View.VISIBLE
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                }
                listData.addAll(it.list!!)
                moreJobAdapter.notifyDataSetChanged()
            } else {
                moreJobAdapter.footerLayout.visibility = View.VISIBLE
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }

        mViewModel?.userNickName?.observe(this) { userNickName ->
            mViewBinding.titleLayout.setNavbarTitleText("${userNickName}的岗位信息")
        }
        // Runs after the observers are registered, so the first page reaches them.
        mViewModel?.refresh()
    }
}
