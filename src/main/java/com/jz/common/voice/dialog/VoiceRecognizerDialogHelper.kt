/*
 * Wraps a bottom voice-input dialog for one FragmentActivity. It first requests RECORD_AUDIO
 * permission, then builds a single VoiceRecognizerBottomDialog on the first grant and reuses it
 * for later calls. Recognized text either goes straight to the caller or is first sent to the
 * server, which turns it into city and work-type lists. The helper observes the activity
 * lifecycle, so on destroy it releases the recognizer and disposes any pending request. Companion
 * functions build sample phrases from random city codes and work-type names, falling back to
 * defaults, and pick random entries from recognition results.
 */
package com.jz.common.voice.dialog

import android.Manifest
import android.content.Context
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.bean.VoiceRecognizerResultCityBean
import com.jz.common.bean.VoiceRecognizerResultWorkTypeBean
import com.jz.common.city.DataTools
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 语音识别弹窗帮助工具类
 */
class VoiceRecognizerDialogHelper(private val activity: FragmentActivity) : DefaultLifecycleObserver {

    /**
     * Because the helper registers itself here, onDestroy runs automatically with the activity and
     * callers never need to clean up by hand.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Holds only the most recent server recognition request, because getRecognitionResults
     * disposes the old one before storing a new one.
     */
    private var mDisposable: Disposable? = null

    /**
     * Stays null until permission is first granted, then is reused, so settings applied only
     * through the builder are fixed by the first call.
     */
    private var mVoiceRecognizerBottomDialog: VoiceRecognizerBottomDialog? = null

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Releasing here and disposing the request below keeps results and UI updates from
        // arriving after the activity is destroyed.
        mVoiceRecognizerBottomDialog?.releaseVoiceRecognizer()
        mDisposable?.dispose()
    }

    /**
     * Does nothing if the dialog was never built, for example when permission was denied.
     */
    fun dismissVoiceRecognizerDialog() {
        mVoiceRecognizerBottomDialog?.dismissPopup()
    }

    fun showRecognitionFailedUIStatus() {
        mVoiceRecognizerBottomDialog?.showRecognitionFailedUIStatus()
    }

    /**
     * Returns null until the first successful show, so callers must handle a missing dialog.
     */
    val voiceRecognizerDialog get() = mVoiceRecognizerBottomDialog

    /**
     * 显示语音录音输入弹窗
     *
     * @param templateContent 语音输入参考文案
     * @param addRecognizingUIStatus 是否添加"语音识别中"UI状态，默认不添加
     * @param requiresServerRecognition 是否需要主动向服务器请求识别结果
     * @param onVoiceContentCallback 获取语音结果文本回调
     */
    fun showVoiceRecognizerDialog(
        templateContent: String?,
        addRecognizingUIStatus: Boolean = false,
        requiresServerRecognition: Boolean = false,
        onVoiceContentCallback: (VoiceRecognizerResultBean) -> Unit,
    ) {
        // Fixes maxVoiceSeconds at 0 and filterPunc at 1, then goes through the middle overload,
        // which adds a maxContentLength of 100.
        showVoiceRecognizerDialog(
            templateContent = templateContent,
            maxVoiceSeconds = 0,
            filterPunc = 1,
            addRecognizingUIStatus = addRecognizingUIStatus,
            requiresServerRecognition = requiresServerRecognition,
            onVoiceContentCallback = onVoiceContentCallback
        )
    }

    /**
     * 显示语音录音输入弹窗，默认最大可输入文本长度为100
     *
     * @param templateContent 语音输入参考文案
     * @param maxVoiceSeconds 语音最大录制时长
     * @param filterPunc 是否过滤标点
     * @param addRecognizingUIStatus 是否添加"语音识别中"UI状态，默认不添加
     * @param requiresServerRecognition 是否需要主动向服务器请求识别结果
     * @param onVoiceContentCallback 获取语音结果文本回调
     */
    fun showVoiceRecognizerDialog(
        templateContent: String?,
        maxVoiceSeconds: Int = 0,
        filterPunc: Int = 0,
        addRecognizingUIStatus: Boolean = false,
        requiresServerRecognition: Boolean = false,
        onVoiceContentCallback: (VoiceRecognizerResultBean) -> Unit,
    ) {
        // Pins maxContentLength at 100 and leaves the remaining options at their defaults: no
        // audio saving, empty format, no dismiss callback.
        showVoiceRecognizerDialog(
            templateContent = templateContent,
            maxContentLength = 100,
            maxVoiceSeconds = maxVoiceSeconds,
            filterPunc = filterPunc,
            addRecognizingUIStatus = addRecognizingUIStatus,
            requiresServerRecognition = requiresServerRecognition,
            onVoiceContentCallback = onVoiceContentCallback
        )
    }

    /**
     * 显示语音录音输入弹窗
     *
     * @param templateContent 语音输入参考文案
     * @param maxContentLength 最大可输入文本长度
     * @param maxVoiceSeconds 语音最大录制时长
     * @param filterPunc 是否过滤标点
     * @param saveAudioFile 是否保存音频文件，默认不保存
     * @param audioFileFormat 音频文件格式
     * @param addRecognizingUIStatus 是否添加"语音识别中"UI状态，默认不添加
     * @param requiresServerRecognition 是否需要主动向服务器请求识别结果
     * @param onDismissCallback 弹窗结束回调
     * @param onVoiceContentCallback 获取语音结果文本回调
     */
    fun showVoiceRecognizerDialog(
        templateContent: String?,
        maxContentLength: Int = 0,
        maxVoiceSeconds: Int = 0,
        filterPunc: Int = 0,
        saveAudioFile: Boolean = false,
        audioFileFormat: String? = "",
        addRecognizingUIStatus: Boolean = false,
        requiresServerRecognition: Boolean = false,
        onDismissCallback: (() -> Unit)? = null,
        onVoiceContentCallback: (VoiceRecognizerResultBean) -> Unit,
    ) {
        // Wraps non-empty text in Chinese quotation marks, so 北京，水电改造 becomes “北京，水电改造”; null or
        // empty input gives an empty string, not quotes.
        val templateContentStr = if (templateContent?.isNotEmpty() == true) {
            "“$templateContent”"
        } else {
            ""
        }
        // Read from the same permission singleton and passed along with the RECORD_AUDIO request.
        val voiceInfo = XPermissionUtils.getInstance().voiceInfo
        XPermissionUtils.getInstance().getPermission(activity,
            object : PermissionResultListener {
                override fun GrantedPermission() {
                    // On the first grant, every option of this call goes into the builder,
                    // including the dismiss callback and the optional recognizing status.
                    if (mVoiceRecognizerBottomDialog == null) {
                        mVoiceRecognizerBottomDialog = VoiceRecognizerBottomDialog.Builder {
                            VoiceRecognizerBottomDialog(activity)
                        }
                            .addOnVoiceContentCallback { content, _, _ ->
                                // 需要服务器识别时先请求识别结果，否则直接回调原始文本
                                if (requiresServerRecognition) {
                                    getRecognitionResults(content, onVoiceContentCallback)
                                } else {
                                    onVoiceContentCallback.invoke(VoiceRecognizerResultBean().apply {
                                        originContent = content
                                    })
                                }
                            }
                            .setTemplateContent(templateContent = templateContentStr)
                            .setMaxVoiceSeconds(maxVoiceSeconds = maxVoiceSeconds)
                            .setMaxContentLength(maxContentLength = maxContentLength)
                            .setFilterPunc(filterPunc = filterPunc)
                            .setSaveAudioFile(saveAudioFile = saveAudioFile)
                            .setAudioFileFormat(audioFileFormat = audioFileFormat.orEmpty())
                            .also {
                                if (addRecognizingUIStatus) {
                                    it.addRecognizingUIStatus()
                                }
                                it.setOnDialogDismissListener { popup -> onDismissCallback?.invoke() }
                            }
                            .build()
                    } else {
                        // When the dialog already exists, only the content callback and template
                        // text of this call are applied; its length, duration, punctuation, audio,
                        // status and dismiss arguments have no effect.
                        mVoiceRecognizerBottomDialog?.let { dialog ->
                            dialog.addOnVoiceContentCallback { content, _, _ ->
                                // 需要服务器识别时先请求识别结果，否则直接回调原始文本
                                if (requiresServerRecognition) {
                                    getRecognitionResults(content, onVoiceContentCallback)
                                } else {
                                    onVoiceContentCallback.invoke(VoiceRecognizerResultBean().apply {
                                        originContent = content
                                    })
                                }
                            }
                            dialog.setTemplateContent(templateContentStr)
                        }
                    }
                    // Runs on both branches, so each granted call shows the dialog.
                    mVoiceRecognizerBottomDialog?.show()
                }

                // On denial nothing is built or shown; the user only sees a toast.
                override fun DeniedPermission() {
                    JgjCommonToast.instance()
                        .showShortToast(activity, "权限未打开，请先授权", -2)
                }
            },
            voiceInfo,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * 触发语音文本转换结果
     *
     * @param content 语音结果文本
     * @param onVoiceContentCallback 获取语音结果文本回调
     */
    internal fun getRecognitionResults(
        content: String,
        onVoiceContentCallback: (VoiceRecognizerResultBean) -> Unit,
    ) {
        // Cancels the previous request so only the newest text can reach the callback, e.g. when
        // two recognitions finish quickly, the first server reply is dropped.
        mDisposable?.dispose()
        // Sends the raw recognized text as the single form field text.
        val formData = ArrayMap<String, String>()
        formData["text"] = content
        // Results are observed on the main thread because both branches either update the dialog
        // UI or invoke the caller's callback.
        mDisposable = CommonRepository.getVoiceRecognitionResults(formData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success()) {
                    // A null payload becomes an empty bean; since it has no lists, it then falls
                    // through to the failure status below.
                    val resultBean = it.data ?: VoiceRecognizerResultBean()
                    resultBean.originContent = content
                    // A response counts as usable only if at least one city or work type came
                    // back; otherwise the dialog shows failure and the callback is not invoked.
                    if (resultBean.cityList.isNullOrEmpty() && resultBean.workTypeList.isNullOrEmpty()) {
                        showRecognitionFailedUIStatus()
                    } else {
                        onVoiceContentCallback.invoke(resultBean)
                    }
                } else {
                    showRecognitionFailedUIStatus()
                }
                // Logs the full response after handling it, for both usable and failed results.
                LogProxy.instance().d("VoiceRecognizer", "succeed: ${JsonProxy.instance().toJson(it)}")
            }, {
                // On a network or parsing error the caller's callback is never invoked; only the
                // dialog's failure status changes.
                LogProxy.instance().e("VoiceRecognizer", "error: $it")
                showRecognitionFailedUIStatus()
            })
    }

    /**
     * Stateless helpers; the randomness comes from shuffled() on each call, so repeated calls may
     * return different values.
     */
    companion object {

        /**
         * Fallback phrases used by the template builders when no usable city or work type is
         * chosen.
         */
        const val DEFAULT_CITY_NAME = "北京"
        const val DEFAULT_WORK_TYPE_NAME = "水电改造"

        /**
         * 获取模板语音文本
         *
         * @param workTypeNameList 工种名称集合
         * @param cityCodeList 城市CODE集合
         */
        fun getTemplateContent(workTypeNameList: List<String>, cityCodeList: List<String>): String =
            "${getCityDataTemplateContent(cityCodeList)}，${getWorkTypeDataTemplateContent(workTypeNameList)}"

        /**
         * 获取模板城市语音文本
         *
         * @param cityCodeList 城市CODE集合
         */
        fun getTemplateContentByCityCodes(cityCodeList: List<String>): String =
            getCityDataTemplateContent(cityCodeList)

        /**
         * 获取模板工种语音文本
         *
         * @param workTypeNameList 工种名称集合
         */
        fun getTemplateContentByWorkTypeNames(workTypeNameList: List<String>): String =
            getWorkTypeDataTemplateContent(workTypeNameList)

        /**
         * 获取语音录音识别结果返回数据中随机的城市数据
         *
         * @param cityList 城市结果集合
         * @param limitCityLevel 限制城市层级
         */
        fun getRecognitionResultRandomCityData(
            cityList: List<VoiceRecognizerResultCityBean>?,
            limitCityLevel: Int
        ): CityDataBean? =
            if (cityList.isNullOrEmpty()) {
                null
            } else {
                // Out-of-range levels are clamped, so 0 behaves as province level 1 and 5 as
                // county level 3.
                val findCityList: List<String> = when (limitCityLevel.coerceIn(1, 3)) {
                    // 格式化城市层级为省级
                    1 -> cityList.filter { !it.province.isNullOrEmpty() }
                        .mapNotNull { it.province }
                    // 格式化城市层级为市级
                    2 -> {
                        // Level 2 prefers city names and falls back to provinces only when no
                        // entry has a city; if any entry has a city, entries without one are
                        // ignored.
                        cityList.filter { !it.city.isNullOrEmpty() }
                            .mapNotNull { it.city }.ifEmpty {
                                cityList.filter { !it.province.isNullOrEmpty() }
                                    .mapNotNull { it.province }
                            }
                    }

                    else -> {
                        // Level 3 tries counties, then cities, then provinces, and each fallback
                        // applies to the whole list, not to each entry.
                        cityList.filter { !it.county.isNullOrEmpty() }
                            .mapNotNull { it.county }.ifEmpty {
                                cityList.filter { !it.city.isNullOrEmpty() }
                                    .mapNotNull { it.city }
                            }.ifEmpty {
                                cityList.filter { !it.province.isNullOrEmpty() }
                                    .mapNotNull { it.province }
                            }
                    }
                }
                // Empty only when no entry has a name at any allowed level, e.g. all provinces,
                // cities and counties are null or blank.
                if (findCityList.isEmpty()) {
                    null
                } else {
                    // Picks one name at random and looks it up by name.
                    CityDataRepo.queryCityDataByName(findCityList.shuffled().take(1).first())
                }
            }

        /**
         * 获取语音录音识别结果返回数据中随机的工种数据
         *
         * @param workTypeList 工种结果集合
         */
        fun getRecognitionResultRandomWorkTypeData(workTypeList: List<VoiceRecognizerResultWorkTypeBean>?): VoiceRecognizerResultWorkTypeBean? =
            if (workTypeList.isNullOrEmpty()) {
                null
            } else {
                // Picks one work type at random; the list is known to be non-empty here, so
                // first() cannot throw.
                workTypeList.shuffled().take(1).first()
            }

        /**
         * 获取模板城市语音文本
         *
         * @param cityCodeList 城市CODE集合
         */
        private fun getCityDataTemplateContent(cityCodeList: List<String>): String {
            // Beijing is kept when the list is empty or the chosen code is the national one.
            var templateContent = DEFAULT_CITY_NAME
            if (cityCodeList.isNotEmpty()) {
                val templateCityCode = cityCodeList.shuffled().take(1).first()
                // A code equal to the national data code keeps the default, so [nationalCode]
                // yields 北京; any other code is turned into a name and passed through
                // DataTools.reduceArea.
                if (CityDataRepo.initNationalData().code != templateCityCode) {
                    templateContent = DataTools.reduceArea(CityDataRepo.getCityName(templateCityCode))
                }
            }
            return templateContent
        }

        /**
         * 获取模板工种语音文本
         *
         * @param workTypeNameList 工种名称集合
         */
        private fun getWorkTypeDataTemplateContent(workTypeNameList: List<String>): String {
            // Keeps the default work type when the list is empty.
            var templateContent = DEFAULT_WORK_TYPE_NAME
            if (workTypeNameList.isNotEmpty()) {
                val templateWorkTypeName = workTypeNameList.shuffled().take(1).first()
                // An empty name keeps the default, and no other name is tried; with ["", "木工"],
                // about half the calls return 水电改造.
                if (templateWorkTypeName.isNotEmpty()) {
                    templateContent = templateWorkTypeName
                }
            }
            return templateContent
        }

        /**
         * 语音输入结束提示
         */
        fun showVoiceInputEndTips(context: Context) {
            // Only shows a toast; it does not dismiss the dialog or stop recognition.
            JgjCommonToast.instance()
                .showShortToast(context, "语音输入结束，如需继续请点击语音输入按钮~", 0)
        }
    }
}
