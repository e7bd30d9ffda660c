/*
 * Fills the welfare text view with the given tags, then sorts the project's other tags into a
 * detail tag list and a hot-tag flow. Region values go to the detail list before its data. The
 * activity's region is set first, and the project's city then overrides it.
 */
package com.torlanex.workimpl.ui.workdetail

import androidx.core.view.isVisible
import com.torlanex.workimpl.bean.workdetail.WorkProperty

/**
 * Fills the welfare line with the tags that fit, and shows the remaining tags
 * as detail tags and as "search" tags.
 */
internal class TagsLoadedHandler(
    private val tagText: StringBuffer,
    private val fragment: WorkDetailFragment
) : Function1<List<WorkProperty>, Unit> {
    override fun invoke(data: List<WorkProperty>) {

        // The buffer may still hold earlier text, so it is cleared before the tag names are
        // appended.
        tagText.delete(0, tagText.length)
        for (property in data) {
            tagText.append(property.name).append(" · ")
        }
        // drop the trailing " · " separator
        fragment.mViewBinding.tvDetailWelfare.text =
            if (tagText.isNotEmpty()) tagText.substring(
                0,
                tagText.length - 3
            ) else ""
        fragment.mViewBinding.tvDetailWelfare.isVisible = tagText.isNotEmpty()
        val hideTags = setOf(15, 16, 17, 18)
        // Tags already shown in the welfare line are removed here, matched by WorkProperty
        // equality.
        val leftTags = fragment.mWorkProject.tags!! - data.toSet()
        // Type 3 and types 15 to 18 are left out of both lists below.
        val streetTags = leftTags.filter { it.type != 3 }.filter { it.type !in hideTags }
        // Level 5 tags go to the hot-tag flow; every other remaining tag goes to the detail list.
        val filterTags = streetTags.filter { it.level != 5 }
        val hotTags = streetTags.filter { it.level == 5 }.toMutableList()
        with(fragment.activityContext) {
            if (!mProCityCode.isNullOrEmpty()) {
                fragment.mViewBinding.rvDetailTags.cityCode = mProCityCode!!
            }
            if (!mProAddress.isNullOrEmpty()) {
                fragment.mViewBinding.rvDetailTags.cityName = mProAddress!!
            }
        }
        // the most specific known region of the project wins: county, then city, then province
        fragment.mWorkProject.city?.let { city ->
            fragment.mViewBinding.rvDetailTags.apply {
                // For example, if county_no is empty and city_no is set, this picks city_no and
                // city_name. A null result becomes an empty string.
                cityCode =
                    when {
                        !city.county_no.isNullOrEmpty() -> city.county_no
                        !city.city_no.isNullOrEmpty() -> city.city_no
                        else -> city.province_no
                    } ?: ""
                cityName =
                    when {
                        !city.county_no.isNullOrEmpty() -> city.county_name
                        !city.city_no.isNullOrEmpty() -> city.city_name
                        else -> city.province_name
                    } ?: ""
            }
        }
        fragment.mViewBinding.rvDetailTags.pid = fragment.activityContext.mPid
        fragment.mViewBinding.rvDetailTags.setTagData(filterTags)
        fragment.mViewBinding.rvDetailTags.isVisible = filterTags.isNotEmpty()
        // If there are hot tags, a label entry with type -1 is put at index 0. An empty hot list
        // stays empty.
        val homePrefix = if (hotTags.isNotEmpty()) "搜一搜：" else ""
        if (homePrefix.isNotEmpty()) {
            hotTags.add(0, WorkProperty(name = homePrefix, type = -1))
        }
        fragment.setTagFlowViews(hotTags)
    }
}
