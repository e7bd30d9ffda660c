/*
 * Publishes the worker's find-work card once work types are chosen. execute joins the chosen work
 * type ids and the held city codes into comma-separated strings and sends them through
 * WorkRepository.updateWorkerInfo on the io scheduler, under an activity loading counter. A
 * successful response reaches handleResult, sometimes by way of the complete-basic-info route.
 * handleResult posts data-bus events, stores the work types, clears LabelDataHelper caches and
 * finishes screens, while a failure only records an analytics event. The city list and both flags
 * travel through a Parcel, written and read in one fixed order.
 */
package com.torlanex.workimpl.ui.findworkcardb

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.ui.activity.ChooseRolePlanBActivity
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.ui.cityselector.CitySelectorActivity
import com.torlanex.workimpl.ui.findworkcard.IPublishFindWorkResultService
import com.jz.basic.databus.JgjDataBus
import com.jz.common.bean.worktype.UserInfoWorkType
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IMarKatService
import com.jz.common.compat.service.IUserConfiguration
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.navigation
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer

import io.reactivex.schedulers.Schedulers

/**
 * cityDataList supplies the city codes sent with the update, mNewUserBackWay picks the result path
 * in handleResult and the value posted to the data bus, and from is passed unchanged to every
 * analytics call.
 */
class PublishWorkerHelperTask(
    private val cityDataList: List<CityDataBean>,
    private val mNewUserBackWay: Boolean,
    private val from: Int = 0
) : WorkTypeSelectorActivity.ExtraTask, Parcelable {

    override fun execute(activity: Activity, workTypes: List<WorkTypeBean>) = publish(workTypes, activity)

    private fun publish(workTypes: List<WorkTypeBean>, activity: Activity) {
        // Each id gets a trailing comma and dropLast(1) removes the last one, so ids 3 and 7 give
        // "3,7," and then "3,7"; an empty list gives an empty string.
        val ids = workTypes.map { it.id }.run {
            val builder: StringBuilder = StringBuilder()
            forEach { builder.append(it).append(",") }
            builder.dropLast(1).toString()
        }

        val cityCodes = cityDataList.map { it.code }.run {
            val builder: StringBuilder = StringBuilder()
            forEach { builder.append(it).append(",") }
            builder.dropLast(1).toString()
        }
        publishFindWork(ids, cityCodes, activity, workTypes)
    }

    private fun publishFindWork(workTypeIds: String, cityCodes: String, activity: Activity, workTypes: List<WorkTypeBean>)  {
        // Both joined strings are sent as they are, so an empty work type or city selection posts
        // an empty string for that field.
        WorkRepository().updateWorkerInfo(workTypeIds, cityCodes)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(activity, null)))
                .subscribe({
                    if (it.success()) {
                        // Role-guide test group "b" completes the basic info page before finishing
                        if ("b".equals(ARouter.getInstance().navigation(IUserConfiguration::class.java).readRoleGuideAbtest(), ignoreCase = true)) {
                            // Only a FragmentActivity is sent to the completion page, and
                            // handleResult then runs in that route's result callback; any other
                            // activity skips the page.
                            if (activity is FragmentActivity){
                                ARouter.getInstance()
                                    .build("/work_impl/complete-basic-info")
                                    .navigation(activity) {
                                        handleResult(workTypes, activity)
                                    }
                            }else{
                                handleResult(workTypes, activity)
                            }
                        }else{
                            handleResult(workTypes, activity)
                        }
                    } else {
                        // An unsuccessful response and a thrown error (the next branch) both
                        // report the create event with false and leave the activity open.
                        AppMarKEventUtil.initialize().publishBusinessCard("/find/worker/work-type/select/new", "create", from, false)
                    }
                }, {
                    AppMarKEventUtil.initialize().publishBusinessCard("/find/worker/work-type/select/new", "create", from, false)
                }).ignore()
    }

    private fun handleResult(workTypes: List<WorkTypeBean>, activity: Activity) {
        // The data bus receives 1 on the new-user path and 0 otherwise. On the new-user path the
        // selector screens and this activity are closed here already; otherwise the result service
        // handles the success if it is registered.
        WorkDataBusManager.postPublishWorkerCardDataBus(if (mNewUserBackWay) 1 else 0)
        if (mNewUserBackWay) {
            exitStackActivity()
            activity.finish()
        } else {
            ServiceHelper.getServiceProvider(IPublishFindWorkResultService::class.java)?.publishSucceed(activity,0)
        }
        AppMarKEventUtil.initialize().publishBusinessCard("/find/worker/work-type/select/new", "create", from, true)
        UserManager.saveUserCardWorkType(workTypes.map { UserInfoWorkType(it.id, it.pid, it.name) })
        LabelDataHelper.clearCacheWorkTypeData()
        LabelDataHelper.clearCacheCityData()
        // Listeners on "new_user_publish_worker" get "finish" only after the work types are stored
        // and the caches cleared; the stack cleanup and finish below run on both paths.
        JgjDataBus.instance().with<String>("new_user_publish_worker").postData("finish")
        exitStackActivity()
        activity.finish()
    }

    private fun exitStackActivity() {
        // Finishes each city-selector or role-plan screen still in the activity list kept by
        // IMarKatService; nothing happens if that service is not provided.
        ServiceHelper.getServiceProvider(IMarKatService::class.java)?.activityList?.also {
            for (activity in it) {
                if (activity is CitySelectorActivity || activity is ChooseRolePlanBActivity)
                    activity.finish()
            }
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: the city count, each city as a
     * Serializable, the flag as 0 or 1, then from. Changing one side without the other rebuilds a
     * wrong task.
     */
    constructor(parcel: Parcel) : this(
        arrayListOf<CityDataBean>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(parcel.readSerializable() as CityDataBean)
            }
        },
        parcel.readInt() != 0,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        cityDataList.also {
            parcel.writeInt(it.size)
            it.forEach {city->
                parcel.writeSerializable(city)
            }
        }
        parcel.writeInt(if (mNewUserBackWay) 1 else 0)
        parcel.writeInt(from)
    }

    override fun describeContents(): Int = 0

    /**
     * CREATOR lets Android rebuild the task from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PublishWorkerHelperTask> {
        override fun createFromParcel(parcel: Parcel): PublishWorkerHelperTask = PublishWorkerHelperTask(parcel)
        override fun newArray(size: Int): Array<PublishWorkerHelperTask?> = arrayOfNulls(size)
    }
}
