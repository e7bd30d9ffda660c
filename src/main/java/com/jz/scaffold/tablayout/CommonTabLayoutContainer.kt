/*
 * A vertical LinearLayout that stacks a TabLayout, inflated from the strategy's layout, above a
 * ViewPager2 that fills the remaining height, and links the two with TabLayoutMediator.
 * Construction reads scaffold_mode from XML, picks an ITabLayoutStrategy for that mode, then
 * builds the tab strip, the pager and a TabFragmentAdapter in that order. bindData runs the list
 * through the strategy's handleData, copies the result into tabItemBeanList and passes it to the
 * adapter. getTabView then builds each tab's custom view from that same list. setTabLayoutStrategy
 * removes all children and repeats the build sequence.
 */
package com.jz.scaffold.tablayout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jz.basic.log.LogProxy
import com.jz.scaffold.R
import com.jz.scaffold.tablayout.adapter.AbstractTabFragmentAdapter
import com.jz.scaffold.tablayout.adapter.TabFragmentAdapter
import com.jz.scaffold.tablayout.bean.TabLayoutItemConfigBean
import com.jz.scaffold.tablayout.strategy.ITabLayoutStrategy
import com.jz.scaffold.tablayout.strategy.TabLayoutModeStrategyContext
import java.util.Objects

/**
 * 通用的 TabLayout 容器
 * 将 TabLayout 和 ViewPager2 放到一个 LinearLayout 容器中
 * ViewPager2 和 TabLayout 已组合好，无需配合使用TabLayoutMediator
 *
 */
class CommonTabLayoutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "CommonTabLayoutContainer"
    }

    /**
     * TabLayout 实例
     */
    var tabLayout: TabLayout? = null
        private set

    /**
     * TabLayout 样式策略
     */
    private var tabLayoutStrategy: ITabLayoutStrategy? = null

    /**
     * ViewPager2 实例
     */
    var viewPager2: ViewPager2? = null
        private set

    /**
     * ViewPager2 的 Adapter
     */
    private var viewPager2Adapter: AbstractTabFragmentAdapter? = null

    /**
     * Tab 列表的数据
     */
    private val tabItemBeanList = mutableListOf<TabLayoutItemConfigBean>()

    /**
     * TabLayout 的布局模式
     *
     * 默认为 1
     *
     * 如果通过 xml标签设置了该属性，会根据该属性来设置 TabLayout 的布局模式
     */
    var tabLayoutMode = 1

    init {
        // Vertical orientation puts the tab strip added first above the pager.
        orientation = VERTICAL
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // 获取自定义属性的值
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.Scaffold_TabLayout)
        // The XML value replaces the default of 1 only when scaffold_mode is present. recycle() in
        // finally releases the TypedArray even if reading throws.
        try {
            tabLayoutMode = typedArray.getInteger(
                R.styleable.Scaffold_TabLayout_scaffold_mode,
                tabLayoutMode
            )
        } finally {
            typedArray.recycle()
        }
        tabLayoutStrategy = TabLayoutModeStrategyContext(tabLayoutMode).getTabLayoutStrategy()
        // If no strategy exists for the mode, this fails at once with a NullPointerException,
        // because the later steps dereference the strategy with !!.
        Objects.requireNonNull(tabLayoutStrategy, "tabLayoutStrategy is null")
        initTabLayoutView()
        initViewPager2()
        initAdapter()
    }

    /**
     * 初始化 TabLayout
     */
    private fun initTabLayoutView() {
        val layoutResId = tabLayoutStrategy!!.layoutResId
        // The layout is inflated without a parent, so its root's own layout params are dropped and
        // the explicit MATCH_PARENT/WRAP_CONTENT params below apply.
        val tabLayoutContainer = LayoutInflater.from(context).inflate(layoutResId, null)
        // The strategy's layout must contain an id of tab_layout. Otherwise tabLayout stays null,
        // bindTabLayout receives null and initAdapter only logs an error.
        tabLayout = tabLayoutContainer.findViewById(R.id.tab_layout)
        addView(tabLayoutContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        tabLayoutStrategy?.bindTabLayout(tabLayout)
    }

    /**
     * 初始化 ViewPager2
     */
    private fun initViewPager2() {
        viewPager2 = ViewPager2(context).apply {
            id = R.id.scaffold_tab_layout_viewpager2
        }
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // MATCH_PARENT height with weight 1 gives the pager whatever height the tab strip leaves.
        params.weight = 1f
        addView(viewPager2, params)
    }

    /**
     * 初始化 Adapter
     */
    private fun initAdapter() {
        if (tabLayout != null && viewPager2 != null) {
            viewPager2?.apply {
                viewPager2Adapter =
                    TabFragmentAdapter(context as FragmentActivity)
                adapter = viewPager2Adapter
                val itemLayoutResId = tabLayoutStrategy!!.itemLayoutResId
                //自定义itemView并添加到tabLayout中
                TabLayoutMediator(tabLayout!!, this) { tab, position ->
                    tab.customView = getTabView(itemLayoutResId, position)
                }.attach()
            }
        } else {
            LogProxy.instance().e(
                TAG,
                "initAdapter params is null"
            )
        }
    }

    /**
     * 设置 TabLayout 的样式策略
     */
    fun setTabLayoutStrategy(tabLayoutStrategy: ITabLayoutStrategy) {
        this.tabLayoutStrategy = tabLayoutStrategy
        // The old tab strip and pager are discarded and initAdapter creates a fresh
        // TabFragmentAdapter. The new adapter gets data only through a later bindData call.
        removeAllViews()
        initTabLayoutView()
        initViewPager2()
        initAdapter()
    }

    fun getViewPager2Adapter(): AbstractTabFragmentAdapter? {
        return viewPager2Adapter
    }

    fun setViewPager2Adapter(adapter: AbstractTabFragmentAdapter) {
        viewPager2Adapter = adapter
        viewPager2?.adapter = adapter
        // A caller-supplied adapter is swapped in and a mediator is attached for it. The !! calls
        // require the strategy, tab strip and pager to exist.
        val itemLayoutResId = tabLayoutStrategy!!.itemLayoutResId
        //自定义itemView并添加到tabLayout中
        TabLayoutMediator(tabLayout!!, viewPager2!!) { tab, position ->
            tab.customView = getTabView(itemLayoutResId, position)
        }.attach()
    }

    /**
     * 绑定数据
     */
    fun bindData(dataList: List<TabLayoutItemConfigBean>?) {
        // A null strategy or a null handleData result leaves the current tabs untouched and only
        // logs.
        val result = tabLayoutStrategy?.handleData(dataList)
        if (null == result) {
            LogProxy.instance().e(TAG, "bindData: list is null")
            return
        }
        tabItemBeanList.clear()
        tabItemBeanList.addAll(result)
        // The adapter receives this container's own list instance, which the next bindData clears
        // and refills in place.
        viewPager2Adapter?.setDataList(tabItemBeanList)
    }

    private fun getTabView(layoutResId: Int, position: Int): View {
        // The mediator supplies position, which indexes tabItemBeanList directly, so it must be
        // below the list size.
        val tabLayoutItemConfigBean = tabItemBeanList[position]
        val tvTabItem: View =
            LayoutInflater
                .from(context)
                .inflate(layoutResId, null)
        // Either lookup returns null when the item layout lacks that id, and the safe calls below
        // then skip that part.
        val textView = tvTabItem.findViewById<TextView>(R.id.tv_tab_item_title)
        val indicatorImg = tvTabItem.findViewById<ImageView>(R.id.iv_tab_item_indicator)
        textView?.setText(tabLayoutItemConfigBean.textResId)
        textView?.setTextColor(
            ContextCompat.getColorStateList(
                tvTabItem.context,
                tabLayoutItemConfigBean.textColorResId
            )
        )
        textView?.setBackgroundResource(tabLayoutItemConfigBean.textBgResId)
        indicatorImg?.setImageResource(tabLayoutItemConfigBean.iconResId)
        return tvTabItem
    }
}
