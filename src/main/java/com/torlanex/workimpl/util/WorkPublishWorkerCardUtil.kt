/*
 * Holds three independent helpers for the worker-card publishing flow. Navigation picks page A or
 * B from an A/B test string. In the even-split case a random choice is drawn once and saved in the
 * data store, so later calls reuse it. The other two helpers build a fixed city selector
 * configuration and a level-2 work type bottom sheet capped at five choices, whose confirm button
 * hands the popup to the caller.
 */
package com.torlanex.workimpl.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.popup.WorkTypeSelectorOnlyLevel2BottomSheet
import com.torlanex.workimpl.widget.worktypeselector.WorkTypeAction
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorCore
import com.torlanex.workimpl.widget.worktypeselector.secondary.impl.OnlyLeve2SelectionProcessor
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.popup.TaggedPopup
import com.jz.common.city.ICitySelectorConfig
import com.jz.common.mamanger.SetupConfigManager
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil

object WorkPublishWorkerCardUtil {
    //本地记录随机结果：1跳A页面，2跳B页面
    private const val KEY_WORK_PUBLISH_WORKER_CARD_RANDOM_NUM = "work_publish_worker_card_random_num"

    /**
     * 发布招工卡片页面跳转
     */
    @JvmStatic
    fun navigationPublishWorkerCard(activity: Activity, isBack: Int = 0, from: Int = 0) {
        // "0:1" goes to B and "1:0" to A; "1:1" splits users between the two, and any other value
        // goes to B.
        when (SetupConfigManager.getABTestForWorker()) {
            "0:1" -> {
                WorkARouteNavigationUtil.navigationPublishWorkerCardB(activity, isBack, from)
            }
            "1:0" -> {
                WorkARouteNavigationUtil.navigationPublishWorkerCardA(activity, isBack, from)
            }
            //50%概率跳两个中的一个
            "1:1" -> {
                // A stored 0, the default, means no draw has happened yet; 1 or 2 repeats the
                // earlier draw, so later calls keep landing on the same page.
                val randomNum = DataStoreProxy.instance().getValue(KEY_WORK_PUBLISH_WORKER_CARD_RANDOM_NUM, 0)
                if (randomNum == 1) {
                    WorkARouteNavigationUtil.navigationPublishWorkerCardA(activity, isBack, from)
                } else if (randomNum == 2) {
                    WorkARouteNavigationUtil.navigationPublishWorkerCardB(activity, isBack, from)
                } else {
                    // (1..2) is inclusive, so the draw is 1 or 2; it is saved before navigating so
                    // the next call takes the stored branch.
                    val mathRandom = (1..2).random()
                    DataStoreProxy.instance().putValue(KEY_WORK_PUBLISH_WORKER_CARD_RANDOM_NUM,mathRandom)
                    when (mathRandom) {
                        1 -> {
                            WorkARouteNavigationUtil.navigationPublishWorkerCardA(activity, isBack, from)
                        }

                        2 -> {
                            WorkARouteNavigationUtil.navigationPublishWorkerCardB(activity, isBack, from)
                        }

                        else -> {
                            WorkARouteNavigationUtil.navigationPublishWorkerCardB(activity, isBack, from)
                        }
                    }
                }
            }

            else -> {
                WorkARouteNavigationUtil.navigationPublishWorkerCardB(activity, isBack, from)
            }
        }
    }

    /**
     * 获取选择地区的配置
     */
    @JvmStatic
    fun getCitySelectConfig(): ICitySelectorConfig {
        // Each call returns a new config allowing up to 5 selections overall, at most 2 provinces
        // and 5 cities, no "all" entries at any level, and a list level of 2.
        return object : ICitySelectorConfig {

            override fun configSelectorMaxNum() = 5

            override fun configSelectorProvinceMaxNum() = 2

            override fun configSelectorCityMaxNum() = 5

            override fun configShowAllProvinceItem() = false

            override fun configShowAllCityItem() = false

            override fun configShowAllDistrictItem() = false

            override fun configListLevel() = 2

        }
    }

    /**
     * 展示工种专行类型数据
     */
    @JvmStatic
    fun showWorkTypeDialog(context: Context, selectList: List<WorkTypeDto>, callBackListener: (dialog: WorkTypeSelectorOnlyLevel2BottomSheet, view: View) -> Unit) {
        // Uses source 3 and a cap of 5; back press and outside taps are disabled, so closing is
        // left to the top buttons handled below.
        WorkTypeSelectorOnlyLevel2BottomSheet.Builder {
            WorkTypeSelectorOnlyLevel2BottomSheet(context)
        }.setSource(3)
            .setMaxSelected(5)
            .setTopStartBtText("取消")
            .setTopTitleText("选择工种(最多5个)")
            .setTopEndBtText("确定")
            .setCancelable(false)
            .setCancelableOnTouchOutside(false)
            .setOnDialogViewClickListener{ _, _ -> }
            .setOnDialogViewClickListener(object :
                WorkTypeSelectorOnlyLevel2BottomSheet.OnWorkTypeSelectorOnlyLevel2Listener {
                // Action clicks and the minimum-limit event are not handled.
                override fun onActionClick(selector: WorkTypeSelectorOnlyLevel2BottomSheet, processor: OnlyLeve2SelectionProcessor, action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?) {

                }

                override fun onTriggerMinLimit(selector: WorkTypeSelectorOnlyLevel2BottomSheet, processor: OnlyLeve2SelectionProcessor, workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {

                }

                // Called when the limit of 5 is hit; here it only shows a toast.
                override fun onTriggerMaxLimit(selector: WorkTypeSelectorOnlyLevel2BottomSheet, processor: OnlyLeve2SelectionProcessor, workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
                    JgjCommonToast.instance().showShortToast(context,"最多选择5个工种",-2)

                }

                // Clicks from other popup types are ignored. The start button closes the sheet
                // without notifying the caller. The end button invokes the callback first, while
                // the sheet is still showing, and then dismisses it.
                override fun onViewClick(popup: TaggedPopup, view: View) {
                    val viewId: Int = view.id
                    if(popup !is WorkTypeSelectorOnlyLevel2BottomSheet) return
                    if (viewId == popup.bottomSheetPrimaryBinding.btTopStart.id) {
                        popup.dismissPopup()
                    }else if (viewId == popup.bottomSheetPrimaryBinding.btTopEnd.id) {
                        callBackListener.invoke(popup,view)
                        popup.dismissPopup()
                    }
                }
            })
            .build()
            .show(selectList)

    }

}
