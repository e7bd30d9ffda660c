/*
 * Fetches an attendance group's rules on the io scheduler. The call passes through the view
 * model's loading-count and business-error transformers. A usable answer is then posted to a
 * LiveData the page observes.
 */
package com.library.signinretrosign.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import com.library.signinretrosign.bean.SignInGroupDetailBean
import com.library.signinretrosign.net.ApiOfSignIn
import io.reactivex.schedulers.Schedulers

/** The attendance rules page's data: the attendance group's rules, fetched once asked. */
class AttendanceRulesModel(application: Application) : EasyAndroidViewModel(application) {
    /**
     * Written with postValue because the answer arrives off the main thread. It stays unset until
     * a successful answer carries data.
     */
    private val signInGroupDetail = MutableLiveData<SignInGroupDetailBean>()

    fun getSignInGroupDetailData(): LiveData<SignInGroupDetailBean> = signInGroupDetail

    fun getAttendanceGroupDetailData(classType: String?, groupId: String?, attendanceGroupId: String?) {
        // A failed answer or one with null data leaves the LiveData as it was. The empty error
        // handler keeps an error from reaching RxJava as an unhandled
        // OnErrorNotImplementedException.
        add(ApiManager.getAnnotationApiService(ApiOfSignIn::class.java)
            .getAttendanceGroupDetail(classType, groupId, attendanceGroupId)
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({ root ->
                if (root.success() && root.data != null) signInGroupDetail.postValue(root.data)
            }, { }))
    }
}
