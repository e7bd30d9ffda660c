/*
 * Sends one wage template for a set of user ids to BookRepo.setWageTemplate and publishes the
 * server's reply as a list of JgjWageTemplate in listData. The template's numeric fields go out as
 * strings, and pro_id is turned into an int first. The request runs through three transformers and
 * is observed on the main thread. Observers of listData get an update only from a successful reply
 * whose data and userTplId are both non-null.
 */
package com.torlanex.jlongg.account.select_workmate

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.jlongg.db.datacenter.entity.JgjWageTemplate
import com.torlanex.library.base.utils.ClassConvertUtil
import com.jz.basic.json.JsonProxy
import com.jz.bookkeepingimpl.bean.UserTplIdBean
import com.jz.bookkeepingimpl.repo.BookRepo
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel

import io.reactivex.android.schedulers.AndroidSchedulers

class SelectWorkmateViewModel(application: Application) : EasyAndroidViewModel(application) {

    private val mBookRepo: BookRepo = BookRepo()
    /**
     * Observers receive the converted templates here. A failed or empty reply leaves the previous
     * value in place.
     */
    var listData: MutableLiveData<MutableList<JgjWageTemplate>> = MutableLiveData()

    /**
     * 设置工资模板，成功后更新模板列表
     */
    fun setTemplateInfoForman(pro_id: String?, account_type: Int,role: Int, uids: List<Int>?, tplInfo: JgjWageTemplate) {
        // The subscription is kept in mCompositeDisposable, so it is held with the view model's
        // other subscriptions.
        mCompositeDisposable.add(
            mBookRepo.setWageTemplate(
                role,
                account_type,
                ClassConvertUtil.stringToInt(pro_id),
                uids,
                tplInfo.work_money_to_workday.toString(),
                tplInfo.work_hours_to_workday.toString(),
                tplInfo.overtime_type,
                tplInfo.overtime_hour_money.toString(),
                tplInfo.overtime_hours_to_workday.toString()
            )
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .compose(SystemExceptionTipsProcessTransformer(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { root: RespRoot<UserTplIdBean> ->
                    if (root.success() && root.data != null && root.data.userTplId != null) {
                        // Goes through JSON twice: userTplId is written out as JSON and then read
                        // back as a list of JgjWageTemplate. This only works if userTplId
                        // serializes to an array of objects shaped like a template.
                        val jsonToList = JsonProxy.instance().jsonToList(
                            JsonProxy.instance().toJson(root.data.userTplId), JgjWageTemplate::class.java)
                        // postValue hands the list to observers asynchronously, even though this
                        // callback already runs on the main thread.
                        listData.postValue(jsonToList)
                    }
                }
        )
    }
}
