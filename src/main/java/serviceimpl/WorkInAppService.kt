/*
 * Implements the work service by opening the more-jobs contact page through ARouter and by asking
 * the API whether a user has more jobs.
 */
package serviceimpl

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordMoreJobActivity
import com.torlanex.jlongg.new_base_ui.model.MApiOfContactEncrypt
import com.jz.basic.network.ApiManager
import com.jz.worki.iservice.IWorkInAppService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class WorkInAppService : IWorkInAppService {
    override fun init(context: Context?) {

    }

    override fun openMoreJobPage(uid: String?) {
        ARouter.getInstance().build("/contact/record/more_job").apply {
            // A null or empty uid opens the page without the extra.
            if (!uid.isNullOrEmpty()) {
                withString(ContactRecordMoreJobActivity.LOAD_MORE_JOB_UID, uid)
            }
        }.navigation()
    }

    /**
     * The request runs on the IO scheduler. A uid that is not numeric, such as "abc", is sent as
     * null. The emitted value is true only when the response's data.list is non-null and
     * non-empty.
     */
    override fun checkMoreJob(uid: String?):Observable<Boolean> {
        return ApiManager.getAnnotationApiService(MApiOfContactEncrypt::class.java).getMoreJob(1, uid?.toLongOrNull())
            .subscribeOn(Schedulers.io())
            .map { !it.data?.list.isNullOrEmpty() }

    }

}
