/*
 * Backs the greeting and shortcut-phrase management screen and publishes every result through
 * LiveData. Custom shortcut phrases are read from the local database. The greeting configuration
 * is fetched from the server and cached in mGreetingCategoryBean, and per-category lists are
 * filtered from that cache. Changes to the default greeting or to the custom text edit the cache
 * in place rather than refetching. getMessageGreetingList must succeed first, or getGreetings
 * publishes an empty list. Each Rx subscription is handed to add.
 */
package com.torlanex.messageimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.messageimpl.bean.MessageGreetingBean
import com.torlanex.messageimpl.bean.MessageGreetingCategoryBean
import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.iservice.IUserInfoRepositoryService
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageTermsManagerViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    // 招呼语分类的数据，由于需要基于这份数据来更改是否为默认语状态，设计为成员变量
    private var mGreetingCategoryBean: MessageGreetingCategoryBean? = null

    private val mHttpMessageRepository: HttpMessageRepository =
        HttpMessageRepository()

    /**
     * 自定义招呼语数据
     */
    private val _mCommonPhrasesLiveData = MutableLiveData<List<MessageShortcutBean>>()
    val mCommonPhrasesLiveData: LiveData<List<MessageShortcutBean>> = _mCommonPhrasesLiveData

    /**
     * 招呼语分类列表
     * Pair.first: 分类名列表
     * Pair.second: 默认生效的分类名
     */
    private val _mGreetingCategoriesLiveData = MutableLiveData<Pair<List<String>, String?>>()
    /**
     * When emitted by getMessageGreetingList the second value is never null, because a missing
     * default falls back to the custom category.
     */
    val mGreetingCategoriesLiveData: LiveData<Pair<List<String>, String?>> =
        _mGreetingCategoriesLiveData

    /**
     * 招呼语列表
     */
    private val _mGreetingsLiveData = MutableLiveData<List<MessageGreetingBean>>()
    val mGreetingsLiveData: LiveData<List<MessageGreetingBean>> = _mGreetingsLiveData

    /**
     * updateMessageGreetingSwitch stores the negation of the requested state here, the same value
     * it reports as is_weaken.
     */
    private val _mGreetingSwitchLiveData = MutableLiveData<Boolean>()
    val mGreetingSwitchLiveData: LiveData<Boolean> = _mGreetingSwitchLiveData

    /**
     * 更新【默认生效】信息是否成功
     * Pair.first  greetingId
     * Pair.second: category
     */
    private val _mUpdateDefaultGreetingLiveData = MutableLiveData<Pair<Long,String>?>()
    /**
     * A null value means the server rejected the change or the request failed.
     */
    val mUpdateDefaultGreetingLiveData: LiveData<Pair<Long,String>?> =
        _mUpdateDefaultGreetingLiveData

    /**
     * 自定义招呼语删除成功
     */
    private val _mDeleteCommonPhraseSucceedLiveData = MutableLiveData<Int>()
    /**
     * Carries the id of the deleted phrase so the UI can remove that row.
     */
    val mDeleteCommonPhraseSucceedLiveData: LiveData<Int> =
        _mDeleteCommonPhraseSucceedLiveData

    /**
     * 获取本地数据库保存的招呼语
     */
    fun getCustomCommonPhrases() {
        // The role is read on the calling thread, and the database query returns only the phrases
        // stored for that role.
        val role: Int = UserManager.getUserRole()
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is required because this runs on the IO dispatcher, and setValue would
            // throw off the main thread.
            _mCommonPhrasesLiveData.postValue(
                DBMessageShortcutRepository.getInstance().queryAll(role)
            )
        }
    }

    /**
     * 获取最新的招呼语数据，基于指定分类
     */
    fun getGreetings(categoryName: String) {
        // This uses setValue, so it must run on the main thread. With no cached config or no
        // matching category it publishes an empty list.
        _mGreetingsLiveData.value = mGreetingCategoryBean?.words?.filter {
            it.category == categoryName
        } ?: emptyList()
    }

    /**
     * 更新自定义招呼语内容
     * 为空：不做处理
     * 非空 ： 更新整份【招呼语配置】中【自定义】的内容
     */
    fun updateCustomGreetingContent(content : String?) {
        // Null or empty content leaves both the cache and the LiveData untouched.
        if (content.isNullOrEmpty()) return

        // The cached bean is mutated in place, so later getGreetings calls and default-flag
        // updates see the new text.
        mGreetingCategoryBean?.words?.firstOrNull {
            it.category == "自定义"
        }?.apply {
            this.word = content
        } ?: run {
            // 可能发生极端情况，本地未记录有自定义招呼语，只能重新拉取服务端
            getMessageGreetingList("自定义")
            // This skips the local getGreetings call because the refetch calls getGreetings("自定义")
            // itself when it succeeds.
            return
        }
        // This is reached only when the cached custom entry was updated.
        getGreetings("自定义")
    }

    /**
     * 获取招呼语开关数据
     */
    fun getMessageGreetingSwitch() {
        // If the service is not available, `?: return` exits without subscribing.
        val repo = ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        add(
            repo?.getMessageGreetingSwitch(false)?.subscribe {
                // A null emission is treated as switched off.
                _mGreetingSwitchLiveData.value = it ?: false
            } ?: return
        )
    }

    /**
     * 更新招呼语开关状态
     */
    fun updateMessageGreetingSwitch(isOpened: Boolean) {
        val repo = ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        add(
            repo?.updateMessageGreetingSwitch(isOpened)?.compose(
                 LoadingCountProcessTransformer(this)
            )
                ?.subscribe {
                    // A false result leaves the switch LiveData unchanged. Only a successful
                    // update records the new state and logs the click event.
                    if (it) {
                        _mGreetingSwitchLiveData.value = !isOpened
                        val property = getPublicInfoMap("沟通时自动发送招呼语", "/greetings/management", "main")
                            .append("is_weaken", !isOpened)
                        AppMarKEventUtil.initialize().clickButton(property)
                    }
                } ?: return
        )
    }

    /**
     *
     * MessageGreetingCategoryBean -->
     * 一.mGreetingCategoriesLiveData：categories -- List<String>，
     *     defaultSelectedCategory，用于默认是否为生效的分类名，给予默认打开的tab和招呼语的对应默认生效标
     * 二.指定了categoryName时，mGreetingsLiveData：words--->  List<MessageGreetingBean>
     */
    fun getMessageGreetingList(categoryName: String? = null) {
        // observeOn comes before the transformers, so the success handler's setValue calls run on
        // the main thread.
        add(
            mHttpMessageRepository.configMessageTerms(
                4, null, null, 1, 1
            ).observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({
                    // 记录信息，可能去用
                    mGreetingCategoryBean = it.data?.greetingConfig
                    // 如果有指定需要查询的分类，直接查询指定分类的
                    if (!categoryName.isNullOrEmpty()) {
                        // With a category given, only the greetings LiveData is refreshed, and the
                        // category list is not re-emitted.
                        getGreetings(categoryName)
                        return@subscribe
                    }

                    // 防护，理论上默认是必然有一款被选中的
                    var defaultSelectedCategory: String? =
                        it.data?.greetingConfig?.words?.firstOrNull { item ->
                            MessageGreetingBean.isSelected(item.defaultFlag)
                        }?.category
                    // For example, if every word has defaultFlag 0, the category becomes the
                    // custom one, and the first custom word gets flag 1. If no custom word exists,
                    // nothing is flagged, but the custom category is still reported.
                    if (defaultSelectedCategory.isNullOrEmpty()
                    ) {
                        defaultSelectedCategory = "自定义"
                        // 此时需要记录默认生效这句话属于自定义的
                        it.data?.greetingConfig?.words?.firstOrNull {
                            it.category == defaultSelectedCategory
                        }?.apply {
                            // The response's greetingConfig is the object just cached, so this
                            // flag is visible to later getGreetings calls.
                            defaultFlag = 1
                        }
                    }


                    // `to` builds the Pair of category names and the default category.
                    _mGreetingCategoriesLiveData.value =
                        (it.data?.greetingConfig?.categories ?: emptyList<String>())
                            .to(defaultSelectedCategory)

                }, SystemErrorConsumer.justNetError(this))
        )
    }

    /**
     * 更新默认招呼语信息
     */
    fun updateDefaultMessageGreeting(greetingId: Long, category: String) {
        val repo = ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        add(
            repo?.updateDefaultMessageGreeting(greetingId, category)?.compose(
                 LoadingCountProcessTransformer(this)
             )?.subscribe({
                 // 更新本地默认生效标识信息
                val data = if (it) { // 本地强化数据
                    // The flags are reset across all categories, so exactly the matching id
                    // becomes default. For example, ids 5, 7 and 9 with greetingId 7 give flags 0,
                    // 1 and 0.
                    mGreetingCategoryBean?.words?.forEach {
                        it.defaultFlag = if (it.id == greetingId) 1 else 0
                    }
                    greetingId to category
                } else {
                    null // ui层处理结果
                }
                _mUpdateDefaultGreetingLiveData.value = data

            }, {
                // 请求失败
                 _mUpdateDefaultGreetingLiveData.value = null

            }) ?: return
        )
    }

    /**
     * 删除自定义招呼语
     */
    fun deleteCommonPhrase(commonPhraseId: Int) {
        add(
            mHttpMessageRepository.configMessageTerms(
                2, commonPhraseId.toLong(), null, 2, null
            ).doOnNext {
                // doOnNext runs before observeOn, so the row is removed from the database before
                // the UI is notified, and only when the server reports success.
                if (it.success()) {
                    DBMessageShortcutRepository.getInstance()
                        .delete(commonPhraseId)
                }
            }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({
                    // A response without success emits nothing here. Any business error tip comes
                    // from the transformer.
                    if (it.success()) {
                        _mDeleteCommonPhraseSucceedLiveData.value = commonPhraseId
                    }

                }, SystemErrorConsumer.justNetError(this))
        )
    }
}
