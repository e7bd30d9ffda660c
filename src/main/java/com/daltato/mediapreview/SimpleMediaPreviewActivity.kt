/*
 * Full-screen media preview page. start packs a start position and a media list into an Intent,
 * and the activity reads them lazily to build the preview fragment from the settings held in
 * DefaultPreviewConfig. A toolbar above the fragment shows the current item's title and a
 * one-based counter. Both are refreshed whenever the fragment reports a page change, and the
 * shared config is torn down in onDestroy.
 */
package com.daltato.mediapreview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.luck.picture.yupao.R
import com.daltato.utils.system.window.BarUtils
import com.daltato.widget.extend.onClick

class SimpleMediaPreviewActivity : AppCompatActivity() {

    /**
     * Zero when the extra is absent; treated as zero-based, since the title code shows position +
     * 1.
     */
    private val position: Int by lazy { intent.getIntExtra(POSITION, 0) }
    /**
     * Null when start got a null list; then no initial title or counter is set.
     */
    private val dataList: ArrayList<YPMedia>? by lazy { intent.getParcelableArrayListExtra<YPMedia>(DATA_LIST) }

    private var tvIndex: TextView? = null
    private lateinit var tvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar is made transparent, with light mode off, before the layout is set.
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picture_activity_simple_media_preview)
        initView()
    }

    private fun initView() {
        val previewFragment = MediaPreview.getInstance()
            .isVideoAutoPlay(DefaultPreviewConfig.sIsAutoPlay)
            .isVideoLoopPlay(DefaultPreviewConfig.sIsVideoLoopPlay)
            .setShowTimeOutMs(DefaultPreviewConfig.sShowTimeOutMs)
            .setVideoClickEventListener(DefaultPreviewConfig.sVideoClickEventListener)
            .setVideoStateListener(DefaultPreviewConfig.sVideoStateListener)
            .setBackgroundColor(DefaultPreviewConfig.sBackGroundColor)
            .setLifecycleCallBack(DefaultPreviewConfig.lifecycleCallback)
            .create(position, dataList)

        // replace swaps out any fragment already in the container instead of stacking another.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, previewFragment)
            .commit()
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        onClick(ivBack) {
            finish()
        }
        tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvIndex = findViewById<TextView>(R.id.tvIndex)
        val toolBar = findViewById<LinearLayout>(R.id.toolbar)
        val statusBarHeight = BarUtils.getStatusBarHeight(this)
        // Top padding equal to the status bar height keeps the toolbar content below the
        // transparent status bar.
        toolBar.setPadding(0, statusBarHeight, 0, 0)
        tvTitle.visibility = if (DefaultPreviewConfig.sIsShowTitle) View.VISIBLE else View.GONE
        if (!dataList.isNullOrEmpty()) {
            // getOrNull keeps an out-of-range position from throwing; the title then stays as laid
            // out.
            setTitle(position + 1, dataList?.getOrNull(position)?.getCenterTitle())
        }
        // The fragment reports zero-based indexes, shown here as one-based, and the same values go
        // on to the optional shared page-change callback.
        previewFragment.setMediaChangeCallBack { index, ypMedia ->
            setTitle(index + 1, ypMedia.getCenterTitle())

            DefaultPreviewConfig.sOnPageChangeCallback?.invoke(index, ypMedia)
        }

    }

    /**
     * A null or empty title keeps the previous one.
     */
    private fun setTitle(index: Int, title: String?) {
        if (!title.isNullOrEmpty()) {
            tvTitle.text = title
        }

        // The counter is written only for two or more items, for example index 2 of 5 shows "2/5";
        // a single item leaves tvIndex untouched.
        if ((dataList?.size ?: 0) > 1) {
            tvIndex?.text = "$index/${dataList?.size ?: 0}"
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Shared preview settings are torn down along with this page.
        DefaultPreviewConfig.onDestroy()
    }

    companion object {

        const val POSITION = "SimpleMediaPreviewActivity_Position"
        const val DATA_LIST = "SimpleMediaPreviewActivity_Data_List"
        const val SHOW_TITLE_USE_INDEX = "SimpleMediaPreviewActivity_Use_Index"


        /**
         * 跳转至此页面
         */
        fun start(context: Context, position: Int, dataList: List<YPMedia>?, isUseIndex: Boolean) {
            val intent = Intent(context, SimpleMediaPreviewActivity::class.java)
            intent.putExtra(POSITION, position)
            // A null list adds no DATA_LIST extra, so the page opens with a null dataList.
            dataList?.let {
                val arrayList = ArrayList(it)
                intent.putExtra(DATA_LIST, arrayList)
            }
            intent.putExtra(SHOW_TITLE_USE_INDEX, isUseIndex)
            context.startActivity(intent)
        }

    }
}
