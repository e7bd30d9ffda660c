/*
 * Hosts two tabbed list pages, a greeting page and a common-phrases page, in a ViewPager2 under a
 * TabLayout. The companion start() puts the tab to open first into the intent. onCreate inflates
 * the binding, sets the status bar and back button, builds the pager at that tab, and then
 * attaches the tab titles. getMarkPageName reports a page path that depends on which tab is
 * showing.
 */
package com.torlanex.messageimpl.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanex.messageimpl.ui.fragment.MessageCommonPhrasesManagerFragment
import com.torlanex.messageimpl.ui.fragment.MessageGreetingManagerFragment
import com.torlanex.messageimpl.viewmodel.MessageTermsManagerViewModel
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageActivityMessageTermsManagerBinding
import com.jz.scaffold.keel.ui.BasicActivity

/**
 * 描述 ：消息术语管理
 *
 */
@Route(path = "/message_impl/ui/message_term_home")
class MessageTermsManagerActivity : BasicActivity<MessageTermsManagerViewModel>() {

    override fun createViewModel(): MessageTermsManagerViewModel {
        return ViewModelProvider(this)[MessageTermsManagerViewModel::class.java]
    }

    private lateinit var mViewBinding: MessageActivityMessageTermsManagerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = MessageActivityMessageTermsManagerBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initView()
    }

    /**
     * Tab 0 gives the greetings path and any other tab gives the other path. Before onCreate has
     * inflated the binding, it returns the class's simple name, so the method can be called early
     * without touching the uninitialized lateinit field.
     */
    fun getMarkPageName(): String {
        return if (::mViewBinding.isInitialized) {
            if (mViewBinding.vpTerms.currentItem == 0) {
                "/greetings/management"
            } else {
                "/add/message"
            }
        } else {
            javaClass.simpleName
        }
    }

    /** 视图初始化 */
    private fun initView() {
        getMIStatusBar().setStatusBarColor(R.color.scaffold_fg_light_1)

        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            finish()
        }

        initViewPager2()
        // The mediator needs the pager's adapter to be set already, so this call has to come after
        // initViewPager2.
        initTabLayout()
    }

    /** ViewPager2 */
    private fun initViewPager2() {
        // A missing extra or a null intent both give 0. The value is not range-checked here;
        // ViewPager2 clamps an out-of-range item, so 5 opens the last page.
        val index = intent?.getIntExtra(INDEX, 0)
        // There are only two pages, so a limit of 2 keeps both fragments alive while the user
        // switches tabs.
        mViewBinding.vpTerms.offscreenPageLimit = 2
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(MessageGreetingManagerFragment())
        fragmentList.add(MessageCommonPhrasesManagerFragment())
        val adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragmentList.size

            // Position 0 is the greeting page and position 1 is the common-phrases page; this
            // order matches the tab titles and getMarkPageName.
            override fun createFragment(position: Int): Fragment = fragmentList[position]
        }
        mViewBinding.vpTerms.adapter = adapter
        mViewBinding.vpTerms.currentItem = index ?: 0
    }

    /** 初始化tabLayout */
    private fun initTabLayout() {
        TabLayoutMediator(mViewBinding.tabLayout, mViewBinding.vpTerms) { tab, position ->
            tab.text = if (position == 0)
                "打招呼语"
            else
                "常用语"
        }.attach()
    }

    companion object {
        private const val INDEX = "index"

        /** 跳转 */
        fun start(context: Context, index: Int) {
            val intent = Intent(context, MessageTermsManagerActivity::class.java)
                .apply { putExtra(INDEX, index) }
            if (context !is Activity) {
                // Starting an activity from a non-Activity context, such as an application
                // context, requires FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
