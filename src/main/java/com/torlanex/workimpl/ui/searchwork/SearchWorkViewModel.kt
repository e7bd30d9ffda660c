/*
 * Backs the work search screen with LiveData for search results, typed-keyword suggestions, hot
 * and guessed words, and voice recognition output. At construction it loads the filtered,
 * level-sorted work type list on an IO thread. It also wires a PublishProcessor so that each
 * string passed to searchKeyWork is mapped on an IO thread into suggestions. Suggestion matching
 * reads the work type and keyword lists from LiveData values, so matches stay empty until those
 * loads have posted. Every Rx subscription is passed to add.
 */
package com.torlanex.workimpl.ui.searchwork

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.searchwork.SearchGuessWordsBean
import com.torlanex.workimpl.bean.searchwork.SearchHotWordsBean
import com.torlanex.workimpl.bean.searchwork.SearchKeyWordsBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.WorkTypeService
import com.jz.basic.network.ApiManager
import com.jz.common.bean.VoiceRecognizerResultBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.extension.checkResponseAndUnpack
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.showBusinessError
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

class SearchWorkViewModel(application: Application)
    : EasyAndroidViewModelKt(application) {

    /**
     * Each emission pairs experiment_group with the deduplicated list that searchWork produced.
     */
    var workList = MutableLiveData<Pair<String?, List<WorkListEntity>?>>()
    var workListError = MutableLiveData<String>()
    val searchKeyWordResult = MutableLiveData<List<String>?>()// 输入关键词的热词列表
    val searchHotWordResult = MutableLiveData<List<SearchHotWordsBean>?>()//热门搜索标签
    private val _workTypeLevel3Live = MutableLiveData<List<WorkTypeBean>>()//工种列表
    val searchGuessWordResult = MutableLiveData<List<SearchGuessWordsBean>?>() //猜测搜索词
    private val searchKeyWords = MutableLiveData<List<SearchKeyWordsBean>?>() //搜索关键词
    private val processor = PublishProcessor.create<String>()//发布者

    private val _recognitionResultDataLiveData =
        MutableLiveData<Pair<List<CityDataBean>, List<WorkTypeDto>>>()
    val recognitionResultDataLiveData: LiveData<Pair<List<CityDataBean>, List<WorkTypeDto>>>
        get() = _recognitionResultDataLiveData

    init {
        add(
            Observable.fromCallable {
                // Keeps only entries whose link is 0. Entries with a null level sort first, then
                // the rest by descending level, so levels 1, null, 3 become null, 3, 1. A null
                // query result becomes an empty list.
                WorkTypeService(application).queryAllWorkType()?.first
                    ?.filter { it.link == 0L }
                    ?.sortedWith(Comparator { o1, o2 -> if (o1?.level != null && o2?.level != null) o2.level!!.compareTo(o1.level!!) else if (o1?.level != null) 1 else if (o2?.level != null) -1 else 0 })
                    ?: emptyList()
            }.subscribeOn(Schedulers.io()).subscribe {
                _workTypeLevel3Live.postValue(it)
            }
        )
        // 初始化Processor，监听输入的文字，然后动态获取关联数据
        add(processor.observeOn(Schedulers.io()).switchMap { value ->
            // 先获取搜索关键词数据
            var keyWordsData = searchKeyWords.value ?: emptyList<SearchKeyWordsBean>()
            // When getKeywordList has not posted yet, this fetches the keywords with a blocking
            // call on the IO thread. A failed fetch yields an empty list instead of ending the
            // processor stream.
            if (keyWordsData.isEmpty()) {
                keyWordsData = runCatching {
                    ApiManager.getAnnotationApiService(MApiOfWork::class.java).getSearchKeyWords()
                        .exceptionSystemOrBusiness().blockingFirst().data
                }.getOrDefault(arrayListOf())
            }
            // Stores the list so later inputs can skip the fetch. postValue applies
            // asynchronously, so an input that arrives right after may still see the empty value.
            searchKeyWords.postValue(keyWordsData)
            // 获取工种列表
            val dataList = _workTypeLevel3Live.value ?: emptyList()
            // 1、搜索关键词包含英文字母的情况，大小写都算
            // 2、搜索关键词是 中文或者其他输入法的情况
            val list = if ("[a-zA-Z]".toRegex().containsMatchIn(value)) {
                val workTypeList = dataList.filter {
                    it.name?.contains(value) == true || it.pinyin?.contains(value) == true || it.pinyinInitials?.contains(value) == true
                }.mapNotNull { it.name?.takeIf { it.isNotBlank() } }
                // At most 15 work type names are suggested.
                workTypeList.take(15)
            } else {
                // Needs an exact key_word match, and the tips string is split on commas, so tips
                // "a,b" gives two suggestions.
                keyWordsData.filter { it.key_word == value }
                    .flatMap { it.tips.split(",") }
            }
            Flowable.just(list)
        }.subscribe({ searchKeyWordResult.postValue(it) }, { it.printStackTrace() })
        )
    }

    /**
     * dataList holds the items already shown and is used only to drop repeats from the new page.
     */
    fun searchWork(map: HashMap<String, Any>, dataList: List<WorkListEntity> = ArrayList()) {
        add(ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java).searchWork(map)
            .showSystemError(this)
            .showBusinessError(this)
            .map {
                val data = it.data
                // A failed response still posts its message, and the mapping goes on with whatever
                // data came back.
                if (!it.success()) {
                    workListError.postValue(it.msg)
                }
                val list = workListDeWeight(data?.list, dataList)
                // Copies the response's sess_data onto every kept entity.
                if (it.data?.sess_data != null) {
                    list.forEach { entity -> entity.sessData = it.data?.sess_data }
                }
                // 将去重后的数据赋值回原来的数据list
                it.data?.list = list.toMutableList()
                Pair(it.data?.experiment_group, it.data?.list)
            }.subscribeOn(Schedulers.io())
            .subscribe({
                workList.postValue(it)
            }, {
                // Any error in the chain, including ones raised inside map, posts this fixed
                // message.
                workListError.postValue("数据异常")
            }))
    }

    fun getHotList(fromPage: Int) {
        // fromPage 2 requests hot word type 5; every other value requests type 1. Only the first
        // 10 words are kept.
        val type = if (fromPage == 2) 5 else 1
        val observable =
            ApiManager.getAnnotationApiService(MApiOfWork::class.java).getHotWords(type).checkResponseAndUnpack()
        add(observable.map {
            (it.list ?: emptyList<SearchHotWordsBean>()).take(10)
        }.subscribeIo()
            .subscribe({ data ->
                searchHotWordResult.postValue(data)
            }, { it.printStackTrace() }))
    }

    /**
     * Preloads the keywords that the suggestion processor reads, sparing it a blocking fetch.
     */
    fun getKeywordList() {
        add(
            ApiManager.getAnnotationApiService(MApiOfWork::class.java).getSearchKeyWords()
                .checkResponseAndUnpack().subscribeIo().subscribe({
                    // 给已加载的搜索关键词数据对象赋值
                    searchKeyWords.postValue(it)
                }, { it.printStackTrace() })
        )
    }

    fun searchKeyWork(search: String) {
        // Each call emits into the processor built in init. Results arrive through
        // searchKeyWordResult.
        processor.onNext(search)
    }

    /**
     * 去掉新数据中与已加载数据（最近 MAX_TRAVERSE_COUNT 条）pid 重复的项
     */
    private fun workListDeWeight(
        newList: List<WorkListEntity>?,
        dataList: List<WorkListEntity>
    ): List<WorkListEntity> {
        //去重重复item
        if (dataList.isNotEmpty() && newList != null) {
            // Only pids from the last MAX_TRAVERSE_COUNT loaded items are compared. With loaded
            // pids {7, 9}, new pids 7 and 8 keep only 8. New items with a null pid are always
            // kept.
            val recommended = dataList.takeLast(MAX_TRAVERSE_COUNT).mapNotNull { it.work_info?.pid }.toSet()
            return newList.filter { recommended.contains(it.work_info?.pid)==false }
        } else {
            // When nothing is loaded yet, the new list passes through unchanged, and a null list
            // becomes empty.
            return newList ?: emptyList()
        }
    }

    /**
     * 获取相关猜测搜索词
     */
    fun getGuessList() {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java).getGuessWords().subscribeIo()
            .subscribe({ data ->
                searchGuessWordResult.postValue(data?.data?.words)
            }, { it.printStackTrace() }))
    }

    /**
     * 组装语音输入模版内容
     */
    fun getVoiceInputTemplateContent(
        selectedWorkTypeList: List<WorkTypeDto>?,
        selectedCities: List<CityDataBean>?
    ): String {
        val cityIdList = selectedCities?.map { it.code } ?: emptyList()
        // Work types with a null or empty name are left out of the template.
        val workTypeNameList = selectedWorkTypeList?.filter { !it.name.isNullOrEmpty() }?.map { it.name!! } ?: emptyList()
        return VoiceRecognizerDialogHelper.getTemplateContent(
            workTypeNameList,
            cityIdList
        )
    }

    /**
     * 处理语音识别结果
     */
    fun handleRecognitionResultData(resultBean: VoiceRecognizerResultBean) {
        val cityDataList = ArrayList<CityDataBean>()
        // 处理位置信息，随机选取一个城市
        val randomCityData = VoiceRecognizerDialogHelper.getRecognitionResultRandomCityData(
            resultBean.cityList,
            3
        )
        // A null pick leaves the city list empty.
        if (randomCityData != null) {
            cityDataList.add(randomCityData)
        }
        // 处理工种信息
        val workTypeDtoList = ArrayList<WorkTypeDto>()
        var list = resultBean.workTypeList
        // With more than 5 recognized work types, 5 are chosen at random. For example, 8 results
        // give 5 in shuffled order, and 4 results are kept as they are.
        if ((list?.size ?: 0) > 5) {
            // 工种随机一定数量
            list = list?.shuffled()?.take(5)
        }
        list?.forEach { workTypeBean ->
            val dto = WorkTypeDto()
            dto.id = workTypeBean.id
            dto.name = workTypeBean.name
            workTypeDtoList.add(dto)
        }
        // Uses setValue rather than postValue, so this method must run on the main thread.
        _recognitionResultDataLiveData.value = Pair(cityDataList, workTypeDtoList)
    }

    companion object {
        // 去重时最多比对的已加载数据数量
        private const val MAX_TRAVERSE_COUNT = 2000
    }
}
