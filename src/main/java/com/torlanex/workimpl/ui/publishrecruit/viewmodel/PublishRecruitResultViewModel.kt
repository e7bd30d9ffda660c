/*
 * Backs the page shown after a recruitment post is published. It sends four independent requests:
 * pinning the post, reading the free pin hour count, reading the post's sticky status and reading
 * phone number segments. Each result goes to its own MutableLiveData, which the page observes.
 * Every subscription is handed to add from the base class, and no call order is required. The
 * status and segment values use postValue, so they may be set from a background thread.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.publishrecruit.StatusBean
import com.torlanex.workimpl.bean.sticky.StickyJobsResult
import com.torlanex.workimpl.net.MApiOfWork
import com.jz.common.utils.JsonBodyBuilder
import com.jz.basic.network.ApiManager
import com.jz.common.keel.model.dto.setupconfig.PublishRecruitmentConfig
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PublishRecruitResultViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    private var operation_top_data = MutableLiveData<Boolean>()

    val stickHourNumLD = MutableLiveData<Int>()//发布免费置顶的小时数

    //获取置顶结果
    /** The free top's answer (the page reads it so). */
    val operationTopData: MutableLiveData<Boolean>
        /**
         * The JVM name is changed because the property's default getter would have the same
         * signature as the explicit getOperationTopData function below, and the two declarations
         * would clash.
         */
        @JvmName("operationTopDataValue") get() = operation_top_data

    fun getOperationTopData():MutableLiveData<Boolean> {
        return  operation_top_data
    }

    /**
     * 置顶发布
     *
     * @param pid          发布数据的id
     * @param city_code    城市代码
     * @param status       置顶状态
     */
    fun publishOperationTop(
        pid: Int,
        city_code: String,
        status: Int
    ) {

        // On success the LiveData only ever receives true; on failure nothing is posted and
        // response.msg (or the error's message) is shown as a toast. Results are observed on the main thread because the
        // value is set directly.
        add(
            ApiManager.getAnnotationApiService(MApiOfWork::class.java).publishOperationTop(
                JsonBodyBuilder
                    .create()
                    .add("pid", pid)
                    .add("city_code", city_code)
                    .add("status", status)
                    .build()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe({ response: RespRoot<StatusBean> ->
                    if (response.success()) operation_top_data.value = response.success() else JgjCommonToast.instance().showShortToast(getApplication<Application>(), response.msg, -2)
                }, { throwable: Throwable ->
                    JgjCommonToast.instance().showShortToast(getApplication<Application>(), throwable.message, -2)
                })
        )
    }

    //获取发布免费置顶的小时数
    fun getPublishRecruitmentConfig(){
        // The request comes from CommonRepository, and only the observing thread is set here; the
        // subscribe thread is left to the repository.
        add(
            CommonRepository.getPublishRecruitmentConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ response: RespRoot<PublishRecruitmentConfig> ->
                    if(response.success() && response.data != null && response.data.job_pub_free_top_hour > 0) {
                        // Only positive hour counts are posted. For example, job_pub_free_top_hour
                        // of 24 posts 24, while 0, missing data or a failed response leaves the
                        // earlier value unchanged.
                        stickHourNumLD.value = response.data.job_pub_free_top_hour
                    }
                }
        )
    }

    /**
     * 获取发布招聘状态
     * @param pid 帖子id
     */
    val mJobStatusLiveData = MutableLiveData<StickyJobsResult>()
    fun getPublishJobStatus(pid: Int) {
        // The post id goes in a parameter map here, unlike the JSON body that publishOperationTop
        // builds.
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).getStickyJobs(mutableMapOf<String, Any>().apply {
            put("pid", pid)
        }).exceptionSystemOrBusiness().toastException(this).loading(this).subscribeIo().subscribe {
            // Errors are handled by the toastException step in the chain above, so this consumer
            // is reached only by emissions that pass exceptionSystemOrBusiness.
            mJobStatusLiveData.postValue(it.data)
        })
    }

    /**
     * 号码段
     */
    var mNumSegmentLiveData = MutableLiveData<List<String>>()
    fun getPhoneSegmentsConfig() {
        // The key string selects which system config entry the repository returns.
        CommonRepository.getRawSystemConfigByKey("safe_phone_number_segments")
            .subscribe({ root ->
                if (root.success()) {
                    root?.data?.configs?.run {
                        val sysValue = safe_phone_number_segments?.sys_value
                        if (!sysValue.isNullOrEmpty()) {
                            // The config value is one comma-separated string, so "a,b" posts the
                            // list ["a", "b"]. An empty or absent value posts nothing.
                            mNumSegmentLiveData.postValue(sysValue?.split(","))
                        }
                    }
                }

            }, { }).let {
                // The failure handler above is empty, so on error the LiveData keeps whatever it
                // held before.
                add(it)
            }
    }
}
