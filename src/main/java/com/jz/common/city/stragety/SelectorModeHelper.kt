package com.jz.common.city.stragety

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jz.common.R
import com.jz.common.city.bean.CityDataBean
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.edittext.CommonSearchEditTextContainer

/** What the selector modes share: the settings in use, the voice input per page, the picked places' tags and order. */
object SelectorModeHelper {
    private var paramsHelper: CitySelectorParamsHelper? = null
    private val voiceHelpers = HashMap<Context, VoiceRecognizerDialogHelper>()

    fun setCitySelectorParamsHelper(helper: CitySelectorParamsHelper) {
        paramsHelper = helper
    }

    /** The page's selector is gone: its voice input and settings are dropped. */
    fun release(context: Context) {
        voiceHelpers.remove(context)?.dismissVoiceRecognizerDialog()
        paramsHelper = null
    }

    /** Speech into the search box: what is said becomes the keyword. */
    fun showVoicePopup(context: Context, searchCityView: CommonSearchEditTextContainer?, historySelectedCityCodes: List<String>) {
        val activity = context as? FragmentActivity ?: return
        val helper = voiceHelpers.getOrPut(context) { VoiceRecognizerDialogHelper(activity) }
        helper.showVoiceRecognizerDialog("请说出城市名称") { result ->
            val text = result.originContent ?: return@showVoiceRecognizerDialog
            searchCityView?.editText?.setText(text)
            searchCityView?.editText?.setSelection(text.length)
        }
    }

    /** One picked place's tag (its name in `tv_selected_city`). */
    fun getItemTagFlowView(context: Context): View =
        LayoutInflater.from(context).inflate(R.layout.common_item_selected_city_tag, null, false)

    /** The picked places in the order they were picked before (those picked now after them). */
    fun sortSelectedItemList(selectedItemList: MutableList<CityDataBean>, historySelectedCityCodes: List<String>) {
        selectedItemList.sortBy { historySelectedCityCodes.indexOf(it.code).let { i -> if (i < 0) Int.MAX_VALUE else i } }
    }
}

/** The city tree's accessors as the selector modes call them. */
fun CityDataBean.getCode(): String = code
fun CityDataBean.getName(): String = name
fun CityDataBean.getList(): MutableList<CityDataBean>? = list
fun CityDataBean.isSelected(): Boolean = isSelected
