/*
 * Loads the urgent sticky config for a city and day count, places or cancels a sticky order, reads
 * the user's expected cities and records tracking events. Each request posts its outcome to one of
 * the public LiveData fields for the screen to observe and passes its Disposable to add.
 * getUrgentSelectDayData builds a fresh option list on every call, with the first option
 * preselected and the last one using day 0 with isOpenWrite set.
 */
package com.torlanex.workimpl.ui.sticky

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.sticky.ExpectAddress
import com.torlanex.workimpl.bean.sticky.StickyWorkerConfigBean
import com.torlanex.workimpl.bean.sticky.StickyWorkerResult
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.net.NApiOfWork
import com.torlanex.workimpl.ui.sticky.adapter.UrgentSelectDayBean
import com.jz.basic.json.JsonProxy
import com.jz.basic.network.ApiManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toJsonString
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class StickyWorkerViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    /**
     * Each LiveData is fed by one request below, except mStickyWorkerError, which stickyWorker and
     * stickyCancel share, so an observer cannot tell from it which of the two failed.
     */
    var mStickyConfigLiveData = MutableLiveData<StickyWorkerConfigBean?>()
    var mStickyWorkerResultLiveData = MutableLiveData<StickyWorkerResult?>()
    var mStickyWorkerCancel = MutableLiveData<StickyWorkerResult?>()
    var mUSerWorkerCityLiveData = MutableLiveData<MutableList<ExpectAddress>>()
    var mStickyWorkerError = MutableLiveData<String?>()

    companion object {
        /**
         * 传递的参数key
         */
        const val BEAN_INT = "int_parameter"
        const val STICK_WORKER_SUCCESS = 312
        const val SELECTED_CITY_NAME = "select_city_name"
        const val SELECTED_CITY_CODE = "select_city_code"
        const val SELECTED_WORK_TYPE_ID = "select_work_type_code"
        const val SELECTED_WORK_TYPE_NAME = "select_work_type_name"
        const val WORK_TYPE_LEVEL = "work_type_level"
    }


    //获取天数数据
    fun getUrgentSelectDayData(): MutableList<UrgentSelectDayBean> = mutableListOf(
        UrgentSelectDayBean("1天", 1, true),
        UrgentSelectDayBean("2天", 2),
        UrgentSelectDayBean("3天", 3),
        UrgentSelectDayBean("5天", 5),
        UrgentSelectDayBean("更长时间", 0, isOpenWrite = true),
    )


    //获取紧急置顶配置
    fun getStickyPageConfig(cityCode: String, day: Int) {
        // The fixed "worker" string and 0 are sent alongside the caller's cityCode and day.
        val disposable: Disposable =
            ApiManager.getAnnotationApiService(NApiOfWork::class.java)
                .getUrgentConfig("worker", cityCode, 0, day)
                .exceptionSystem()
                .exceptionBusiness()
                .loading(this)
                .subscribeIo()
                .toastException(this)
                .subscribe({
                    if (it.success()) {
                        mStickyConfigLiveData.postValue(it.data)
                    } else {
                        // A failed business result posts null instead of keeping the old config,
                        // so observers see the config cleared.
                        mStickyConfigLiveData.postValue(null)
                    }

                }, {
                    // A thrown error posts nothing to LiveData; it only records the card event
                    // with result false.
                    markEvent(false)
                })
        add(disposable)
    }


    //下单-紧急置顶
    fun stickyWorker(map: HashMap<String, Any>) {
        // stickyWorker and stickyCancel send the same workerSticks call; only the caller's map
        // tells the two actions apart, and only the LiveData that gets a success differs.
        val disposable: Disposable =
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .workerSticks(map)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    if (it.success()) {
                        mStickyWorkerResultLiveData.postValue(it.data)
                    } else {
                        // Business failures post the server's msg, and thrown errors post the
                        // exception's message, which may be null.
                        mStickyWorkerError.postValue(it.msg)
                    }
                }, {
                    mStickyWorkerError.postValue(it.message)
                })

        add(disposable)
    }


    //取消-紧急置顶
    fun stickyCancel(map: HashMap<String, Any>) {
        val disposable: Disposable =
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .workerSticks(map)
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    if (it.success()) {
                        mStickyWorkerCancel.postValue(it.data)
                    } else {
                        mStickyWorkerError.postValue(it.msg)
                    }
                }, {
                    mStickyWorkerError.postValue(it.message)
                })

        add(disposable)
    }


    //紧急置顶 筛查员 埋点
    fun markEvent(result: Boolean) {
        // Publishes a business-card event for "/top/work/card" under "top", with result as its
        // outcome flag.
        AppMarKEventUtil.initialize()
            .publishBusinessCard(
                "/top/work/card",
                "top",
                result
            )
    }


    //紧急置顶 筛查员-访问
    fun markVisitEvent(from: Int) {
        // The user id string goes through stringToInteger before being attached, next to the
        // caller's from value and the page path.
        val meerkatMap = MeerkatMap()
            .append("from", from)
            .append("user_id", AppMarKEventUtil.stringToInteger(UserManager.getUserId()))
            .append("page", "/top/work/card")
        AppMarKEventUtil.initialize()
            .generalMarkEvent("visit_page", meerkatMap)
    }



    fun queryUserInfo(){
        val disposable: Disposable =
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .queryUserInfoExtra()
                .subscribeOn(Schedulers.io())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({
                    if(it.data != null){
                        try {
                            // The data is turned back into JSON text and parsed again so
                            // expect_addr can be read without a typed field; that value's text is
                            // then parsed as a list of ExpectAddress.
                            val jsonObject=JSONObject(it.data?.toJsonString())
                            // If the key is absent, or parsing throws and is only printed, nothing
                            // is posted and the city LiveData keeps its previous value.
                            if(jsonObject.has("expect_addr")){
                                val result=jsonObject["expect_addr"]?.toString()
                                mUSerWorkerCityLiveData.postValue(JsonProxy.instance().jsonToList(result, ExpectAddress::class.java))
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }, {
                    // Request errors are only printed; no LiveData is updated.
                    it.printStackTrace()
                })

        add(disposable)
    }



}
