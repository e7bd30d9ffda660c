package com.torlanex.messageimpl.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.bean.vo.ConversationWorkCardOrAsapVo
import com.torlanex.messageimpl.uitls.ConversationWorkTools
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewModel : EasyAndroidViewModelKt() {

    //-------------------------------LiveData初始化-----------------------------------/
    private val _mMessageShortcutLiveData = MutableLiveData<List<MessageShortcutBean>?>()
    private val _mCommonPhrasesLiveData = MutableLiveData<List<MessageShortcutBean>?>()
    private val _mShortcutMediatorLiveData =
        MediatorLiveData<List<MessageShortcutBean>?>()
    private val _mCommonPhrasesMediatorLiveData =
        MediatorLiveData<List<MessageShortcutBean>?>()

    /** 工作卡或ASAP展示 */
    private val _conversationWorkCardAlreadyDisplayedLive = MutableLiveData<Boolean?>()
    private val _recruitmentLive = MutableLiveData<IRecruitmentDetail?>()
    private val _resumeLive = MutableLiveData<IResumeDetail?>()

    /** 工作卡或ASAP展示，对外提供的结果 */
    private val _workCardAndAsapLive = MediatorLiveData<ConversationWorkCardOrAsapVo?>()

    private fun assembleShortcutAndCommonPhrases() {

        // Each mediator recomputes when any of its three sources changes, reading the current
        // value of the other two. Nothing is emitted until the list source has a value, because
        // the handlers return on a null list.
        _mShortcutMediatorLiveData.addSource(_mMessageShortcutLiveData) {
            handleAssembleShortCut(it, _recruitmentLive.value, _resumeLive.value)
        }
        _mShortcutMediatorLiveData.addSource(_recruitmentLive) {
            handleAssembleShortCut(
                _mMessageShortcutLiveData.value,
                it,
                _resumeLive.value
            )
        }
        _mShortcutMediatorLiveData.addSource(_resumeLive) {
            handleAssembleShortCut(
                _mMessageShortcutLiveData.value,
                _recruitmentLive.value,
                it
            )
        }

        _mCommonPhrasesMediatorLiveData.addSource(_mCommonPhrasesLiveData) {
            handleAssembleCommonPhrases(it, _recruitmentLive.value, _resumeLive.value)
        }
        _mCommonPhrasesMediatorLiveData.addSource(_recruitmentLive) {
            handleAssembleCommonPhrases(
                _mCommonPhrasesLiveData.value,
                it,
                _resumeLive.value
            )
        }
        _mCommonPhrasesMediatorLiveData.addSource(_resumeLive) {
            handleAssembleCommonPhrases(
                _mCommonPhrasesLiveData.value,
                _recruitmentLive.value,
                it
            )
        }
    }

    /** 按工作类型筛选快捷列表 */
    private fun handleAssembleShortCut(
        list: List<MessageShortcutBean>?,
        recruitment: IRecruitmentDetail?,
        resume: IResumeDetail?
    ) {
        list ?: return

        // A missing recruitment counts as enterpriseId 0 and a missing resume as worker type 1.
        // Work type 1 results only when both values are at these defaults.
        val enterpriseId = recruitment?.enterpriseId() ?: 0
        val readWorkerType = resume?.readWorkerType() ?: 1

        // null: no filtering, 1 or 2: keep matching entries and those without a work type
        val workType = when {
            (recruitment == null && resume == null) -> null
            (enterpriseId == 0 && readWorkerType == 1) -> 1
            else -> 2
        }

        if (workType != null) {

            // Only the first entry tagged "常用语" has its nested list filtered.
            val commonPhraseIndex = list.indexOfFirst { it.tagText == "常用语" }

            if (commonPhraseIndex != -1) {
                val commonPhrase = list[commonPhraseIndex]
                commonPhrase.list = commonPhrase.list?.filter {
                    it.workType == workType
                            || it.workType == null
                            || it.workType == 0
                }
            }

            // Entries with work type null or 0 are kept for either work type.
            _mShortcutMediatorLiveData.value = list.filter {
                it.workType == workType
                        || it.workType == null
                        || it.workType == 0
            }
        } else {
            _mShortcutMediatorLiveData.value = list
        }
    }

    /** 组装常用语 */
    private fun handleAssembleCommonPhrases(
        list: List<MessageShortcutBean>?,
        recruitment: IRecruitmentDetail?,
        resume: IResumeDetail?
    ) {
        list ?: return

        val enterpriseId = recruitment?.enterpriseId() ?: 0
        val readWorkerType = resume?.readWorkerType() ?: 1

        val workType = when {
            (recruitment == null && resume == null) -> null
            (enterpriseId == 0 && readWorkerType == 1) -> 1
            else -> 2
        }

        // Uses the same work type rule and filter as handleAssembleShortCut.
        _mCommonPhrasesMediatorLiveData.value = if (workType == null) {
            list
        } else {
            list.filter {
                it.workType == workType
                        || it.workType == null
                        || it.workType == 0
            }
        }
    }

    /** 处理聊天时工作卡或者asap展示 */
    private fun handleWorkCardAndAsap(
        conversationInfo: GroupInfoBean?,
        conversationWorkCardAlreadyDisplayed: Boolean?,
        message: MessageInfoBean?,
        asapCloseByManual: Boolean,
        recruitment: IRecruitmentDetail?,
        resume: IResumeDetail?
    ) {

        val roleType = conversationInfo?.roleType
        val scene = conversationInfo?.extendInfo?.scene

        // A null recruitment also counts as invalid here, since null is never equal to 1.
        val recruitmentIsInvalid = recruitment?.readRecruitState() != 1

        val shouldShowTip = roleType == 1 && (recruitmentIsInvalid ||
                ConversationWorkTools.shouldShowSeekJobAsapSnakeBar(message))

        val tipText: CharSequence? = if (shouldShowTip) {
            // A missing recruitment defaults to state 1, so it gets no text even when the tip is
            // shown: role 1 with no recruitment sets shouldShowTip but leaves tipText null.
            if ((recruitment?.readRecruitState() ?: 1) != 1) {
                // 岗位已招满
                "该岗位已招满，看看其他岗位"
            } else {
                null
            }
        } else {
            null
        }

        // The same scene maps to different scenarios per role: "bomb" gives 4 for role 1 but 3 for
        // role 2, and "jobs" gives 3 for role 1 but 4 for role 2. Unknown scenes and roles fall
        // back to 1.
        val scenario = when {
            roleType == 1 -> {
                when (scene) {
                    "autoInvite",
                    "bomb",
                    "workers",
                    "autoApply" -> 4
                    "jobs",
                    "apply" -> 3
                    else -> 1
                }
            }
            roleType == 2 -> {
                when (scene) {
                    "autoInvite",
                    "jobs",
                    "apply" -> 4
                    "bomb",
                    "workers" -> 3
                    else -> 1
                }
            }

            else -> 1
        }
        // Role 1 carries only the recruitment and role 2 only the resume. Any other role never
        // shows the ASAP tip.
        _workCardAndAsapLive.value = if (roleType == 1) {
            ConversationWorkCardOrAsapVo(
                showAsap = !asapCloseByManual && shouldShowTip,
                conversationWorkCardAlreadyDisplayed = conversationWorkCardAlreadyDisplayed,
                asapText = tipText,
                scenario = scenario,
                recruitment = recruitment,
                resume = null,
            )
        } else if (roleType == 2) {

            // ids of the recruitment's work type properties
            val filterPropery = recruitment?.readProperty()?.filter {
                // Only properties of type 0 supply ids for the reordering.
                it.readType() == 0
            }?.mapNotNull { it.readId() } ?: listOf()

            // work types matching the recruitment go first
            var fullTime = resume?.readExpectFullTime() ?: listOf()

            if (fullTime.isNotEmpty() && filterPropery.isNotEmpty()) {
                val tempSelect = fullTime.filter {
                    filterPropery.contains(it.readId())
                }
                // Stable partition, where matching entries move to the front and both groups keep
                // their order. For example, [A, B, C] with only C's id in filterPropery becomes
                // [C, A, B].
                fullTime = tempSelect.plus((fullTime - tempSelect.toSet()))
            }


            var partTime = resume?.readExpectPartTime() ?: listOf()
            if (partTime.isNotEmpty() && filterPropery.isNotEmpty()) {
                val tempSelect = partTime.filter {
                    filterPropery.contains(it.readId())
                }
                // Same reordering as for full-time work types.
                partTime = tempSelect.plus((partTime - tempSelect.toSet()))
            }



            // The resume handed out carries the reordered work type lists.
            ConversationWorkCardOrAsapVo(
                showAsap = !asapCloseByManual && shouldShowTip,
                conversationWorkCardAlreadyDisplayed = conversationWorkCardAlreadyDisplayed,
                asapText = tipText,
                scenario = scenario,
                recruitment = null,
                resume = resume?.copyWithWorkTypes(fullTime, partTime)
            )
        } else {
            ConversationWorkCardOrAsapVo(
                showAsap = false,
                conversationWorkCardAlreadyDisplayed = null,
                asapText = null,
                scenario = scenario,
                recruitment = null,
                resume = null,
            )
        }

    }

    /** 查询聊天会话的工作卡是否已展示 */
    private fun queryWorkCardAlreadyDisplayed(conversationId: Long?) {
        // The lookup runs on the IO scheduler, so the result is delivered with postValue rather
        // than a direct assignment.
        Observable.fromCallable {
            ConversationWorkTools.conversationWorkCardAlreadyDisplayed(conversationId)
        }.subscribeOn(Schedulers.io()).subscribe {
            _conversationWorkCardAlreadyDisplayedLive.postValue(it)
        }.add()
    }

    /**
     * 刷新常用语
     */
    fun refreshCommonPhrasesData(roleType: Int?) {
        // Without a role type no refresh is started.
        roleType ?: return

        // The refresh runs on the IO dispatcher and is cancelled with the ViewModel's scope.
        viewModelScope.launch(Dispatchers.IO) {
            refreshCommonPhrases(roleType)
        }
    }

}
