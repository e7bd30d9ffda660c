/*
 * Backs the shield and privacy settings screen. It builds a fixed list of switch items whose
 * starting states come from local DataStore flags. It then fetches the switch states from the
 * server, writes them into both the items and DataStore, and publishes the list through LiveData.
 * setShieldSwitch sends changes and, on success, runs the caller's callback and re-reads the
 * server state in the background. Every path shares the same item instances, so getDataList, the
 * LiveData value and saveNativeData all see one mutable list.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.ShieldFilterSettingItemBean
import com.torlanex.userimpl.bean.ShieldFilterStatusBean
import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.userimpl.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShieldFilterSettingViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val mSetModuleRepository: SetModuleRepository = SetModuleRepository()
    /**
     * Holds no value until getShieldSwitch has merged server state into itemList and posted it.
     */
    private val mShieldFilterSettingLive: MutableLiveData<List<ShieldFilterSettingItemBean>> =
        MutableLiveData()

    fun getShieldFilterSettingLive(): LiveData<List<ShieldFilterSettingItemBean>> =
        mShieldFilterSettingLive

    /**
     * Built once on first access, reading DataStore and the user role at that moment; a later role
     * change does not rebuild it. Example: role 2 gives three items (personal, content,
     * blacklist), and any other role gives four, with the resume item at index 0.
     */
    private val itemList: List<ShieldFilterSettingItemBean> by lazy {
        val list = listOf(
            getPersonalRecommend(),
            getPersonalContentRecommend(),
            getBlacklistItem()
        ).toMutableList()
        // 角色 2 的用户不显示简历展示开关
        if (UserManager.getUserRole() != 2) {
            list.add(0, getResumeShow())
        }
        list
    }

    /**
     * Returns the same list instance the LiveData emits, so its items show whatever saveNativeData
     * last wrote.
     */
    fun getDataList(): List<ShieldFilterSettingItemBean> = itemList

    /**
     * Sends the given items' states to the server. Only a response whose success() is true
     * triggers the callback and the refresh. The error consumer is empty, so a failure stops here
     * after the upstream operators have handled it.
     */
    fun setShieldSwitch(
        itemData: List<ShieldFilterSettingItemBean>,
        callBack: () -> Unit
    ) {
        mSetModuleRepository.setShieldSwitch(itemData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribe({
                if (it.success()) {
                    callBack.invoke()
                    // Runs after the callback, so the caller acts before the local items and
                    // DataStore are resynchronised.
                    refreshNativeData()
                }
            }, { })
            .add()
    }

    /**
     * Has no observeOn, so saveNativeData changes the shared items on an io thread. It posts
     * nothing to the LiveData, and a null data field leaves everything unchanged.
     */
    private fun refreshNativeData() {
        mSetModuleRepository.getShieldSwitch()
            .subscribeOn(Schedulers.io())
            .subscribe({
                it.data?.run {
                    saveNativeData(this)
                }
            }, { })
            .add()
    }

    fun getShieldSwitch() {
        mSetModuleRepository.getShieldSwitch()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe({
                // A null data field skips both the save and the LiveData update, so observers keep
                // their previous value.
                it.data?.run {
                    saveNativeData(this)
                    // Posts the same list reference every time; setValue still notifies active
                    // observers even though the instance has not changed.
                    mShieldFilterSettingLive.value = this@ShieldFilterSettingViewModel.itemList
                }
            }, { })
            .add()
    }

    /**
     * Matches each item by spKey, copies the server integer into openState and stores a Boolean
     * that is true only for 1. Example: is_show = 2 gives openState 2 but stores false. Items
     * whose spKey matches no branch, such as the blacklist item with its empty key, are left as
     * they are.
     */
    private fun saveNativeData(statusData: ShieldFilterStatusBean) {
        itemList.forEach {
            when (it.spKey) {
                CONTENT_RECOMMENDATION_KEY -> {
                    it.openState = statusData.content_recommendation
                    DataStoreProxy.instance()
                        .putValue(
                            it.spKey,
                            statusData.content_recommendation == 1
                        )
                }
                IS_SHIELD_FILTER_KEY -> {
                    it.openState = statusData.is_show
                    DataStoreProxy.instance()
                        .putValue(
                            it.spKey,
                            statusData.is_show == 1
                        )
                }
                IS_PERSON_COMMEND_KEY -> {
                    it.openState = statusData.pub_recommend
                    DataStoreProxy.instance()
                        .putValue(
                            it.spKey,
                            statusData.pub_recommend == 1
                        )
                }
                INFORMATION_RECOMMENDATION_KEY -> {
                    it.openState = statusData.information_recommendation
                    DataStoreProxy.instance()
                        .putValue(
                            it.spKey,
                            statusData.information_recommendation == 1
                        )
                }
            }
        }
    }

    /**
     * Reads the stored Boolean and turns it into 1 or 0. With the default argument the section
     * title is set; passing false gives an empty title.
     */
    private fun getPersonalRecommend(isShowSortTitle: Boolean = true): ShieldFilterSettingItemBean {
        val openState =
            DataStoreProxy.instance().getValue(IS_PERSON_COMMEND_KEY, false) as Boolean
        val sortTitle = if (isShowSortTitle) "个性化推荐" else ""
        return ShieldFilterSettingItemBean(
            icon = R.drawable.user_icon_shield_filter_personal_recommend_switch,
            title = "个性化推荐",
            bottomTipInfo = "开启时，通过您的简历信息、授权的位置信息、软件使用习惯为您精准推荐岗位信息，关闭后，我们不再为您推荐岗位信息",
            openState = if (openState) 1 else 0,
            spKey = IS_PERSON_COMMEND_KEY,
            switchSubTitle = "关闭后，我们将不再为您推荐岗位信息，建议保持打开状态",
            IS_PERSON_COMMEND_KEY,
            sortTitle = sortTitle,
        )
    }

    /**
     * Passes no sortTitle, so this item takes the bean's default for that field.
     */
    private fun getPersonalContentRecommend(): ShieldFilterSettingItemBean {
        val openState =
            DataStoreProxy.instance().getValue(CONTENT_RECOMMENDATION_KEY, false) as Boolean
        return ShieldFilterSettingItemBean(
            icon = R.drawable.user_icon_shield_filter_personal_content_recommend_switch,
            title = "个性化内容推荐",
            bottomTipInfo = "通过您的简历信息、授权的位置信息、软件使用习惯等相关信息为您推荐您可能感兴趣的内容，如今日推荐。关闭后，仍会向您推荐内容，但相关度会降低",
            openState = if (openState) 1 else 0,
            spKey = CONTENT_RECOMMENDATION_KEY,
            switchSubTitle = "关闭后，我们仍会向您推荐内容，但相关度会降低，建议保持打开状态",
            CONTENT_RECOMMENDATION_KEY
        )
    }

    private fun getResumeShow(): ShieldFilterSettingItemBean {
        val openState =
            DataStoreProxy.instance().getValue(IS_SHIELD_FILTER_KEY, false) as Boolean
        return ShieldFilterSettingItemBean(
            icon = R.drawable.user_icon_shield_filter_resume_switch,
            title = "全局展示简历",
            bottomTipInfo = "为了向您提供更好的服务，您的简历会展示在招人列表和推荐列表",
            openState = if (openState) 1 else 0,
            spKey = IS_SHIELD_FILTER_KEY,
            switchSubTitle = "关闭后，招聘方在招人列表和推荐列表中将不再看到您的简历，建议保持打开状态",
            IS_SHIELD_FILTER_KEY,
            sortTitle = "简历相关"
        )
    }

    /**
     * Built purely by position, with openState 0 and empty key strings, so it reads nothing from
     * DataStore and saveNativeData never updates it.
     */
    private fun getBlacklistItem(): ShieldFilterSettingItemBean = ShieldFilterSettingItemBean(
        R.drawable.user_icon_shield_filter_blacklist_management,
        "黑名单管理",
        "可以在此管理您已经拉黑的用户",
        0,
        "",
        "",
        "",
        "黑名单管理",
        false,
        5
    )


    companion object {
        // Each value is used both as a DataStore key and as an item's spKey, which saveNativeData
        // uses to choose the server field.
        const val IS_SHIELD_FILTER_KEY = "is_show"
        const val IS_PERSON_COMMEND_KEY = "pub_recommend"
        const val CONTENT_RECOMMENDATION_KEY = "content_recommendation"
        const val INFORMATION_RECOMMENDATION_KEY = "information_recommendation"
    }

}
