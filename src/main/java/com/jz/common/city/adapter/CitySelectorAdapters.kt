/*
 * BaseCitySelectorAdapter holds its list and a set of marked codes; binding only draws each row's
 * state. The province and city adapters add nothing to it, and the district adapter adds only a
 * single-mode flag. SearchCityAdapter shows each found place as one line of its province, city and
 * district names.
 */
package com.jz.common.city.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.R
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.bean.SearchCityDataBean

/** One column of a city selector: places by name, picked ones (or those holding picked places) marked. */
abstract class BaseCitySelectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The caller's list is kept by reference, and `getDataList` returns that same list.
     */
    private var dataList: MutableList<CityDataBean>? = null
    protected var source: String? = null
    /**
     * Holds both the codes of picked places and their parents' codes, one level up only. Picking
     * 广州 puts 广州 and 广东 here, so the 广东 row is marked too. A picked district marks its city but
     * not its province.
     */
    private val selectedCodes = HashSet<String>()

    fun setSelectorSource(source: String?) {
        this.source = source
    }

    fun getDataList(): MutableList<CityDataBean>? = dataList

    fun setDataList(list: MutableList<CityDataBean>?) {
        dataList = list
        notifyDataSetChanged()
    }

    /** The places picked so far; a place holding one of them is marked too. */
    fun setSelectedCityDataList(selected: MutableList<CityDataBean>, notify: Boolean) {
        // Replaces the earlier marks rather than adding to them.
        selectedCodes.clear()
        selected.forEach { selectedCodes.add(it.code); selectedCodes.add(it.parentCode) }
        // With `notify` false the redraw waits, for example for a following `setDataList`.
        if (notify) notifyDataSetChanged()
    }

    override fun getItemCount() = dataList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.common_item_city_selector, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no list the item count is 0, so binding never reaches the `!!`.
        val item = dataList!![position]
        val tv = holder.itemView as TextView
        tv.text = item.name
        // A marked row only changes colour; bold text and the background follow `isSelected`
        // alone.
        val marked = item.isSelected || item.code in selectedCodes
        tv.isSelected = item.isSelected
        tv.isEnabled = !item.isDisabled()
        tv.setTextColor(ContextCompat.getColor(tv.context, if (marked) R.color.scaffold_primary else R.color.scaffold_fg_dark_1))
        tv.setTypeface(null, if (item.isSelected) Typeface.BOLD else Typeface.NORMAL)
        tv.setBackgroundResource(if (item.isSelected) R.color.common_city_selector_opened else android.R.color.transparent)
    }
}

class ProvinceSelectorAdapter : BaseCitySelectorAdapter()

class CitySelectorAdapter : BaseCitySelectorAdapter()

class DistractSelectorAdapter : BaseCitySelectorAdapter() {
    private var singleModel = false

    /** One place only: a picked district is not kept as a tag. */
    fun setSingleModel(single: Boolean) {
        singleModel = single
    }
}

/** Places found by the search box's keyword, with their province and city. */
class SearchCityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns this list: `setDataList` clears it and copies the new items in, and null
     * leaves it empty.
     */
    private val dataList = mutableListOf<SearchCityDataBean>()

    fun getDataList(): List<SearchCityDataBean> = dataList

    fun setDataList(list: MutableList<SearchCityDataBean>?) {
        dataList.clear()
        list?.let { dataList.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.common_item_city_selector, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Empty names are dropped and repeats removed, so 北京 / 北京 / 朝阳 becomes "北京 朝阳".
        val item = dataList[position]
        (holder.itemView as TextView).text = listOf(item.provinceName, item.cityName, item.districtName)
            .filter { it.isNotEmpty() }.distinct().joinToString(" ")
    }
}
