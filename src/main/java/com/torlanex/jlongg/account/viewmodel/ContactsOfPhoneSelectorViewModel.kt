/*
 * Builds the list shown by a phone-contact picker from four inputs: the address book, fixed
 * contacts, selected contacts and a search key. Each input is a LiveData feeding one
 * MediatorLiveData. Any change reruns mergeData in the background, which filters by the key and
 * marks each contact's selection and clickability by telephone. The result is posted together with
 * a scroll-to-top flag. Separately, addRecentPerson reports contacts without a uid to the server
 * and publishes the combined list with server-filled details.
 */
package com.torlanex.jlongg.account.viewmodel

import android.app.Application
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.hcs.uclient.utils.ReadAddressBook
import com.hcs.uclient.utils.Utils
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import com.jz.bookkeepingimpl.repo.BookRepo
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList

class ContactsOfPhoneSelectorViewModel (application: Application) : EasyAndroidViewModelKt(application) {
    private val mContactsSourceLive = MutableLiveData<List<TaxJgjAddrList?>?>()
    private val mContactsFixedLive = MutableLiveData<List<TaxJgjAddrList?>?>()
    /**
     * Starts as null, so the first flipSelect creates a fresh list instead of appending to an
     * existing one.
     */
    private val mContactsSelectedLive = MutableLiveData<LinkedList<TaxJgjAddrList?>?>(null)
    private val mSearchKeyLive = MutableLiveData<String?>()
    /**
     * The Boolean in the pair tells the observer whether to scroll back to the top; only a
     * search-key change sets it to true.
     */
    private val mContactsDisplayLive = MediatorLiveData<Pair<Boolean, List<TaxJgjAddrList?>?>>()
    internal val mSelectedWithFullInfoLive = MutableLiveData<List<TaxJgjAddrList?>?>()

    /**
     * Holds the latest address book load so a new load or onCleared can cancel the previous one.
     */
    private var mContactsLoadFromPhoneDisposable: Disposable? = null
    private var mMergeDataDisposable: Disposable? = null

    init {
        // Each source listener takes its own new value and reads the other three inputs' current
        // values, so a change to any one input recomputes the whole display.
        mContactsDisplayLive.addSource(mContactsSourceLive) {
            mergeData(it, mContactsFixedLive.value, mContactsSelectedLive.value, mSearchKeyLive.value, false)
        }
        mContactsDisplayLive.addSource(mContactsFixedLive) {
            mergeData(mContactsSourceLive.value, it, mContactsSelectedLive.value, mSearchKeyLive.value, false)
        }
        mContactsDisplayLive.addSource(mContactsSelectedLive) {
            mergeData(mContactsSourceLive.value, mContactsFixedLive.value, it, mSearchKeyLive.value, false)
        }
        mContactsDisplayLive.addSource(mSearchKeyLive) {
            mergeData(mContactsSourceLive.value, mContactsFixedLive.value, mContactsSelectedLive.value, it, true)
        }
    }

    /**
     * Matches by telephone alone, so two entries with the same number count as the same person and
     * two null telephones match each other; a null target never matches.
     */
    private fun containsContacts(contacts: Collection<TaxJgjAddrList?>, target: TaxJgjAddrList?): Boolean {
        return if (target == null) false else contacts.any { it?.telephone.equals(target.telephone) }
    }

    /**
     * Removes every entry sharing the target's telephone, not only the first, and returns true if
     * at least one was removed.
     */
    private fun removeContacts(contacts: MutableCollection<TaxJgjAddrList?>, target: TaxJgjAddrList?): Boolean {
        var result = false
        if (target == null) return result
        val iterator = contacts.iterator()
        while (iterator.hasNext()) {
            if (iterator.next()?.telephone.equals(target.telephone)) {
                iterator.remove()
                result = true
            }
        }
        return result
    }

    /**
     * 获取可以展示的联系人（双重过滤和搜索过滤之后的）
     */
    val contactsDisplayLive: LiveData<Pair<Boolean, List<TaxJgjAddrList?>?>>
        get() = mContactsDisplayLive

    val contactsSelectedLive: LiveData<LinkedList<TaxJgjAddrList?>?>
        get() = mContactsSelectedLive

    /**
     * 获取搜索的key
     */
    val searchKeyLive: LiveData<String?>
        get() = mSearchKeyLive

    /**
     * 获取选中的数据
     */
    val selectedWithFullInfo: LiveData<List<TaxJgjAddrList?>?>
        get() = mSelectedWithFullInfoLive

    /**
     * 从本地手机通讯录加载通讯录
     */
    fun loadContactsFromPhone() {
        // Cancelling the earlier load stops an older, slower read from posting over a newer one.
        mContactsLoadFromPhoneDisposable?.dispose()
        val disposable = Observable.fromCallable {
            val result = ReadAddressBook.getNewAddress(getApplication<Application>(), "", "")
            // Turning a null result into an empty list keeps fromCallable from failing and still
            // lets an empty address book be posted.
            result ?: emptyList()
        }
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe {
                // Sorting happens in place on the io thread, before nulls are dropped, so there is
                // no observeOn and postValue is required.
                Utils.setPinYinAndSortContacts(it)
                mContactsSourceLive.postValue(it.filterNotNull())
            }
        mContactsLoadFromPhoneDisposable = disposable
    }

    /**
     * 添加常用联系人
     * @param selectedContacts 需要添加的联系人
     */
    fun addRecentPerson(selectedContacts: ArrayList<TaxJgjAddrList>?) {
        // Contacts that already have a real uid skip the server call and are later placed first in
        // the result.
        val finalSelectedContacts = ArrayList<TaxJgjAddrList>() // 最终需要同步的数据
        val addContracts = JSONArray() // 需要添加的记录
        selectedContacts?.forEach {
            if (it.uid.isNullOrBlank() || "0" == it.uid) { // 只有当uid为空或为0时，才上报服务器
                val jo = JSONObject()
                jo.put("real_name", it.real_name)
                jo.put("telephone", it.telephone)
                addContracts.put(jo)
            } else finalSelectedContacts.add(it)
        }
        val params = ArrayMap<String, Any>()
        params["role"] = UclientApplication.getRolerInt()
        params["user_infos"] = addContracts
        BookRepo()
            .addCommonMember(params)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this, "添加失败,请稍后重试", false))
            .subscribe {
                // On failure nothing is posted; the exception transformer shows the failure tip
                // instead. On success the result is the kept contacts followed by the
                // server-returned records, converted with uid as a string.
                if (it != null && it.success()) {
                    val result = ArrayList<TaxJgjAddrList>()
                    result.addAll(finalSelectedContacts)
                    it.data?.list?.forEach {
                        val uid = it.uid
                        result.add(TaxJgjAddrList().apply {
                            head_pic = it.headPic
                            this.uid = uid.toString()
                            real_name = it.realName
                            telephone = it.telephone
                            content = it.content
                        })
                    }
                    mSelectedWithFullInfoLive.postValue(result)
                }
            }
            .add()
    }

    /**
     * 加载固定的联系人
     * @param fixedContacts 固定的联系人（已选中并且不可取消）
     */
    fun setFixedContacts(fixedContacts: Collection<TaxJgjAddrList?>?) {
        // Nulls are dropped here; a null collection stays null, which mergeData treats as no fixed
        // contacts, so every contact stays clickable.
        mContactsFixedLive.postValue(fixedContacts?.filterNotNull())
    }

    /**
     * 重置已经选中的联系人
     * @param selectedContacts 选中的联系人
     */
    fun resetSelectedContacts(selectedContacts: Collection<TaxJgjAddrList?>?) {
        // Uses a synchronous setValue, so the caller must be on the main thread; the input is
        // copied into a new LinkedList that flipSelect can change.
        mContactsSelectedLive.value = if (selectedContacts == null) null else LinkedList(selectedContacts.filterNotNull())
    }

    /**
     * 重置通讯录
     */
    fun resetEmptySource() {
        // Posts an empty list rather than null, so the display shows an empty result instead of
        // Pair(false, null).
        mContactsSourceLive.postValue(emptyList())
    }

    /**
     * 翻转选择状态
     * @param contact 需要选中/取消的联系人
     */
    fun flipSelect(contact: TaxJgjAddrList?) {
        if (contact == null) return
        // Toggles by telephone. For example, with [A(111)] selected, flipping A gives [] and
        // flipping B(222) gives [A, B]. The same list is reassigned so observers still fire.
        val contacts = mContactsSelectedLive.value ?: LinkedList<TaxJgjAddrList?>()
        if (containsContacts(contacts, contact)) removeContacts(contacts, contact) else contacts.add(contact)
        mContactsSelectedLive.value = contacts
    }

    /**
     * @param txt 搜索关键字
     */
    fun search(txt: String?) {
        // Reaches mergeData with scrollToBegin set to true.
        mSearchKeyLive.postValue(txt)
    }

    private fun mergeData(
        source: List<TaxJgjAddrList?>?, fixed: List<TaxJgjAddrList?>?,
        selected: List<TaxJgjAddrList?>?, searchKey: String?, scrollToBegin: Boolean
    ) {
        // With no address book loaded, the empty state is posted directly without background work.
        if (source == null) {
            mContactsDisplayLive.postValue(Pair(false, null))
        } else {
            // 如果通讯录发生改变，那么搜索词收否改变，已经选中的人是否改变都要重新计算
            // 如果通讯录不发生改变，但是搜索词发生了改变，那么就需要重新搜索
            // 如果通讯录不发生改变，搜索词也不发生改变，但是固定联系人或者选中联系人发生了变化，那么就需要重新标记

            // 标记哪些是可以操作的，哪些是已经选中的
            mMergeDataDisposable?.dispose()
            // The key is a case-sensitive substring test on name or telephone; for example, "13"
            // matches telephone "13800001111". A blank key keeps the full list.
            val disposable = Observable.fromCallable {
                // 过滤（通过搜索词过滤）
                val contactsDisplay: List<TaxJgjAddrList?> =
                    if (searchKey.isNullOrBlank()) source
                    else source.filter {
                        (it?.real_name?.contains(searchKey) == true) || (it?.telephone?.contains(searchKey) == true)
                    }
                // 标记
                contactsDisplay.forEach {
                    // Flags are written onto the source objects themselves, so they persist on
                    // shared items. is_select defaults to false when no selection exists, and
                    // is_clickable defaults to true when there are no fixed contacts.
                    it?.is_select = selected?.let { selected ->
                        containsContacts(selected, it)
                    } ?: false
                    it?.is_clickable = fixed?.let { fixed ->
                        !containsContacts(fixed, it)
                    } ?: true
                }
                // 当前缺少一步操作：当选中的人已经超出可以选择的范围时，需要将选中的人重新设置
                contactsDisplay
            }
                .subscribeOn(Schedulers.single())
                .subscribe({
                    mContactsDisplayLive.postValue(Pair(scrollToBegin, it))
                })
            mMergeDataDisposable = disposable
        }
    }

    /**
     * Cancels any pending merge and address book load so neither posts after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        mMergeDataDisposable?.dispose()
        mContactsLoadFromPhoneDisposable?.dispose()
    }

}
