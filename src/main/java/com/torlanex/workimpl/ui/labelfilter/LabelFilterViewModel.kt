/*
 * Loads work-filter label groups from the API, marks the ones the caller already picked, and posts
 * them to labels with an "unlimited" entry added to each group. clearSelected and doneSelected
 * take the groups back, change them in place and post the result to clear or selectedLabels.
 * isModifyLabel compares the ids picked before with those picked now. Because label objects are
 * changed in place, callers share state with the lists they pass in, and every subscription is
 * handed to add.
 */
package com.torlanex.workimpl.ui.labelfilter

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.jz.basic.network.ApiManager
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.subscribeComputation
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.torlanex.workimpl.net.MApiOfWork

import io.reactivex.Observable

/**
 * 标签筛选VM
 */
class LabelFilterViewModel(app: Application) : EasyAndroidViewModelKt(app) {

    /**
     * 标签列表
     */
    val labels = MutableLiveData<List<WorkLabelsBean>>()

    /**
     * 重置选择
     */
    val clear = MutableLiveData<Any?>()

    /**
     * 已选标签
     */
    val selectedLabels = MutableLiveData<List<WorkLabelsBean>>()

    /**
     * 拉取工单标签
     * @param selectedLabels 带出的标签列表
     */
    fun getLabels(type: Int, selectedLabels: List<WorkLabelsBean>, enterpriseId: Int) {
        // Building the query inside fromCallable delays it until the chain is subscribed.
        val d = Observable.fromCallable {
            val que = mutableMapOf<String, Any>(
                "page_entry" to type
            )
            //type 为 1 时传企业id
            if (type == LabelFilterActivity.TYPE_ENTERPRISE) {
                // For any other type only page_entry is sent and enterpriseId is not used.
                que["enterprise_id"] = enterpriseId
            }
            que
        }.flatMap {
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .getFilterLabels(it)
        }
            .exceptionBusiness()
            .map {
                val data = it.data
                // A null tags field gives an empty list, so an empty result is posted instead of
                // failing.
                return@map data.tags ?: listOf()
            }
            .doOnNext {
                //标记已勾选的
                for (bigLabel in it) {
                    // Matching is by group id first, then by label id inside that group. For
                    // example, a passed-in group 3 holding label 7 checks label 7 only in fetched
                    // group 3. Ids missing from the response are dropped without notice.
                    val selectedBigLabel = selectedLabels.firstOrNull { bigLabel.id == it?.id }
                    selectedBigLabel?.list?.forEach { labelBean ->
                        val smallLabel = bigLabel.list.firstOrNull { it?.id == labelBean?.id }
                        smallLabel?.isCheck = true
                    }
                }
            }
            .subscribeIo()
            .exceptionSystem()
            .toastException(this)
            .subscribe {
                it.forEach {
                    //插入「不限」标签，无任何勾选时默认选中
                    val hasCheck = it.list.any { it.isCheck }
                    // This runs after marking, so "unlimited" starts checked only when no other
                    // label in its group is checked. The group's list must be mutable for the add
                    // at index 0.
                    it.list.add(0, LabelBean.createUnlimitedLabel(hasCheck.not()))
                }

                labels.postValue(it)
            }
        add(d)
    }

    /**
     * 清空
     */
    fun clearSelected(list: List<WorkLabelsBean>) {
        val d = Observable.just(list)
            .doOnNext {
                // Every label is unchecked, including "unlimited", and the same objects are posted
                // unchanged.
                it.forEach {
                    it.list.forEach {
                        it.isCheck = false
                    }
                }
            }
            .subscribeComputation()
            .subscribe {
                clear.postValue(it)
            }
        add(d)
    }

    /**
     * 完成选择
     */
    fun doneSelected(list: List<WorkLabelsBean>) {
        val d = Observable.just(list)
            .map {
                getSelectedLabels(it)
            }
            .subscribeComputation()
            .subscribe {
                selectedLabels.postValue(it)
            }
        add(d)
    }

    /**
     * 获取完整的已选列表
     */
    private fun getSelectedLabels(labelList: List<WorkLabelsBean>): List<WorkLabelsBean> {
        // A group whose only checked label is "unlimited" passes this filter. The next step then
        // leaves it with an empty list.
        val selectedLabels = labelList.filter { it.list.any { it.isCheck } }
        selectedLabels.forEach {
            // This reassigns list on the caller's own group objects, so after doneSelected runs,
            // the groups in allLabelList keep only their checked, non-unlimited labels.
            it.list = it.list.filter { it.isUnlimited.not() && it.isCheck }.toArrayList()
        }
        return selectedLabels
    }

    /**
     * 已选标签id集合是否与上次不同
     */
    fun isModifyLabel(lastSelectedLabelList: List<WorkLabelsBean>, allLabelList: List<WorkLabelsBean>): Boolean {
        // Every id in the last selection counts, so that list should already be narrowed the way
        // getSelectedLabels narrows it. Comparing sets ignores order and duplicates.
        val lastSelectedLabelIds = lastSelectedLabelList.flatMap { it.list }.map { it.id }.toSet()
        val selectedLabelIds = allLabelList.flatMap { it.list }.filter { it.isUnlimited.not() && it.isCheck }.map { it.id }.toSet()
        return lastSelectedLabelIds != selectedLabelIds
    }
}
