/*
 * Runs the column-walking selector modes on top of AbstractSelectorMode. BaseListSelectorMode
 * turns taps on the province, city, district and search lists into either opening the next column
 * or a pick, and each subclass decides what a pick does. SingleSelectorMode hands the place back
 * at once. MultipleSelectorMode keeps mSelectedItemList, its tags and the adapters' marks in step,
 * and hands the list over on confirm or back. Both map "all" items to their real place first.
 * initParamsConfig must run before any tap, because the limits and the disabled list come from the
 * settings.
 */
package com.jz.common.city.view

import android.view.View
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.CityUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.bean.SearchCityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.city.stragety.AbstractSelectorMode
import com.jz.common.city.stragety.SelectorModeHelper

/**
 * Walking the columns: a province opens its cities (or, with no districts below, its places in the
 * last column), a city its districts; a place with nothing below it, an "all" item or the nation
 * is picked ([onPicked]). Search finds places by name in the tree.
 */
abstract class BaseListSelectorMode : AbstractSelectorMode() {
    /**
     * Kept for the per-level limits and the source name, which the params helper does not expose.
     */
    protected var params: CitySelectorParams? = null
    /**
     * The last search's hits in the order shown, so a tapped row's position maps back to a tree
     * node; empty before any search.
     */
    private var searchResult: List<CityDataBean> = emptyList()

    abstract fun onPicked(place: CityDataBean)

    override fun initParamsConfig(citySelectorParams: CitySelectorParams?) {
        super.initParamsConfig(citySelectorParams)
        params = citySelectorParams
    }

    /**
     * A place is refused when it is marked disabled, or when its short name, full name or code
     * equals an entry of the disabled list. Refused taps go to the base class's city-tap handling
     * instead of opening or picking.
     */
    private fun blocked(item: CityDataBean) = item.isDisabled() ||
        mSelectorParamsHelper.getDisableSelectionCityList()?.any { it == item.name || it == item.fullName || it == item.code } == true

    /**
     * Marks exactly one item of the column by identity (===); every other item is unmarked.
     */
    private fun open(list: List<CityDataBean>, item: CityDataBean) = list.forEach { it.isSelected = it === item }

    override fun onProvinceItemClickListener(dataList: List<CityDataBean>, position: Int) {
        val item = dataList[position]
        if (blocked(item)) return super.onCityItemClickListener(dataList, position)
        open(dataList, item)
        mProvinceAdapter?.notifyDataSetChanged()
        val children = item.list
        // The nation, or a province with nothing below it, ends the walk: the lower columns are
        // hidden or cleared and the province itself is picked.
        if (CityUtils.isNational(item.code) || children.isNullOrEmpty()) {
            setCityRvViewVisible(false)
            mDistractAdapter?.setDataList(null)
            onPicked(item)
            return
        }
        // When checkExistDistrictList rejects the children, they go straight into the district
        // column and nothing is picked yet.
        if (!checkExistDistrictList(children)) {
            mDistractAdapter?.setDataList(children)
            return
        }
        mCityAdapter?.setDataList(children)
        // The city column opens on the city already marked, else the first city with districts,
        // else the first item. For example, [全广东, 广州 with districts] opens 广州. When no city has
        // districts, the first item is marked and the district column is cleared with null.
        val city = children.firstOrNull { it.isSelected } ?: children.firstOrNull { !it.list.isNullOrEmpty() }
        open(children, city ?: children[0])
        mDistractAdapter?.setDataList(city?.list)
    }

    override fun onCityItemClickListener(dataList: List<CityDataBean>, position: Int) {
        val item = dataList[position]
        if (blocked(item)) return super.onCityItemClickListener(dataList, position)
        // A city without districts is a pick, not an opening.
        if (item.list.isNullOrEmpty()) {
            onPicked(item)
            return
        }
        open(dataList, item)
        mCityAdapter?.notifyDataSetChanged()
        mDistractAdapter?.setDataList(item.list)
        onAutoSelectedDistrictFirstItem(item)
    }

    override fun onDistrictItemClickListener(dataList: List<CityDataBean>, position: Int) {
        val item = dataList[position]
        if (blocked(item)) return super.onCityItemClickListener(dataList, position)
        onPicked(item)
    }

    override fun fuzzyQuery(searchCityName: String?, callback: (MutableList<SearchCityDataBean>) -> Unit) {
        // The trimmed word is matched as a substring of short names over the whole tree. Names
        // starting with 全 are skipped, which covers the "all" items and the nation. A blank word
        // gives an empty result.
        val word = searchCityName?.trim().orEmpty()
        val found = mutableListOf<Pair<CityDataBean, List<CityDataBean>>>()
        fun walk(list: List<CityDataBean>?, path: List<CityDataBean>) {
            list?.forEach { place ->
                if (place.name.contains(word) && !place.name.startsWith("全")) found.add(place to path)
                walk(place.list, path + place)
            }
        }
        if (word.isNotEmpty()) walk(getAllCityDataList(), emptyList())
        searchResult = found.map { it.first }
        // Each hit's name arguments come from its ancestor path. 广州 under [广东] gives 广东, 广州, "".
        // 天河 under [广东, 广州] gives 广东, 广州, 天河. A province hit with an empty path uses its own code
        // and name first.
        callback(found.mapTo(mutableListOf()) { (place, path) ->
            SearchCityDataBean(
                path.firstOrNull()?.code ?: place.code, place.parentCode, place.code, place.name, place.fullName ?: place.name,
                (path + place)[0].name, path.getOrNull(1)?.name ?: if (path.size == 1) place.name else "",
                if (path.size == 2) place.name else "",
            )
        })
    }

    override fun onSearchCityItemClickListener(position: Int) {
        // Positions beyond the last search are ignored, and the box is cleared before the pick.
        val place = searchResult.getOrNull(position) ?: return
        if (blocked(place)) return super.onCityItemClickListener(searchResult, position)
        mSearchCityView?.clearEditText()
        onPicked(place)
    }

    /** The located city: its own place in the tree is picked. */
    override fun locateCallback(parentCityCode: String, cityCode: String) {
        // Searches the whole tree for cityCode, then for parentCityCode, skipping "all" items
        // because they reuse the code of the place above. When neither code is found, nothing is
        // picked.
        fun find(list: List<CityDataBean>?, code: String): CityDataBean? =
            list?.firstNotNullOfOrNull { p -> p.takeIf { it.code == code && !it.name.startsWith("全") } ?: find(p.list, code) }
        (find(getAllCityDataList(), cityCode) ?: find(getAllCityDataList(), parentCityCode))?.let { onPicked(it) }
    }

    /** The real place of an "all" item (which carries the code of the place above). */
    protected fun realPlace(item: CityDataBean): CityDataBean =
        if (item.name.startsWith("全") && !CityUtils.isNational(item.code)) CityDataRepo.getCityByCityCode(item.code) ?: item else item

    /**
     * Only the multiple mode shows tags, so the base does nothing here.
     */
    override fun addOrRemoveTagFlowView(itemData: CityDataBean) {}
}

/** One place: a pick goes back at once. */
class SingleSelectorMode : BaseListSelectorMode() {
    override fun sourceName() = "single"

    override fun onPicked(place: CityDataBean) {
        // The listener gets a one-element list; an "all" item arrives as its real place.
        mCitySelectorListener?.selectedCityDataList(arrayListOf(realPlace(place)))
    }
}

/**
 * Several places: a tap toggles a place (a tag below the lists) within the limits in all and per
 * level; "确定" or back hands them over in the order picked.
 */
class MultipleSelectorMode : BaseListSelectorMode() {
    override fun sourceName() = params?.source ?: "multiple"

    override fun onPicked(place: CityDataBean) {
        val real = realPlace(place)
        // Picking a code that is already picked removes it, with no limit checks.
        val index = mSelectedItemList.indexOfFirst { it.code == real.code }
        if (index >= 0) {
            mSelectedItemList.removeAt(index)
            mTagFlowView?.removeItem(real.code)
            refresh()
            return
        }
        // The nation stands alone; a place and the places inside it are not picked together.
        val nation = CityUtils.isNational(real.code)
        // For example, with 广东 picked, picking 广州 makes 广东 a conflict. Picking the nation
        // conflicts with every pick, and a picked nation conflicts with any new one.
        val conflicts = mSelectedItemList.filter {
            nation || CityUtils.isNational(it.code) || isInside(it, real) || isInside(real, it)
        }
        val max = mSelectorParamsHelper.getMaxSelectorNum()
        // Conflicts would be replaced, so they do not count toward the total. With max 3 and picks
        // [广东, 北京, 上海], a new 广州 gives 3 − 1 = 2 < 3, so 广州 replaces 广东. The default tip shows
        // unless the listener returns false.
        if (mSelectedItemList.size - conflicts.size >= max) {
            if (mCitySelectorListener?.showDefaultMultipleSelectorMaxNumTips(max) != false) showSelectedCityLimitedTips()
            return
        }
        val p = params
        val level = levelOf(real)
        val levelMax = when (level) {
            0 -> p?.configSelectorProvinceMaxNum()
            1 -> p?.configSelectorCityMaxNum()
            else -> p?.configSelectorDistrictMaxNum()
        } ?: max
        // The nation skips the level check, and places about to be replaced are not counted.
        if (!nation && mSelectedItemList.count { levelOf(it) == level && it !in conflicts } >= levelMax) {
            mCitySelectorListener?.configReachedSelectorMaxNumTips()
            showSelectedCityLimitedTips()
            return
        }
        // Conflicts leave the list and the tags only after both checks pass, so a refused pick
        // changes nothing.
        conflicts.forEach { mSelectedItemList.remove(it); mTagFlowView?.removeItem(it.code) }
        mSelectedItemList.add(real)
        addOrRemoveTagFlowView(real)
        refresh()
    }

    override fun addOrRemoveTagFlowView(itemData: CityDataBean) {
        val tag = SelectorModeHelper.getItemTagFlowView(mContext)
        tag.findViewById<android.widget.TextView>(com.jz.common.R.id.tv_selected_city)?.text = itemData.name
        tag.tag = itemData.code
        // Tapping a tag removes it and unpicks its place.
        tag.setOnClickListener { v: View ->
            mTagFlowView?.removeItem(itemData.code)
            onItemTagFlowViewClickListener(itemData.code)
        }
        mTagFlowView?.addItem(tag)
    }

    override fun onItemTagFlowViewClickListener(cityCode: String) {
        mSelectedItemList.removeAll { it.code == cityCode }
        refresh()
    }

    override fun getMultipleSelectorCityData() {
        // A new list is handed over, so later toggles do not change what the listener holds.
        mCitySelectorListener?.selectedCityDataList(ArrayList(mSelectedItemList))
    }

    override fun getBackPressedCityData() = getMultipleSelectorCityData()

    private fun refresh() {
        mProvinceAdapter?.setSelectedCityDataList(mSelectedItemList, true)
        mCityAdapter?.setSelectedCityDataList(mSelectedItemList, true)
        mDistractAdapter?.setSelectedCityDataList(mSelectedItemList, true)
    }

    /** 0 nation or province, 1 city, 2 district. */
    private fun levelOf(item: CityDataBean) = when {
        // For example, 广东 (parent "1") is 0, a city whose parent CityUtils.isProvince accepts is
        // 1, and anything else is 2.
        CityUtils.isNational(item.code) || item.parentCode == CityDataRepo.NATIONAL_CODE -> 0
        CityUtils.isProvince(item.parentCode) -> 1
        else -> 2
    }

    private fun isInside(place: CityDataBean, outer: CityDataBean): Boolean {
        var parent: String? = place.parentCode
        // Climbs parent codes through the city table until it reaches the nation or an unknown
        // code. For example, 天河 → 广州 → 广东 finds 广东 as the outer place. A place never counts as
        // inside itself.
        while (parent != null && !CityUtils.isNational(parent)) {
            if (parent == outer.code) return true
            parent = CityDataRepo.getCityByCityCode(parent)?.parentCode
        }
        return false
    }
}
