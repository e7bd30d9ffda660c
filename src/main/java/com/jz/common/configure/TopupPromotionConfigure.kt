/*
 * Keeps the top-up promotion settings in one shared instance. Stored values are read from a
 * key-value store on an IO thread and posted to two LiveData holders. The remote promotion list is
 * then fetched and scanned for the ingress entry, the popup text and a lottery activity, and the
 * results are posted and written back to the store. An unsuccessful reply clears both values and
 * turns the lottery switch off, while a transport error changes nothing. The lottery switch lives
 * only in the store and is read back synchronously.
 */
package com.jz.common.configure

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.network.ApiManager
import com.jz.common.keel.model.dto.promotion.IngressOfMineDto
import com.jz.common.keel.model.dto.promotion.PromotionDto
import com.jz.common.keel.net.ApiOfCommon
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TopupPromotionConfigure {

    /**
     * Writes come from worker threads through postValue, so observers receive updates on the main
     * thread.
     */
    private val sIngressOfMineLive: MutableLiveData<IngressOfMineDto> = MutableLiveData()

    val ingressOfMineLive: LiveData<IngressOfMineDto>
        get() = sIngressOfMineLive

    private val sInsufficientBalancePopupExtraTextLive: MutableLiveData<String> = MutableLiveData()

    val insufficientBalancePopupExtraTextLive: LiveData<String>
        get() = sInsufficientBalancePopupExtraTextLive

    /**
     * Handle of the pending local read, kept so that starting a new read cancels an older one
     * before it can post.
     */
    private var sLoadConfigFromLocalDisposable: Disposable? = null

    fun loadConfigureFromLocal() {
        sLoadConfigFromLocalDisposable?.dispose()
        val observable = Observable.fromCallable {
            var ingressOfMine: IngressOfMineDto?
            val stringValue = DataStoreProxy.instance().getValue(KEY_OF_INGRESS_OF_MINE, "", NAME_OF_STORE)
            ingressOfMine = null
            try {
                // An empty stored string is passed as null, which Gson turns into a null result,
                // and malformed JSON is swallowed and also yields null.
                ingressOfMine = Gson().fromJson<IngressOfMineDto?>(
                    if (TextUtils.isEmpty(stringValue)) null else stringValue,
                    IngressOfMineDto::class.java
                )
            } catch (_: Exception) {
            }
            // Empty text is reported as null, so observers see the same value whether nothing was
            // saved or an empty string was.
            val balancePopupExtraText =
                DataStoreProxy.instance().getValue(KEY_OF_INSUFFICIENT_BALANCE_POPUP_EXTRA_TEXT, "", NAME_OF_STORE)
                    .let {
                        if (TextUtils.isEmpty(it)) null else it
                    }
            return@fromCallable Pair(ingressOfMine, balancePopupExtraText)
        }.subscribeOn(Schedulers.io())
        // Both values are posted together, nulls included, and replace whatever the holders
        // currently contain.
        sLoadConfigFromLocalDisposable = observable.subscribe {
            sIngressOfMineLive.postValue(it.first)
            sInsufficientBalancePopupExtraTextLive.postValue(it.second)
        }
    }

    private var sLoadConfigFromRemoteDisposable: Disposable? = null

    fun loadConfigureFromRemote() {
        // Cancels any earlier request so that only the latest response is applied.
        sLoadConfigFromRemoteDisposable?.dispose()
        val observable = ApiManager.getAnnotationApiService(ApiOfCommon::class.java).getTopupPromotion()
            .subscribeOn(Schedulers.io())
        sLoadConfigFromRemoteDisposable = observable.subscribe({ respRoot ->
            if (respRoot.success()) {
                parseAndFlushConfigure(respRoot.data?.list)
            } else {
                // An unsuccessful reply clears both holders and their stored copies, and disables
                // the lottery.
                flushConfigure(null, null)
                saveLotterySwitch(false)
            }
        }, {
            // A request error keeps the values already loaded.
        })
    }

    /**
     * Both loads run asynchronously on IO threads, so this call returns at once.
     */
    fun active() {
        loadConfigureFromLocal()
        loadConfigureFromRemote()
    }

    /**
     * Posting and saving happen in the same call, so the next local load restores exactly what
     * observers last received.
     */
    private fun flushConfigure(ingressOfMineDto: IngressOfMineDto?, insufficientBalancePopupExtraText: String?) {
        sIngressOfMineLive.postValue(ingressOfMineDto)
        sInsufficientBalancePopupExtraTextLive.postValue(insufficientBalancePopupExtraText)
        saveConfigureToLocal(ingressOfMineDto, insufficientBalancePopupExtraText)
    }

    private fun saveConfigureToLocal(ingressOfMineDto: IngressOfMineDto?, insufficientBalancePopupExtraText: String?) {
        // A null DTO is serialized as the text null, which the local load parses back to null.
        DataStoreProxy.instance().putValue(KEY_OF_INGRESS_OF_MINE, Gson().toJson(ingressOfMineDto), NAME_OF_STORE)
        DataStoreProxy.instance().putValue(
            KEY_OF_INSUFFICIENT_BALANCE_POPUP_EXTRA_TEXT,
            insufficientBalancePopupExtraText,
            NAME_OF_STORE
        )
    }

    /**
     * Walks the list in order, so a later entry with an ingress or popup text overrides an earlier
     * one, and null entries are skipped. The scan stops at the first entry whose activity id is 8,
     * after reading that entry's own settings. Example: entries A (text "x"), B (id 8) and C (text
     * "y") give text "x" and lottery true, because C is never read.
     */
    private fun parseAndFlushConfigure(configures: List<PromotionDto>?) {
        var ingressOfMineDto: IngressOfMineDto? = null
        var insufficientBalancePopupExtraTextConfig: String? = null
        var isLotteryActivity = false
        if (configures != null) {
            for (promotionDto in configures) {
                promotionDto?.ingressCfg?.let { ingressCfg ->
                    ingressCfg.ingressOfMine?.let { dto ->
                        ingressOfMineDto = dto
                    }
                    ingressCfg.beansInsufficientPopupText?.let {
                        insufficientBalancePopupExtraTextConfig = it
                    }
                }
                /*
                活动id为8：豆粒幸运转盘 ———— 抽奖活动
                 */
                if (promotionDto?.activityId == 8) {
                    isLotteryActivity = true
                    break
                }
            }
        }
        flushConfigure(ingressOfMineDto, insufficientBalancePopupExtraTextConfig)
        saveLotterySwitch(isLotteryActivity)
    }

    private fun saveLotterySwitch(newState: Boolean) {
        DataStoreProxy.instance().putValue(KEY_OF_LOTTERY_ACTIVITY_SWITCH, newState, NAME_OF_STORE)
    }

    /**
     * Reads the store on the calling thread each time, and JvmName keeps this getter from clashing
     * with getLotterySwitch for Java callers.
     */
    val lotterySwitch: Boolean
        @JvmName("lotterySwitchValue") get() = getLotterySwitch()

    fun getLotterySwitch(): Boolean {
        // Returns false when no value has been saved yet.
        return DataStoreProxy.instance().getValue(KEY_OF_LOTTERY_ACTIVITY_SWITCH, false, NAME_OF_STORE)
    }

    companion object {

        private const val NAME_OF_STORE = "TopupPromotionConfigure"

        private const val KEY_OF_INGRESS_OF_MINE = "key_of_ingress_of_mine"
        private const val KEY_OF_INSUFFICIENT_BALANCE_POPUP_EXTRA_TEXT = "key_of_insufficient_balance_popup_extra_text"
        private const val KEY_OF_LOTTERY_ACTIVITY_SWITCH = "key_of_lottery_activity_switch"

        /**
         * Volatile so that the double-checked lock in getInstance sees a fully published instance.
         */
        @Volatile
        private var sInstance: TopupPromotionConfigure? = null

        val instance: TopupPromotionConfigure
            @JvmName("instanceValue") get() = getInstance()

        @JvmStatic
        fun getInstance(): TopupPromotionConfigure = sInstance ?: synchronized(TopupPromotionConfigure::class.java) {
            sInstance ?: TopupPromotionConfigure().also {
                sInstance = it
            }
        }
    }
}
