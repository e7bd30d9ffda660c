package com.torlanex.workimpl.ui.findwork.view.filterwork

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.ui.labelfilter.LabelFilterActivity
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.workimpl.databinding.WorkViewFilterWorkBinding

/**
 * The find-work list's filter bar: the cities the list is for (a tap picks them on the city selector page; with
 * "nearby", the place's city; the place is where the phone was last located, else the first city's picked place), the sort
 * (综合, 最新, 附近: a tap tells the page, which asks again) and, where the work type has labels,
 * the label filter (the label page's choice comes back as the checked groups). The page reads the
 * selection from it when it asks for the list.
 */
class FilterWorkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val binding = WorkViewFilterWorkBinding.inflate(LayoutInflater.from(context), this)
    private val repo = SortFilterRepo()

    private var cityDataList: MutableList<CityDataBean>? = null
    private var nearbyCity: RxBusAddressBean? = null
    private var sortFilter: SortFilterBean = repo.getSynthesisFilterData()
    private var labels: List<WorkLabelsBean> = emptyList()
    private var tabWorkTypeId: Long? = null

    private val itemClickListeners = mutableListOf<(Int) -> Unit>()
    private val citySelectedListeners = mutableListOf<(String?, MutableList<CityDataBean>) -> Unit>()
    private val nearbyCityListeners = mutableListOf<(RxBusAddressBean) -> Unit>()
    private val synthesisListeners = mutableListOf<(SortFilterBean?, String?, MutableList<CityDataBean>) -> Unit>()
    private val newestListeners = mutableListOf<(SortFilterBean?, String?, MutableList<CityDataBean>) -> Unit>()
    private val nearbyListeners = mutableListOf<(SortFilterBean?, RxBusAddressBean) -> Unit>()
    private val labelListeners = mutableListOf<(String?, MutableList<WorkLabelsBean>) -> Unit>()

    /** The checked labels' codes, joined with ","; null with none. */
    var selectedLabelCode: String? = null
        private set

    /** The label button's word: "筛选", or the count of checked labels. */
    @get:JvmName("selectedLabelNameValue")
    var selectedLabelName: String = "筛选"
        private set

    init {
        orientation = HORIZONTAL
        binding.tvSortSynthesis.text = repo.getSynthesisFilterData().name
        binding.tvSortNewest.text = repo.getNewestFilterData().name
        binding.tvSortNearby.text = repo.getNearbyFilterData().name
        showSort()
        binding.tvWorkArea.setOnClickListener { v ->
            itemClickListeners.forEach { it(v.id) }
            pickCity()
        }
        binding.tvSortSynthesis.setOnClickListener { pickSort(repo.getSynthesisFilterData()) }
        binding.tvSortNewest.setOnClickListener { pickSort(repo.getNewestFilterData()) }
        binding.tvSortNearby.setOnClickListener { pickSort(repo.getNearbyFilterData()) }
        binding.tvWorkLabel.setOnClickListener { v ->
            itemClickListeners.forEach { it(v.id) }
            val activity = context as? FragmentActivity ?: return@setOnClickListener
            LabelFilterActivity.start(activity, LabelFilterActivity.TYPE_FIND_WORK, labels) { picked ->
                showSelectedLabel(picked, true)
            }
        }
    }

    /** The city selector page, seeded with the picks: its cities become the list's (with 附近, the place's city). */
    private fun pickCity() {
        CitySelectorHelper.openPageFromFindWork(context as? Activity, cityDataList?.map { it.code }) { result ->
            @Suppress("UNCHECKED_CAST")
            val picked = result.data?.getSerializableExtra("cityDataList") as? List<CityDataBean>
            if (result.resultCode != Activity.RESULT_OK || picked.isNullOrEmpty()) return@openPageFromFindWork
            if (SortFilterRepo.isNearbyFilter(sortFilter.code)) {
                showSelectedNearbyCity(RxBusAddressBean(cityCode = picked[0].code, cityName = picked[0].name), true)
            } else {
                showSelectedCity(picked, true)
            }
        }
    }

    private fun pickSort(bean: SortFilterBean) {
        sortFilter = bean
        showSort()
        showArea()
        val cities = cityDataList ?: mutableListOf()
        when {
            SortFilterRepo.isNewestFilter(bean.code) -> newestListeners.forEach { it(bean, getSelectedCityCode(), cities) }
            SortFilterRepo.isNearbyFilter(bean.code) -> {
                val place = nearbyCity ?: phonePlace() ?: RxBusAddressBean(cityCode = getSelectedCityCode(), cityName = getSelectedCityName(),
                    latitude = getSelectCityLatitude()?.toDoubleOrNull() ?: 0.0, longitude = getSelectCityLongitude()?.toDoubleOrNull() ?: 0.0)
                nearbyCity = place
                showArea()
                nearbyListeners.forEach { it(bean, place) }
            }
            else -> synthesisListeners.forEach { it(bean, getSelectedCityCode(), cities) }
        }
    }

    /** Where the phone was last located (the GPS fix kept by the location service), with its coordinates; null before any. */
    private fun phonePlace(): RxBusAddressBean? = CommonLocationInfoUtil.getLocationInfoFromGps()
        .takeIf { !it.cityCode.isNullOrEmpty() && (it.latitude != 0.0 || it.longitude != 0.0) }?.let {
            RxBusAddressBean(it.provinceName, it.provinceCode, it.cityName, it.cityCode, it.hometownName, it.hometownCode, it.detailAddress, it.latitude, it.longitude)
        }

    private fun showSort() {
        listOf(binding.tvSortSynthesis, binding.tvSortNewest, binding.tvSortNearby).forEach { tv: TextView ->
            val selected = tv.text == sortFilter.name
            tv.isSelected = selected
            tv.setTextColor(if (selected) 0xFF0B7CEB.toInt() else 0xFF666666.toInt())
        }
    }

    private fun showArea() {
        binding.tvWorkArea.text = if (SortFilterRepo.isNearbyFilter(sortFilter.code)) {
            nearbyCity?.let { it.adName ?: it.cityName }?.takeIf { it.isNotEmpty() } ?: "附近"
        } else {
            getSelectedCityName().ifEmpty { "全国" }
        }
    }

    fun getSelectedCityCode(): String? = cityDataList?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.code }

    fun getSelectedCityName(): String = cityDataList.orEmpty().joinToString("、") { it.name }

    /** The picked place of the first city (a place in the city), if any. */
    fun getSelectCityLongitude(): String? = cityDataList?.firstOrNull()?.longitude

    fun getSelectCityLatitude(): String? = cityDataList?.firstOrNull()?.latitude

    fun getSelectedLabelName(): String = selectedLabelName

    fun setTabWorkTypeId(id: Long?) {
        tabWorkTypeId = id
    }

    fun setSelectedSortFilterData(bean: SortFilterBean?) {
        sortFilter = bean ?: repo.getSynthesisFilterData()
        showSort()
        showArea()
    }

    fun showSelectedCity(list: List<CityDataBean>?, forceRefresh: Boolean, actionCallback: (() -> Unit)? = null) {
        cityDataList = list?.toMutableList()
        showArea()
        actionCallback?.invoke()
        if (forceRefresh) citySelectedListeners.forEach { it(getSelectedCityCode(), cityDataList ?: mutableListOf()) }
    }

    fun showSelectedNearbyCity(place: RxBusAddressBean?, forceRefresh: Boolean) {
        nearbyCity = place
        showArea()
        if (forceRefresh && place != null) nearbyCityListeners.forEach { it(place) }
    }

    /** Whether the work type's labels may filter the list (the button shows then). */
    fun showWorkLabel(show: Boolean) {
        binding.tvWorkLabel.visibility = if (show) VISIBLE else GONE
    }

    fun showSelectedLabel(list: List<WorkLabelsBean>, forceRefresh: Boolean) {
        labels = list
        val checked = list.flatMap { it.list }.filter { it.isCheck && !it.isUnlimited }
        selectedLabelCode = checked.mapNotNull { it.id }.takeIf { it.isNotEmpty() }?.joinToString(",")
        selectedLabelName = if (checked.isEmpty()) "筛选" else "筛选·${checked.size}"
        binding.tvWorkLabel.text = selectedLabelName
        if (forceRefresh) labelListeners.forEach { it(selectedLabelCode, list.toMutableList()) }
    }

    /** The filters in force besides the sort: the checked labels. */
    fun filters(): List<String> = selectedLabelCode?.split(",").orEmpty()

    /** Opens the label filter as a tap on its button would. */
    fun callFilterClick() {
        binding.tvWorkLabel.performClick()
    }

    fun addOnItemClickListener(listener: (Int) -> Unit) { itemClickListeners.add(listener) }
    fun addOnCityCodeSelectedCallListener(listener: (String?, MutableList<CityDataBean>) -> Unit) { citySelectedListeners.add(listener) }
    fun addOnNearbyCitySelectedListener(listener: (RxBusAddressBean) -> Unit) { nearbyCityListeners.add(listener) }
    fun addOnClickSynthesisListener(listener: (SortFilterBean?, String?, MutableList<CityDataBean>) -> Unit) { synthesisListeners.add(listener) }
    fun addOnClickNewestListener(listener: (SortFilterBean?, String?, MutableList<CityDataBean>) -> Unit) { newestListeners.add(listener) }
    fun addOnClickNearbyListener(listener: (SortFilterBean?, RxBusAddressBean) -> Unit) { nearbyListeners.add(listener) }
    fun addOnLabelSelectedListener(listener: (String?, MutableList<WorkLabelsBean>) -> Unit) { labelListeners.add(listener) }

    /** The picks as properties (the part-time list reads them so). */
    val selectedCityCode: String?
        @JvmName("selectedCityCodeValue") get() = getSelectedCityCode()
    val selectedCityName: String
        @JvmName("selectedCityNameValue") get() = getSelectedCityName()
    val selectCityLongitude: String?
        @JvmName("selectCityLongitudeValue") get() = getSelectCityLongitude()
    val selectCityLatitude: String?
        @JvmName("selectCityLatitudeValue") get() = getSelectCityLatitude()
}
