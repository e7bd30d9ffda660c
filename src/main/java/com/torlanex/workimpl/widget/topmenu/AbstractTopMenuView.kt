package com.torlanex.workimpl.widget.topmenu

import android.view.View
import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean

/**
 * A detail page's top-menu entry (WeChat group, customer service): its layout, the views it
 * looks up from it, and the backend's WeChat customer service settings it shows for the page
 * [type] (WechatCustomerConfigBean.PositionConfig: worker or project detail).
 */
abstract class AbstractTopMenuView {

    /** The inflated entry, set by initView. */
    var view: View? = null

    abstract fun getLayoutResId(): Int

    open fun initView(view: View) {
        this.view = view
    }

    abstract fun initData(type: Int, configData: WechatCustomerConfigBean?)

    /** The entry left its page: what it opened goes with it. */
    open fun onDetached() {}
}
