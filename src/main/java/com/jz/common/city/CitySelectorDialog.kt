/*
 * The dialog keeps one list of picked places (`selected`) and three Column adapters that read it
 * while binding. `reload` builds the province column and opens a first province, and `onProvince`
 * and `onCity` fill the columns below it. Every tap that picks a place ends in `pick`, which
 * checks, in order, for a disabled place, single mode, a toggle, conflicts, the total limit and
 * the per-level limit. `refresh` then redraws all three columns and the line of picked names.
 */
package com.jz.common.city

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.common.R
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * Picks places from the city table: provinces, their cities and (at list level 3) districts side
 * by side; an "all" item at the head of a list picks the place above it. One place at most: a tap
 * picks it and hands it back; more: taps toggle places within the limits, "确定" hands them back.
 */
class CitySelectorDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * With no config set, the interface defaults apply: up to 5 places, lists two levels deep, and
     * no "all" items.
     */
    private var config: ICitySelectorConfig = object : ICitySelectorConfig {}
    private var listener: ICitySelectorListener? = null
    /**
     * Read only by `reload` to choose the province opened first; a code that is not among the
     * provinces falls through to the next choice.
     */
    private var firstProvinceCode: String? = null
    /**
     * Places are matched by code and kept in the order picked; the listener always gets a new
     * ArrayList copy of this list.
     */
    private val selected = mutableListOf<CityDataBean>()
    /**
     * Drives the opened-row highlight; `onCity` also compares against its code to recognise the
     * "全" item heading the city column.
     */
    private var openProvince: CityDataBean? = null
    private var openCity: CityDataBean? = null
    private val provinces = Column()
    private val cities = Column()
    private val districts = Column()
    /**
     * Null until `onCreate` runs, so `showCitySelector` uses it to tell whether the views exist
     * yet.
     */
    private var tvSelected: TextView? = null

    fun configCitySelectorParams(config: ICitySelectorConfig) {
        this.config = config
    }

    /** The province whose cities show first. */
    fun configProvinceCode(provinceCode: String?) {
        firstProvinceCode = provinceCode
    }

    /** Sets who is told, and picks again the places it picked last time. */
    fun showCitySelector(listener: ICitySelectorListener) {
        this.listener = listener
        selected.clear()
        // Null entries and codes the repo does not know are dropped.
        listener.lastSelectedCityCodes()?.filterNotNull()?.forEach { code ->
            CityDataRepo.getCityByCityCode(code)?.let { selected.add(it) }
        }
        // Before `onCreate` there are no views yet; `onCreate` calls `reload` itself.
        if (tvSelected != null) reload()
        show()
    }

    fun dismissPopup() = dismiss()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_city_selector)
        // The `!!` calls require the layout to contain each of these ids.
        provinces.attach(findViewById(R.id.rv_province)!!) { onProvince(it) }
        cities.attach(findViewById(R.id.rv_city)!!) { onCity(it) }
        districts.attach(findViewById(R.id.rv_district)!!) { onDistrict(it) }
        tvSelected = findViewById(R.id.tv_city_selected)
        findViewById<View>(R.id.tv_city_cancel)!!.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_city_confirm)!!.apply {
            // In single mode a tap hands the place back, so no confirm button is shown.
            visibility = if (single()) View.GONE else View.VISIBLE
            setOnClickListener { listener?.selectedCityDataList(ArrayList(selected)) }
        }
        reload()
    }

    /**
     * Any limit of 1 or less, including 0 or a negative number, counts as single mode.
     */
    private fun single() = config.configSelectorMaxNum() <= 1

    private fun reload() {
        val list = NewCityDataRepo.getCityDatasByParentCode(CityDataRepo.NATIONAL_CODE).orEmpty()
        val all = if (config.configShowAllProvinceItem()) listOf(CityDataRepo.initNationalData()) else emptyList()
        provinces.items = all + list
        // The province is chosen from the configured code first, then from the first picked place
        // that is a province or whose parent is one, then the first province. A picked district's
        // parent is a city, so it matches nothing here.
        val first = list.firstOrNull { it.code == firstProvinceCode }
            ?: selected.firstNotNullOfOrNull { s -> list.firstOrNull { it.code == s.code || it.code == s.parentCode } }
            ?: list.firstOrNull()
        openCity = null
        // `open = true` opens a province without children (showing an empty city column) instead
        // of picking it. With no provinces, the columns are only redrawn.
        first?.let { onProvince(it, open = true) } ?: refresh()
    }

    private fun onProvince(item: CityDataBean, open: Boolean = false) {
        // The "全国" item opens no column; it is picked straight away.
        if (item.code == CityDataRepo.NATIONAL_CODE) {
            pick(item)
            return
        }
        openProvince = item
        openCity = null
        val children = NewCityDataRepo.getCityDatasByParentCode(item.code).orEmpty()
        // A tap on a province that has no children picks the province itself.
        if (children.isEmpty() && !open) {
            pick(item)
            return
        }
        // The "全" item keeps the province's code, which is how `onCity` recognises it.
        cities.items = (if (config.configShowAllCityItem()) listOf(allOf(item, "全")) else emptyList()) + children
        districts.items = emptyList()
        refresh()
    }

    private fun onCity(item: CityDataBean) {
        // Below level 3 there is no district column, so every city tap picks.
        if (item.code == openProvince?.code || config.configListLevel() < 3) {
            pick(item)
            return
        }
        val children = NewCityDataRepo.getCityDatasByParentCode(item.code).orEmpty()
        if (children.isEmpty()) {
            pick(item)
            return
        }
        openCity = item
        // The district column's "全" item carries the city's code, so picking it picks the city.
        districts.items = (if (config.configShowAllDistrictItem()) listOf(allOf(item, "全")) else emptyList()) + children
        refresh()
    }

    private fun onDistrict(item: CityDataBean) = pick(item)

    /** An "all" item: the place itself, named for the list it heads. */
    private fun allOf(place: CityDataBean, prefix: String) =
        CityDataBean(place.parentCode, place.code, prefix + place.name, place.fullName)

    /**
     * Matching is exact on the name, full name or code.
     */
    private fun isDisabled(item: CityDataBean) = item.isDisabled() ||
        config.configDisableSelectionCitys()?.any { it == item.name || it == item.fullName || it == item.code } == true

    /** 0 nation or province, 1 city, 2 district. */
    private fun levelOf(item: CityDataBean) = when {
        // A place whose parent is the nation is a province; the nation itself also counts as level
        // 0.
        item.code == CityDataRepo.NATIONAL_CODE || item.parentCode == CityDataRepo.NATIONAL_CODE -> 0
        // A place whose parent is a province is a city; anything else, including a code the repo
        // does not know, falls to level 2.
        CityUtils.isProvince(item.parentCode) -> 1
        else -> 2
    }

    private fun pick(item: CityDataBean) {
        if (isDisabled(item)) {
            JgjCommonToast.instance().showShortToast(context, R.string.common_no_service_in_area, -3)
            return
        }
        // Looking the code up again swaps an "all" item, named with its prefix, for the real
        // place. An unknown code keeps the tapped item.
        val place = CityDataRepo.getCityByCityCode(item.code) ?: item
        // Each tap replaces the picked place and reports it at once; the dialog is not dismissed
        // here.
        if (single()) {
            selected.clear()
            selected.add(place)
            listener?.selectedCityDataList(ArrayList(selected))
            refresh()
            return
        }
        // Tapping a place that is already picked removes it.
        val index = selected.indexOfFirst { it.code == place.code }
        if (index >= 0) {
            selected.removeAt(index)
            refresh()
            return
        }
        // The nation stands alone; a place and the places inside it are not picked together.
        val nation = place.code == CityDataRepo.NATIONAL_CODE
        // For example, with 广东 picked, picking 广州 finds 广东 as a conflict, and 广州 takes its place.
        val conflicts = selected.filter { nation || it.code == CityDataRepo.NATIONAL_CODE || isInside(it, place) || isInside(place, it) }
        val max = config.configSelectorMaxNum()
        // The limit counts the places left after conflicts are removed. With a limit of 5, five
        // places picked and one conflict: 5 - 1 = 4 < 5, so the pick goes ahead as a swap.
        if (selected.size - conflicts.size >= max) {
            // Without a listener the comparison is `null != false`, so the toast still shows.
            if (listener?.showDefaultMultipleSelectorMaxNumTips(max) != false) {
                JgjCommonToast.instance().showShortToast(context, context.getString(R.string.common_city_selector_max, max), -3)
            }
            refresh()
            return
        }
        val level = levelOf(place)
        val levelMax = when (level) {
            0 -> config.configSelectorProvinceMaxNum()
            1 -> config.configSelectorCityMaxNum()
            else -> config.configSelectorDistrictMaxNum()
        }
        // The nation skips the per-level limit. Conflicting places are left out of the count
        // because they are about to be replaced.
        if (!nation && selected.count { levelOf(it) == level && it !in conflicts } >= levelMax) {
            listener?.configReachedSelectorMaxNumTips()
            refresh()
            return
        }
        // Conflicts are removed only after every check passes, so a refused pick leaves the
        // selection unchanged.
        selected.removeAll(conflicts)
        selected.add(place)
        refresh()
    }

    /**
     * Walks up parent codes through the repo; for example a district reaches its city and then its
     * province. The walk stops at the nation or at a code the repo does not know.
     */
    private fun isInside(place: CityDataBean, outer: CityDataBean): Boolean {
        var parent: String? = place.parentCode
        while (parent != null && parent != CityDataRepo.NATIONAL_CODE) {
            if (parent == outer.code) return true
            parent = CityDataRepo.getCityByCityCode(parent)?.parentCode
        }
        return false
    }

    /**
     * All three columns are rebound because picked marks and opened rows can change in any of
     * them.
     */
    private fun refresh() {
        provinces.notifyDataSetChanged()
        cities.notifyDataSetChanged()
        districts.notifyDataSetChanged()
        tvSelected?.text = selected.joinToString("、") { it.name }
    }

    /** One list of places; picked places and the opened one stand out. */
    private inner class Column : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Setting `items` does not redraw; each caller follows it with `refresh`.
         */
        var items: List<CityDataBean> = emptyList()
        private var onClick: (CityDataBean) -> Unit = {}

        fun attach(rv: RecyclerView, click: (CityDataBean) -> Unit) {
            onClick = click
            rv.layoutManager = LinearLayoutManager(rv.context)
            rv.adapter = this
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.common_item_city_selector, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val tv = holder.itemView as TextView
            tv.text = item.name
            // An "all" item shares its place's code, so it shows as picked whenever that place is
            // picked.
            val picked = selected.any { it.code == item.code }
            // The column is told apart by identity; the district column never has an opened row.
            val opened = (this === provinces && item.code == openProvince?.code) || (this === cities && item.code == openCity?.code)
            tv.isSelected = picked
            tv.setTextColor(ContextCompat.getColor(tv.context, if (picked) R.color.scaffold_primary else R.color.scaffold_fg_dark_1))
            tv.setTypeface(null, if (picked || opened) Typeface.BOLD else Typeface.NORMAL)
            tv.setBackgroundResource(if (opened) R.color.common_city_selector_opened else android.R.color.transparent)
            tv.setOnClickListener { onClick(item) }
        }
    }
}
