/*
 * Top-menu item that shows the customer-service hotline and dials it when tapped. initView must
 * run first, since initData writes into the view it stores; for new users the layout is also
 * changed through NewUserViewHelper by type.
 */
package com.torlanex.workimpl.widget.topmenu

import android.view.View
import android.widget.TextView

import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.jz.common.utils.CallPhoneUtils
import com.jz.workimpl.R

/**
 * @description 客服
 */
class TopMenuCustomerServiceView : AbstractTopMenuView() {

    private var tvConsumerHotline: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.work_top_menu_customer_service_view
    }

    override fun initView(view: View) {
        this.view = view
        tvConsumerHotline = view.findViewById(R.id.tv_consumer_hotline)
    }

    override fun initData(type: Int, configData: WechatCustomerConfigBean?) {


        val isNewUser = configData?.isNewUser ?: false
        var telNumber = configData?.customerTel ?: ""

        if (isNewUser) {

            NewUserViewHelper().changeView(view, type)
        }


        // 客服电话
        tvConsumerHotline?.text = "客服电话：$telNumber"
        // The whole item is the tap target, and it dials the number captured in this call; a
        // missing config gives an empty number.
        view?.setOnClickListener {
            TopMenuMarkEventHelper.markEvent(0, "联系客服", 2)
            CallPhoneUtils.callPhone(it.context, telNumber)
        }

    }

}
