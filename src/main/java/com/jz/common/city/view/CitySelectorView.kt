package com.jz.common.city.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.R
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.adapter.CitySelectorAdapter
import com.jz.common.city.adapter.DistractSelectorAdapter
import com.jz.common.city.adapter.ProvinceSelectorAdapter
import com.jz.common.city.adapter.SearchCityAdapter
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.location.ICityLocationService
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.city.stragety.ISelectorMode
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.tagflow.TagFlowLayout
import com.jz.scaffold.visible

/**
 * The city selector of a page of its own: the search box, the picked places' tags and the columns
 * of provinces, cities and districts from the city table, run by a selector mode (one place when
 * the settings allow one, else several).
 */
class CitySelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var params: CitySelectorParams? = null
    private var mode: ISelectorMode? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.common_view_city_selector, this, true)
        listOf(R.id.rv_province, R.id.rv_city, R.id.rv_district, R.id.rv_search_city).forEach {
            findViewById<RecyclerView>(it).layoutManager = LinearLayoutManager(context)
        }
        findViewById<RecyclerView>(R.id.rv_province).adapter = ProvinceSelectorAdapter()
        findViewById<RecyclerView>(R.id.rv_city).adapter = CitySelectorAdapter()
        findViewById<RecyclerView>(R.id.rv_district).adapter = DistractSelectorAdapter()
        findViewById<RecyclerView>(R.id.rv_search_city).adapter = SearchCityAdapter()
    }

    fun initParamsConfig(citySelectorParams: CitySelectorParams) {
        params = citySelectorParams
    }

    /** Builds the mode on the city table and shows the lists, the places [listener] picked last time picked again. */
    fun start(listener: ICitySelectorListener) {
        val p = params ?: CitySelectorParams()
        val m = if (p.configSelectorMaxNum() <= 1) SingleSelectorMode() else MultipleSelectorMode()
        mode?.onDetachedFromWindow()
        mode = m
        m.initParamsConfig(p)
        m.bindParentView(this)
        m.bindTagFlowView(findViewById<TagFlowLayout>(R.id.tag_flow_selected_city))
        m.bindSearchCityView(findViewById<CommonSearchEditTextContainer>(R.id.search_city_view), findViewById(R.id.rv_search_city))
        m.bindProvinceRv(findViewById(R.id.rv_province))
        m.bindCityRv(findViewById(R.id.rv_city))
        m.bindDistrictRv(findViewById(R.id.rv_district))
        m.addOnCitySelectorListener(listener)
        m.setAllCityDataList(cityTree(p))
        m.initCitySelectorData()
    }

    /** "确定": the picks go to the listener. */
    fun getMultipleSelectorCityData() {
        mode?.getMultipleSelectorCityData()
    }

    /** Leaving with back: the picks go to the listener. */
    fun getBackPressedCityData() {
        mode?.getBackPressedCityData()
    }

    fun showVoiceRecognizerDialog() {
        mode?.showVoiceRecognizerDialog()
    }

    /**
     * Offers the located city at the head ([scene]: what the location is used for); a tap locates
     * the phone through the registered location service and opens its place.
     */
    fun openLocation(scene: String) {
        val tv = findViewById<TextView>(R.id.tv_city_location)
        tv.text = params?.openLocationTips ?: context.getString(R.string.common_city_selector_locate)
        tv.contentDescription = scene
        tv.visible(true)
        tv.setOnClickListener {
            val service = ServiceHelper.getServiceProvider(ICityLocationService::class.java) ?: return@setOnClickListener
            service.setLocationCallbackListener { ok, location ->
                val city = location.cityCode
                if (ok && !city.isNullOrEmpty()) {
                    post { mode?.locateCallback(city, location.hometownCode ?: city) }
                }
            }
            service.startNetWorkLocation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mode?.onDetachedFromWindow()
        mode = null
    }

    /** Provinces with their cities (and their districts at list level 3), the "all" items heading each list the settings ask for. */
    private fun cityTree(p: CitySelectorParams): MutableList<CityDataBean> {
        val byParent = NewCityDataRepo.getOriginalCityData().orEmpty().groupBy { it.parentCode }
        fun children(place: CityDataBean, depth: Int): MutableList<CityDataBean>? {
            val list = byParent[place.code]?.toMutableList() ?: return null
            if (depth < p.configListLevel()) list.forEach { it.list = children(it, depth + 1) }
            val all = (depth == 2 && p.configShowAllCityItem()) || (depth == 3 && p.configShowAllDistrictItem())
            if (all) {
                list.add(0, CityDataBean(place.parentCode, place.code, "全" + place.name, place.fullName))
            }
            return list
        }
        val tree = byParent[CityDataRepo.NATIONAL_CODE].orEmpty().toMutableList()
        tree.forEach { it.list = children(it, 2) }
        if (p.configShowAllProvinceItem()) tree.add(0, CityDataRepo.initNationalData())
        return tree
    }
}
