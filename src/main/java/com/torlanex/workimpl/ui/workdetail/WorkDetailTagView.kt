/*
 * Renders a job's property tags in a flow layout, where only level 5 tags are shown checked and
 * can be clicked. A click records an analytics event and looks up the work types for that tag's id
 * over the network. On success it opens the work search screen with those types, the tag name and
 * the caller-supplied city. Any pending lookup is disposed when the view leaves the window.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.bytedance.applog.tracker.Tracker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.ui.searchwork.SearchWorkActivity
import com.jz.basic.network.ApiManager
import com.jz.common.city.bean.CityDataBean
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tagflow.TagFlowLayout
import com.jz.workimpl.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WorkDetailTagView(context: Context, attrs: AttributeSet?) : TagFlowLayout(context, attrs) {

    /**
     * Holds a reversed copy of the last non-null list passed to setTagData; the caller's own list
     * is not reordered.
     */
    private val listData by lazy { ArrayList<WorkProperty>() }

    /**
     * cityCode, cityName and pid are set by the caller and read only when a tag is clicked, so
     * they must be assigned before the user taps.
     */
    var cityCode = ""
    var cityName = ""
    var pid = 0L

    private val workDetailAdapter by lazy { WorkDetailTagAdapter(listData) }

    /**
     * Only the latest request is kept; each click replaces the reference, so detaching disposes
     * only that one.
     */
    private var disposable: Disposable? = null

    fun setTagData(data: List<WorkProperty>?) {
        // A null list leaves the existing tags in place; any other list, even an empty one, clears
        // and rebuilds them.
        if (data != null) {
            removeAllViews()
            listData.clear()
            listData.addAll(data)
            listData.reverse()
            for (item in listData) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.work_detail_tags_list, null)
                val checkedTextView = view.findViewById<AppCompatCheckedTextView>(R.id.tv_detail_tags)
                // Only level 5 tags render checked and get a click handler; all other tags are
                // static.
                checkedTextView.isChecked = item.level == 5
                checkedTextView.text = item.name
                if (checkedTextView.isChecked) {
                    //查找更多工作详情页面点击标签按钮触埋点
                    view.setOnClickListener {
                        Tracker.onClick(it)
                        markEventClickButton("/recruit/info/detail",
                            buttonName = item.name, module = "main", seat = 29,
                            id = item.id, pid = pid, isRecruit = true)
                        itemClick(item.id.toString(), item.name)
                    }
                }
                addItem(view)
            }
        }
    }

    /**
     * 搜索工作类型
     */
    private fun itemClick(id: String, name: String?) {
        // Looks up the work types for the tag id on the io scheduler and handles the result on the
        // main thread.
        disposable = ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getWorkTypeId(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success()) {
                    val data = it.data.work_types
                    // The filter keeps the single city entry only when both its code and name are
                    // non-empty, so with the default blank city the search opens with an empty
                    // city list.
                    val ads = arrayListOf(
                        CityDataBean(
                            city_code = cityCode,
                            city_name = cityName
                        )
                    )
                    SearchWorkActivity.start(data, name,
                        ads.filter { it.code.isNotEmpty() && it.name.isNotEmpty() })
                } else {
                    // A failed response and a stream error show the same toast.
                    JgjCommonToast.instance().showShortToast(context, "获取工种信息失败", -2)
                }
            }, {
                JgjCommonToast.instance().showShortToast(context, "获取工种信息失败", -2)
            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a pending lookup so its callback cannot open the search screen or show a toast
        // after the view has left the window.
        disposable?.dispose()
    }

    private inner class WorkDetailTagAdapter(data: List<WorkProperty>) :
        BaseQuickAdapter<WorkProperty, BaseViewHolder>(
            R.layout.work_detail_tags_list, data) {
        override fun convert(helper: BaseViewHolder, item: WorkProperty) {
            if (item.level == 5) {
                //查找更多工作详情页面点击标签按钮触埋点
                helper.itemView.setOnClickListener {
                    Tracker.onClick(it)
                    markEventClickButton("/recruit/info/detail",
                        buttonName = item.name, module = "main", seat = 29,
                        id = item.id, pid = pid, isRecruit = true)
                    itemClick(item.id.toString(), item.name)
                }
            }
            helper.setChecked(R.id.tv_detail_tags, item.level == 5)
            helper.setText(R.id.tv_detail_tags, item.name)
        }
    }
}
