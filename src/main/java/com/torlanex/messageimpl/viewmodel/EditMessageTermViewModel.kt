package com.torlanex.messageimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.messageimpl.repo.DBMessageShortcutRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Saves what the edit page wrote: a common phrase (added, or the one of commonPhraseId changed; kept
 * on this phone once the backend took it) or the user's own greeting. Actions of service/chat/terms:
 * 1 add, 2 delete, 3 change, 4 query; kinds: 1 greeting, 2 common phrase. The answer comes off the main
 * thread, where the phrase is kept.
 */
class EditMessageTermViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val mHttpMessageRepository = HttpMessageRepository()

    private val _mUpdateCommonPhraseSucceedLiveData = MutableLiveData<Boolean>()
    val mUpdateCommonPhraseSucceedLiveData: LiveData<Boolean> = _mUpdateCommonPhraseSucceedLiveData

    private val _mUpdateMessageGreetingSucceedLiveData = MutableLiveData<Boolean>()
    val mUpdateMessageGreetingSucceedLiveData: LiveData<Boolean> = _mUpdateMessageGreetingSucceedLiveData

    fun updateCommonPhrase(isAdd: Boolean, content: String, commonPhraseId: Int?) {
        add(
            mHttpMessageRepository.configMessageTerms(if (isAdd) 1 else 3, commonPhraseId?.toLong(), content, 2, null)
                .doOnNext {
                    if (it.success()) {
                        DBMessageShortcutRepository.getInstance().save(it.data?.commonPhraseId?.toInt() ?: commonPhraseId, content)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({ if (it.success()) _mUpdateCommonPhraseSucceedLiveData.value = true }, SystemErrorConsumer.justNetError(this))
        )
    }

    fun updateMessageGreeting(isAdd: Boolean, content: String) {
        add(
            mHttpMessageRepository.configMessageTerms(if (isAdd) 1 else 3, null, content, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessErrTipsProcessTransformer(this))
                .subscribe({ if (it.success()) _mUpdateMessageGreetingSucceedLiveData.value = true }, SystemErrorConsumer.justNetError(this))
        )
    }
}
