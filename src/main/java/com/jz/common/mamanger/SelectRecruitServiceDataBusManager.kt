/*
 * Passes a String over the JgjDataBus channel keyed by SELECT_RECRUIT_ITEMS: the post method
 * writes to it and the observe method attaches a LifecycleOwner-bound callback to it, so both must
 * keep the same key to stay connected.
 */
package com.jz.common.mamanger

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.databus.DataBusStrategy
import com.jz.basic.databus.JgjDataBus

//选择招聘服务数据总线管理器
class SelectRecruitServiceDataBusManager {

    companion object {


        private const val SELECT_RECRUIT_ITEMS = "select_recruit_items"

        /**
         * 发送数据
         */
        @JvmStatic
        fun postSelectRecruitServiceData(data: String) {

            // The calling thread decides the write: on the main looper setData runs directly,
            // while any other thread uses postData.
            when {
                Looper.myLooper() == Looper.getMainLooper() -> {
                    JgjDataBus.instance().with<String>(SELECT_RECRUIT_ITEMS).setData(data)
                }

                else -> {
                    JgjDataBus.instance().with<String>(SELECT_RECRUIT_ITEMS).postData(data)
                }
            }

        }

        /**
         * 观察数据
         */
        fun observeSelectRecruitServiceData(owner: LifecycleOwner, callBack: (String) -> Unit) {
            val liveDataBusStrategy: DataBusStrategy<String> =
                JgjDataBus.instance().with(SELECT_RECRUIT_ITEMS)
            // Each value the strategy delivers to owner is passed unchanged to callBack.
            liveDataBusStrategy.observeIn(owner) {
                callBack.invoke(it)
            }
        }

    }
}
