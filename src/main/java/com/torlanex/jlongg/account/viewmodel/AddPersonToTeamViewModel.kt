/*
 * Keeps the state of a page that adds people to a team: the backend's common workmates, the people
 * picked, and the people fixed as already in the team. Each change to the picks, the fixed people,
 * the search key or the loaded list ends in markRecentPerson. That method filters the loaded list
 * by the key, sets is_select and is_clickable on each shown person, and hands the result to
 * AddPersonToTeamRecentCallback. Network calls go through BookRepo, show tips for business and
 * system errors, deliver on the main thread and are added to the model's subscriptions. The
 * one-shot results (the invitation and the hand-added person) are cleared by their consume
 * methods.
 */
package com.torlanex.jlongg.account.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hcs.uclient.utils.Utils
import com.torlanex.jlongg.account.model.dto.AddPersonWechatQrcodePayload
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList
import com.jz.bookkeepingimpl.bean.CommonMemberBean
import com.jz.bookkeepingimpl.repo.BookRepo
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONArray
import org.json.JSONObject

/**
 * Adding people to a team (班组): the user's common workmates (常选工友) from the backend, filtered by
 * the search key and marked picked / fixed (already in the team, not pickable), the people picked,
 * a person added by hand (made a common workmate first), the project's WeChat invitation, and
 * the picked people added to the team.
 */
class AddPersonToTeamViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    /**
     * addPersonToTeam sends this as group_id, with mProId as pro_id and mClassType as class_type;
     * a null value goes into that parameter map as null.
     */
    var mGroupId: String? = null
    var mProId: String? = null
    var mClassType: String? = null
    var mCaller: String? = null
    var mProjectName: String? = null

    private val mBookRepo = BookRepo()
    /**
     * Gets a fresh copy on each change through setSelected; readers go through selectedNow, so an
     * entry with the add-button uid is never counted as picked.
     */
    private val mSelectedPerson = MutableLiveData<List<TaxJgjAddrList>?>(ArrayList())
    private val mFixedPerson = MutableLiveData<List<TaxJgjAddrList>?>()
    /**
     * The whole loaded list, unfiltered; markRecentPerson filters it again on each change, so a
     * search key hides people without losing them.
     */
    private val mRecentPersonSource = MutableLiveData<List<TaxJgjAddrList>?>()
    internal val mRecentPerson = MutableLiveData<List<TaxJgjAddrList>>()
    private val mRecentPersonKey = MutableLiveData<String?>()
    private val mAddPersonWechatQrcode = MutableLiveData<AddPersonWechatQrcodePayload?>()
    internal val mAddPersonToTeamLive = MutableLiveData<List<TaxJgjAddrList>?>()
    private val mAddPersonToRecent = MutableLiveData<TaxJgjAddrList?>()

    val selectedPerson: LiveData<List<TaxJgjAddrList>?> get() = mSelectedPerson
    val fixedPerson: LiveData<List<TaxJgjAddrList>?> get() = mFixedPerson
    val recentPersonSourceLive: LiveData<List<TaxJgjAddrList>?> get() = mRecentPersonSource
    val recentPerson: LiveData<List<TaxJgjAddrList>> get() = mRecentPerson
    val recentPersonKey: LiveData<String?> get() = mRecentPersonKey
    val addPersonWechatQrcodeLive: LiveData<AddPersonWechatQrcodePayload?> get() = mAddPersonWechatQrcode
    val addPersonToTeamLive: LiveData<List<TaxJgjAddrList>?> get() = mAddPersonToTeamLive
    val addPersonToRecentLive: LiveData<TaxJgjAddrList?> get() = mAddPersonToRecent

    /**
     * Two people match when either has a phone and the phones are equal; when neither has one,
     * they match on a non-empty uid plus an equal real_name. E.g. phone "1" against a null phone
     * gives false even with equal uids, while two phone-less entries with uid "7" and the same
     * name match.
     */
    private fun same(a: TaxJgjAddrList, b: TaxJgjAddrList): Boolean =
        a === b || if (!a.telephone.isNullOrEmpty() || !b.telephone.isNullOrEmpty()) a.telephone == b.telephone
        else !a.uid.isNullOrEmpty() && a.uid == b.uid && a.real_name == b.real_name

    /** The people picked (the page's add button, uid "-999", left out). */
    private fun selectedNow(): List<TaxJgjAddrList> = mSelectedPerson.value.orEmpty().filter { it.uid != ADD_BUTTON_UID }

    /**
     * Copies the list so later changes to the caller's list don't alter the held value, then
     * re-marks the shown workmates.
     */
    private fun setSelected(list: List<TaxJgjAddrList>) {
        mSelectedPerson.value = ArrayList(list)
        markRecentPerson()
    }

    /** The common workmates shown: those the key finds, marked picked and pickable. */
    private fun markRecentPerson() {
        val key = mRecentPersonKey.value
        val selected = selectedNow()
        val fixed = mFixedPerson.value.orEmpty()
        // A null or blank key shows everyone; otherwise the key must be a case-sensitive substring
        // of the name or the phone, e.g. key "138" finds phone "13812345678".
        val shown = mRecentPersonSource.value.orEmpty().filter {
            key.isNullOrBlank() || it.real_name?.contains(key) == true || it.telephone?.contains(key) == true
        }
        // The marks are set on the loaded objects themselves and only on the shown ones, so people
        // the key hides keep the marks from when they were last shown.
        shown.forEach { person ->
            person.is_select = selected.any { same(it, person) }
            person.is_clickable = fixed.none { same(it, person) }
        }
        AddPersonToTeamRecentCallback(this).invoke(shown)
    }

    /**
     * People already in the team stay shown but become unpickable; passing null clears them.
     */
    fun setFixedRecentPerson(fixed: List<TaxJgjAddrList>?) {
        mFixedPerson.value = fixed
        markRecentPerson()
    }

    fun loadRecentPerson() {
        // no loading dialog: the list loads as the page opens (its empty view tells an empty one)
        mBookRepo.getCommonMembers(UclientApplication.getRolerInt())
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { root ->
                if (root.success()) {
                    // A failed answer changes nothing here and keeps the last loaded list; a
                    // success with no list gives an empty one.
                    val list = root.data?.list.orEmpty().map { it.toPerson() }
                    Utils.setPinYinAndSortContacts(list)
                    mRecentPersonSource.value = list
                    markRecentPerson()
                }
            }.add()
    }

    fun searchRecentPerson(key: String?) {
        mRecentPersonKey.value = key
        markRecentPerson()
    }

    fun flipSelectedPerson(person: TaxJgjAddrList) {
        val selected = selectedNow()
        // Toggles by same(), not by identity: with [A] picked, flipping a copy of A that has A's
        // phone gives [], and flipping B gives [A, B].
        setSelected(if (selected.any { same(it, person) }) selected.filterNot { same(it, person) } else selected + person)
    }

    fun removeSelectedPerson(person: TaxJgjAddrList) {
        setSelected(selectedNow().filterNot { same(it, person) })
    }

    /** Picks the common workmate [person] stands for (by phone), unless picked already. */
    fun selectPersonByTelephone(person: TaxJgjAddrList?) {
        person ?: return
        val selected = selectedNow()
        // A person already picked (by same()) leaves the picks unchanged, with no re-marking.
        if (selected.none { same(it, person) }) setSelected(selected + person)
    }

    fun appendSelected(people: List<TaxJgjAddrList>) {
        val selected = ArrayList(selectedNow())
        // Each person is checked against the growing list, so a duplicate inside people is added
        // only once; old picks come first, then the new ones in order.
        people.forEach { person -> if (selected.none { same(it, person) }) selected.add(person) }
        setSelected(selected)
    }

    /** Makes a person typed in by hand a common workmate; the backend's person (with its uid) comes back in addPersonToRecentLive. */
    fun addPersonToRecent(person: TaxJgjAddrList) {
        // Sends a single user_infos entry; a null phone goes as an empty string, and a null name
        // drops the real_name key from the object.
        val infos = JSONArray().put(JSONObject().put("real_name", person.real_name).put("telephone", person.telephone.orEmpty()))
        // Only the first returned member is published, and only on success; a failure leaves
        // addPersonToRecentLive as it was.
        mBookRepo.addCommonMember(mapOf("role" to UclientApplication.getRolerInt(), "user_infos" to infos))
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { root ->
                root.data?.list?.firstOrNull()?.takeIf { root.success() }?.let { mAddPersonToRecent.value = it.toPerson() }
            }.add()
    }

    /**
     * LiveData hands its last value to each new observer, so clearing it keeps a handled result
     * from being delivered again.
     */
    fun consumeAddPersonToRecent() {
        mAddPersonToRecent.value = null
    }

    fun loadAddPersonWechatQrcode(proId: String?) {
        // The invitation is published only on success with a non-empty url.
        mBookRepo.getInviteQrcode(proId, UclientApplication.getRolerInt())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { root ->
                if (root.success() && !root.data?.url.isNullOrEmpty()) mAddPersonWechatQrcode.value = AddPersonWechatQrcodePayload(root.data?.url)
            }.add()
    }

    fun consumeAddPersonWeChatQrcode() {
        mAddPersonWechatQrcode.value = null
    }

    /** Adds [people] to the team of the project; the people the backend added come back in addPersonToTeamLive. */
    fun addPersonToTeam(people: List<TaxJgjAddrList>) {
        // Drops the add-button entry. Each member goes as uid, real_name and telephone, with a
        // null uid or phone sent as an empty string, and the array travels as one JSON string
        // under members.
        val persons = people.filter { it.uid != ADD_BUTTON_UID }
        val members = JSONArray()
        persons.forEach { members.put(JSONObject().put("uid", it.uid.orEmpty()).put("real_name", it.real_name).put("telephone", it.telephone.orEmpty())) }
        val params = mapOf("group_id" to mGroupId, "pro_id" to mProId, "class_type" to mClassType,
            "role" to UclientApplication.getRolerInt(), "members" to members.toString())
        // On success with data, both the filtered list that was sent and the answer go to
        // AddPersonToTeamCallback; otherwise nothing is published.
        mBookRepo.addGroupMembers(params)
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { root ->
                if (root.success() && root.data != null) AddPersonToTeamCallback(persons, this).invoke(root.data)
            }.add()
    }

    private fun CommonMemberBean.Member.toPerson() = TaxJgjAddrList().also {
        it.uid = uid.toString()
        it.head_pic = headPic
        it.real_name = realName
        it.telephone = telephone
        it.content = content
    }

    companion object {
        /**
         * The uid of the page's add-button entry in lists of people; selectedNow and
         * addPersonToTeam leave it out.
         */
        private const val ADD_BUTTON_UID = "-999"
    }
}
