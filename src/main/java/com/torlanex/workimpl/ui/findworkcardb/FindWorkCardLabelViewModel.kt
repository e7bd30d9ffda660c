/*
 * Loads proficiency options and salary units from WorkRepository and submits the worker's details.
 * Each result is published through a read-only LiveData backed by a private mutable one. Every
 * request is an Rx chain composed with the same three scaffold transformers, in the same order,
 * and passed to the base class's add. Submission combines the caller's role, level, scale,
 * headcount and salary with the work type and address that LabelDataHelper holds at call time, so
 * those must be set first. The member options are built locally rather than fetched.
 */
package com.torlanex.workimpl.ui.findworkcardb

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.findworkcard.ProficiencyBean
import com.torlanex.workimpl.bean.findworkcard.SalaryUnitBean
import com.torlanex.workimpl.repo.WorkRepository
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

class FindWorkCardLabelViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val mWorkRepository = WorkRepository()

    private val _mProficiencyLiveData = MutableLiveData<List<ProficiencyBean>>()
    val mProficiencyLiveData: LiveData<List<ProficiencyBean>> get() = _mProficiencyLiveData

    private val _mSalaryUnitListLiveData = MutableLiveData<List<SalaryUnitBean>>()
    val mSalaryUnitListLiveData: LiveData<List<SalaryUnitBean>> get() = _mSalaryUnitListLiveData

    private val _mPublishFindWorkLiveData = MutableLiveData<Boolean>()
    val mPublishFindWorkLiveData: LiveData<Boolean> get() = _mPublishFindWorkLiveData

    fun getProficiencyList() {
        add(mWorkRepository.getProficiencyList()
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe {
                // A null body or an empty list leaves the LiveData untouched, so observers keep
                // the previous list or get nothing. postValue queues the update for the main
                // thread, whereas getSalaryUnits assigns value directly.
                if (it.data != null && it.data!!.list.isNotEmpty()) {
                    _mProficiencyLiveData.postValue(it.data!!.list)
                }
            })
    }

    /**
     * A new list is built on each call, so callers may change the flags without affecting later
     * calls. The role ids 1, 2 and 3 come from the companion constants.
     */
    fun getMemberList(): List<ProficiencyBean> {
        val mMemberList = mutableListOf<ProficiencyBean>()
        mMemberList.add(ProficiencyBean("个人", ROLETYPE_WORKER_INT, false))
        mMemberList.add(ProficiencyBean("班组", ROLETYPE_FM_INT, false))
        mMemberList.add(ProficiencyBean("突击队", ROLETYPE_COMMANDO_INT, false))

        return mMemberList
    }

    /**
     * Work type and address are not parameters; they are read from LabelDataHelper when this
     * method runs.
     */
    fun updateWorkerInfo(
        role:Int, work_level:Int, scale:Int,
        commando_person:Int, expect_salary_amount:Int, expect_salary_unit_id:String){
        add(mWorkRepository.updateWorkerInfo(
            LabelDataHelper.work_type, LabelDataHelper.expect_addr,
            role, work_level, scale, commando_person,
            expect_salary_amount, expect_salary_unit_id)
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe {
                // The result is true only if success() holds, data is present and its status
                // equals 1. For example, a successful response with status 0 posts false.
                _mPublishFindWorkLiveData.value = it.success() && it.data != null && it.data?.status == 1
            })
    }

    fun getSalaryUnits(){
        add(mWorkRepository.getSalaryUnits()
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe {
                if (it.data != null && it.data!!.units.isNotEmpty()) {
                    // Unlike getProficiencyList, this assigns value directly, which must happen on
                    // the main thread.
                    _mSalaryUnitListLiveData.value = it.data!!.units
                }
            })
    }

    /**
     * These role ids are the values that getMemberList attaches to each option.
     */
    companion object {
        const val ROLETYPE_WORKER_INT: Int = 1
        const val ROLETYPE_FM_INT: Int = 2
        const val ROLETYPE_COMMANDO_INT: Int = 3
    }

}
