/*
 * Shows chat images full screen in a swipeable pager. onCreate reads the start position and the
 * URL list from the intent extras. If the list is missing or empty, it shows a toast and closes.
 * Otherwise it fills the adapter, jumps to the start position, and keeps the title in the form
 * "全部n/total" in step with the page shown. Tapping an image or the back button closes the screen,
 * and finish is overridden to play a shrink-out animation.
 */
package com.torlanex.messageimpl.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.messageimpl.ui.adapter.MessageViewImageAdapter
import com.torlanex.messageimpl.viewmodel.MessageViewImageViewModel
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageActivityViewImageBinding
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * 描述 ：聊天页面 查看大图
 *
 */
class MessageViewImageActivity : BasicActivity<MessageViewImageViewModel>() {

    override fun createViewModel(): MessageViewImageViewModel {
        return ViewModelProvider(this)[MessageViewImageViewModel::class.java]
    }

    private lateinit var mViewBinding: MessageActivityViewImageBinding
    private var currentPosition: Int = 0
    private var imageUrls: ArrayList<String>? = null

    private var imageAdapter: MessageViewImageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = MessageActivityViewImageBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initStatusBar()
        // 解析
        currentPosition = intent.getIntExtra("current_position", 0)
        // The keys "current_position" and "image_urls" must match the extras set by whoever opens
        // this screen.
        imageUrls = intent.getStringArrayListExtra("image_urls")

        if (imageUrls.isNullOrEmpty()) {
            JgjCommonToast.instance().showShortToast(this, "获取图片出错", -2)
            finish()
            // Returning right after finish keeps initView from running with a null or empty list.
            return
        }

        initView()
    }

    /**
     * 初始化状态栏
     */
    private fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.scaffold_color_000000)
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.scaffold_color_000000)
            .navigationBarDarkIcon(false)
            .fitsSystemWindows(true)
            .init()
    }

    private fun initView() {
        // 关闭
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            Tracker.onClick(it)
            finish()
        }

        imageAdapter = MessageViewImageAdapter()
        mViewBinding.viewPager.adapter = imageAdapter
        // The list passed here is non-empty, because the check in onCreate has already passed.
        imageAdapter?.addNewDataList(imageUrls)
        imageAdapter?.setOnItemClickListener {
            // 关闭大图
            finish()
        }

        // 默认 链接滑动 位置
        if (currentPosition >= 0) {
            // 默认显示位置
            mViewBinding.viewPager.setCurrentItem(currentPosition, false)
            // The 0-based position becomes a 1-based count. For example, position 2 with 5 URLs
            // shows "全部3/5". A negative position skips both the jump and the title until a page is
            // selected.
            mViewBinding.navbarView.setNavbarTitleText("全部${currentPosition + 1}/${imageUrls?.size}")
        }

        // 监听
        mViewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This runs on every page change, so a swipe from page index 0 to 1 with 3 images
                // updates the title to "全部2/3".
                mViewBinding.navbarView.setNavbarTitleText("全部${position + 1}/${imageUrls?.size}")
            }
        })
    }

    /**
     * Every close path, including the back button, an image tap and the empty-list exit, comes
     * through here, so each one plays the close animation. The 0 means the screen underneath gets
     * no enter animation.
     */
    override fun finish() {
        super.finish()
        // 缩小效果
        overridePendingTransition(0, R.anim.message_scale_close_action)
    }
}
