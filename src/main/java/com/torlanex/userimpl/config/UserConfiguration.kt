/*
 * Keeps two group strings in memory, seeded on first access to the object from the STORE_NAME data
 * store, with empty-string defaults. update() fetches the simple user info limited to the "ab"
 * fields on an io thread. Then, on the main thread, it copies both group values into the backing
 * fields and writes them back to the store, so the next launch starts from the last response.
 * Readers see the stored values until that response arrives.
 */
package com.torlanex.userimpl.config

import com.torlanex.userimpl.bean.UserInfoSimpleBean
import com.torlanex.userimpl.net.MApiOfUser
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UserConfiguration {

    const val KEY_RECRUIT_LIST_CLASSIFY = "key_recruit_list_classify"
    const val KEY_RESUME_PURCHASE_GUIDE_CLASSIFY = "key_resume_purchase_guide_classify"

    const val STORE_NAME = "user_configuration"

    private var _recruitListClassify = DataStoreProxy.instance().getValue(KEY_RECRUIT_LIST_CLASSIFY, "", STORE_NAME)
    private var _resumePurchaseGuideClassify = DataStoreProxy.instance().getValue(KEY_RESUME_PURCHASE_GUIDE_CLASSIFY, "", STORE_NAME)

    val recruitListClassify: String
        get() = _recruitListClassify

    val resumePurchaseGuideClassify: String
        get() = _resumePurchaseGuideClassify

    //角色选择辅助弹窗轮巡记录
    var roleGuideAbtest: String? = null
    fun update() {
        ApiManager.getAnnotationApiService(MApiOfUser::class.java)
            .getUserInfoSimple("ab")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { root: RespRoot<UserInfoSimpleBean> ->
                _recruitListClassify = root.data?.ab?.recruitListGroup ?: ""
                _resumePurchaseGuideClassify = root.data?.ab?.resumePurchaseGuideGroup ?: ""
                DataStoreProxy.instance().putValue(KEY_RECRUIT_LIST_CLASSIFY, _recruitListClassify, STORE_NAME)
                DataStoreProxy.instance().putValue(KEY_RESUME_PURCHASE_GUIDE_CLASSIFY, _resumePurchaseGuideClassify, STORE_NAME)
            }
    }

}
