/*
 * Backs a work-type picker: it loads every work type once on an IO thread, and a StructProvider
 * supplied from outside turns that data into level-1 groups. Level-2 items, a sorted searchable
 * list, a selectable map keyed by id and the selected beans are all derived from there through
 * chained MediatorLiveData. Selection is kept as an id list that is pruned against the selectable
 * map whenever that map is rebuilt. A search key triggers a local filter on the computation
 * scheduler. In enhanced mode, searchFromRemote then pages through a backend endpoint, appending
 * to the same result list and reporting progress through a status LiveData.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTendencyResp
import com.torlanex.workimpl.bean.vo.WorkTypeSearchExtraVo
import com.torlanex.workimpl.bean.vo.WorkTypeSearchVo
import com.torlanex.workimpl.bean.vo.WorkTypeSelectorVo
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

/**
 * Level-1 data stays empty until both the loaded source and structProvider are set, so the screen
 * must assign structProvider.
 */
class WorkTypeSelectorViewModel(application: Application) : EasyAndroidViewModelKt(application) {
    /**
     * Enhanced-search states: every local search resets the state to 0; a remote load sets 1 when
     * more pages may follow, 2 when paging stops, and 3 when the first page returned nothing.
     */
    companion object {
        const val ENHANCED_SEARCH_NOT_STARTED = 0
        const val ENHANCED_SEARCH_HAS_MORE = 1
        const val ENHANCED_SEARCH_NO_MORE = 2
        const val ENHANCED_SEARCH_NOTHING = 3
    }

    /**
     * Read only once, from queryWorkTypeSource during init.
     */
    private val mWorkTypeService = WorkTypeService(application)
    //数据源
    private val mWorkTypeSourceLive: MutableLiveData<Pair<Set<WorkTypeBean>, Set<Pair<Long, Long>>>?> = MutableLiveData()
    //+ 构建结构器
    private val mStructProviderLive: MutableLiveData<WorkTypeSelectorActivity.StructProvider?> = MutableLiveData()
    //+ 一级代表 !两个源头和结构构造器任意更新会触发结构更新
    private val mWorkTypeLevel1Live = MediatorLiveData<List<WorkTypeSelectorVo>>()
    //>> 构建一级数据
    val workTypeLevel1Live: LiveData<List<WorkTypeSelectorVo>> = mWorkTypeLevel1Live

    //+ 二级代表 !一级数据变化会触发二级更新
    private val mWorkTypeLevel2Live = MediatorLiveData<List<WorkTypeSelectorVo>>()
    //>> 构建二级数据
    val workTypeLevel2Live: LiveData<List<WorkTypeSelectorVo>> = mWorkTypeLevel2Live

    /**
     * Flat, deduplicated and sorted list of the third-tier entries under the level-1 groups; local
     * search filters only this list.
     */
    private val mSearchableAreaLive = MediatorLiveData<List<WorkTypeBean>>()

    //+ 那些工种可以选择
    private val mSelectableAreaLive = MediatorLiveData<Map<Long, WorkTypeBean>?>()
    //>> 选择区域
    val selectableAreaLive : LiveData<Map<Long, WorkTypeBean>?> = mSelectableAreaLive

    /**
     * Ordered ids with the most recent selection at index 0; buildSelectableArea may rewrite this
     * list when the area is rebuilt.
     */
    private val mSelectedIdLive = MutableLiveData<List<Long>?>()
    //+ 已选的工种 !依赖于选择区域
    private val mSelectedBeanLive = MediatorLiveData<List<WorkTypeBean>?>()
    //>> 已选工种 !依赖于已选id
    val selectedBeanLive: LiveData<List<WorkTypeBean>?> = mSelectedBeanLive

    //>> 增强搜索模式
    private var mEnhancedSearch: Boolean = false
    /**
     * The setter is renamed on the JVM because the property's default setter would clash with the
     * explicit setEnhancedSearch(Boolean). Changing the flag does not rerun the current search;
     * the flag is read only when searchFromLocal runs.
     */
    var enhancedSearch: Boolean
        get() = mEnhancedSearch
        @JvmName("putEnhancedSearch") set(value) = setEnhancedSearch(value)

    //>> 增强搜索状态
    private val mEnhancedSearchLoadDataStatusLive: MutableLiveData<Int> = MutableLiveData(ENHANCED_SEARCH_NOT_STARTED)

    //>> 增强搜索一次加载结果状态
    private val mEnhancedSearchLoadDoneLive: MutableLiveData<Boolean> = MutableLiveData(false)
    val enhancedSearchLoadDataStatusLive: LiveData<Int> = mEnhancedSearchLoadDataStatusLive

    //>> 增强搜索一次加载结果状态
    val enhancedSearchLoadDoneLive: LiveData<Boolean> = mEnhancedSearchLoadDoneLive

    //远程搜索后台一页大小
    private val SEARCH_REMOTE_PAGE_SIZE = 20

    //远程搜索最大页数
    private val SEARCH_REMOTE_MAX_PAGE = 10

    //page 类型指的是后台分页
    private var mSearchFormRemotePage = 1

    //+搜索 !依赖于搜索关键字变化和可搜索区
    private val mSearchKeyLive: MutableLiveData<String?> = MutableLiveData<String?>();
    /**
     * Holds WorkTypeSearchVo entries and possibly one trailing WorkTypeSearchExtraVo, which is why
     * the element type is Any.
     */
    private val mSearchResultLive : MediatorLiveData<List<Any>?> = MediatorLiveData();
    //>> 搜索结果
    val searchResult: LiveData<List<Any>?> = mSearchResultLive
    //>> 搜索关键字
    val searchKeyLive: LiveData<String?> = mSearchKeyLive

    /**
     * Both search subscriptions are kept here instead of being passed to add(), so that each new
     * search can dispose the previous one before it can overwrite the results.
     */
    private var mSearchFromLocalDisposable: Disposable? = null
    private var mSearchFromRemoteDisposable: Disposable? = null

    //初始选中
    private val mInitializeSelectedIds: MutableList<Long> = mutableListOf()

    /**
     * Null until queryResumeCompetitiveWorkTypeSuggestions returns; a failed request sets it to an
     * empty list.
     */
    private val mResumeCompetitiveWorkTypeSuggestionsLive = MutableLiveData<List<ResumeCompetitiveWorkTypeSuggestionDto>?>(null)

    val resumeCompetitiveWorkTypeSuggestionsLive: LiveData<List<ResumeCompetitiveWorkTypeSuggestionDto>?> =
        mResumeCompetitiveWorkTypeSuggestionsLive



    /**
     * The LiveData graph is wired before the load starts, so the value posted by
     * queryWorkTypeSource reaches every derived LiveData.
     */
    init {
        mergeLives()
        queryWorkTypeSource()
    }

    /**
     * The two search subscriptions are not registered with add(), so they are disposed here
     * explicitly.
     */
    override fun onCleared() {
        super.onCleared()
        mSearchFromLocalDisposable?.dispose()
        mSearchFromRemoteDisposable?.dispose()
    }

    /**
     *
     * 通过id 查找 workTypeBean
     * @param ids id 列表
     */
    fun findWorkTypeById(ids: Collection<Long>) : List<WorkTypeBean> {
        // Keeps the input order and silently drops unknown ids; before the source loads, the
        // result is empty.
        val area = mSelectableAreaLive.value ?: emptyMap()
        return ids.mapNotNull { area[it] }
    }

    /**
     *
     * 通过id 查找 workTypeBean
     * @param id 工种id
     */
    fun findWorkTypeById(id: Long?) : WorkTypeBean? {
        val area = mSelectableAreaLive.value ?: emptyMap()
        return area[id]
    }

    /**
     *
     * 选择
     * @param id 工种id
     * @return true 工种可选
     */
    fun select(id: Long?) : Boolean {
        // While the area is still empty (not yet loaded), any non-null id is accepted;
        // buildSelectableArea prunes it later if it is not in the area.
        val area = mSelectableAreaLive.value ?: emptyMap()
        if (id == null || (area.isNotEmpty() && !area.containsKey(id))) return false
        // The list is copied so that a new list instance is set and observers fire. An id that is
        // already selected returns true without any change.
        val ids = mSelectedIdLive.value?.toMutableList() ?: mutableListOf()
        if (!ids.contains(id)) {
            ids.add(0, id)
            mSelectedIdLive.value = ids
        }

        return true
    }

    /**
     *
     * 取消选择
     * @param id 工种id
     */
    fun deselect(id: Long?): Boolean {
        // Returns true even when the id was not selected.
        if (id == null) return false
        val ids = mSelectedIdLive.value?.toMutableList() ?: mutableListOf()
        if (ids.remove(id)) mSelectedIdLive.value = ids
        return true
    }

    /**
     *
     * 重新选择
     * @param ids id 列表
     */
    fun reselect(ids: Collection<Long>){
        // With a null or empty area, every non-null id is kept unfiltered.
        mSelectedIdLive.value = filterValidSelectedId(ids.filterNotNull(), mSelectableAreaLive.value?.keys)
    }

    /**
     *
     * 初始选中
     * @param ids id 列表
     */
    fun initializeSelectedIds(ids: Collection<Long>){
        // The baseline stores the ids as given, not the filtered result, and
        // checkIfSelectedChanged compares against it.
        reselect(ids)
        mInitializeSelectedIds.clear()
        mInitializeSelectedIds.addAll(ids.filterNotNull())
    }

    /**
     * setHistorySelected appends. Duplicates are removed only within one call, so an id passed in
     * several calls appears several times and is picked more often by randomSelectedWorkTypeName.
     */
    var historySelected: List<Long> = emptyList()
    fun setHistorySelected(ids: Collection<Long>){
        historySelected += ids.filterNotNull().distinct()
    }

    /**
     *
     * 搜索
     * @param key 关键字
     */
    fun search(key: String?) {
        // postValue delivers the key on the main thread later, where the mediator runs
        // searchFromLocal.
        mSearchKeyLive.postValue(key);
    }

    /**
     *
     * 从远程进行搜索(增强模式)
     * @param firstPage 是否从第一页开始
     */
    fun searchFromRemote(
        firstPage: Boolean
    ){
        // Only the first page resets the counter; each success increments it.
        if (firstPage) mSearchFormRemotePage = 1
        // Level-1 ids other than 0 and -11 are joined into a comma list, e.g. ids 3 and 5 give
        // "3,5".
        val area = mWorkTypeLevel1Live.value.orEmpty().filter { it.self.id != 0L && it.self.id != -11L }.joinToString(",") { it.self.id.toString() }
        val key = mSearchKeyLive.value

        // A blank key returns before anything is disposed or any status changes.
        if (key.isNullOrBlank()) return
        mSearchFromRemoteDisposable?.dispose()

        //请求后台新岗位搜索结果
        mSearchFromRemoteDisposable = ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .queryWorkTypeTendency(
                SEARCH_REMOTE_PAGE_SIZE,
                mSearchFormRemotePage,
                area,
                key
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .run {
                // Only the first page goes through LoadingCountProcessTransformer; later pages are
                // reported through enhancedSearchLoadDoneLive.
                if (firstPage) compose(LoadingCountProcessTransformer<RespRoot<WorkTypeTendencyResp>?>(this@WorkTypeSelectorViewModel))
                else this
            }
            .compose(BusinessParamUnpackTransformer())
            .doFinally {
                // Posts false after the first page and true after later pages, on success or
                // failure.
                mEnhancedSearchLoadDoneLive.postValue(!firstPage)
            }
            .subscribe({
                //请求成功 更新下轮请求页码
                ++mSearchFormRemotePage
                //当前搜索结果
                val result = mSearchResultLive.value?.toMutableList() ?: mutableListOf()

                // 当最后一个元素是WorkTypeSearchExtraVo时移除(不考虑它的type)
                if (firstPage && result.lastOrNull() is WorkTypeSearchExtraVo) result.removeLastOrNull()

                // Entries for which create returns null are dropped.
                val newWork = (it?.tendencys ?: listOf()).mapNotNull{ e -> WorkTypeSearchVo.create(e) };

                //第一页没有新结果
                val noMore = newWork.isEmpty() && firstPage

                // When the first page is empty but local results exist, an end marker of type 2 is
                // appended. When both are empty, nothing is added and the list stays empty.
                if (noMore && result.isNotEmpty()) {
                    result.add(WorkTypeSearchExtraVo(2, "没有更多啦~"));
                } else {
                    result.addAll(newWork)
                }
                mSearchResultLive.value = result

                // Example: the first page succeeds, so the page becomes 2; with totalPage 3, 2 ≤
                // 10 and 3 ≥ 2 gives HAS_MORE. After page 10 succeeds, the page is 11 and exceeds
                // the limit, so the state is NO_MORE whatever totalPage says. A null totalPage
                // also gives NO_MORE.
                if (noMore) {
                    mEnhancedSearchLoadDataStatusLive.value = ENHANCED_SEARCH_NOTHING
                } else {
                    val totalPage = it.totalPage
                    if (mSearchFormRemotePage <= SEARCH_REMOTE_MAX_PAGE && totalPage != null && totalPage >= mSearchFormRemotePage) {
                        mEnhancedSearchLoadDataStatusLive.value = ENHANCED_SEARCH_HAS_MORE
                    } else {
                        mEnhancedSearchLoadDataStatusLive.value = ENHANCED_SEARCH_NO_MORE;
                    }
                }
            }, SystemErrorConsumer.justNetError(this))
    }

    /**
     * A null service result becomes an empty pair. Errors are swallowed by the empty handler,
     * leaving the source LiveData unset. postValue is needed because the callable runs on an IO
     * thread.
     */
    private fun queryWorkTypeSource() {
        Observable
            .fromCallable { mWorkTypeService.queryAllWorkType() ?: (setOf<WorkTypeBean>() to setOf<Pair<Long, Long>>()) }
            .subscribeOn(Schedulers.io())
            .subscribe({ mWorkTypeSourceLive.postValue(it) }, {})
            .apply { add(this) }
    }

    private fun mergeLives() {
        // !数据填充
        mWorkTypeLevel1Live.addSource(mWorkTypeSourceLive) { mWorkTypeLevel1Live.value = buildLevel1s(it, mStructProviderLive.value) }
        // Level 1 is rebuilt when either the source or the provider changes, each time using the
        // latest value of the other.
        mWorkTypeLevel1Live.addSource(mStructProviderLive) { mWorkTypeLevel1Live.value = buildLevel1s(mWorkTypeSourceLive.value, it) }
        mWorkTypeLevel2Live.addSource(mWorkTypeLevel1Live) { mWorkTypeLevel2Live.value = buildLevel2s(it) }
        mSearchableAreaLive.addSource(mWorkTypeLevel1Live) { mSearchableAreaLive.value = buildSearchableArea(it) }
        // The selectable map comes straight from the source's bean set and does not depend on the
        // provider.
        mSelectableAreaLive.addSource(mWorkTypeSourceLive) { mSelectableAreaLive.value = buildSelectableArea(it?.first); }
        mSelectedBeanLive.addSource(mSelectedIdLive) { mSelectedBeanLive.value = buildSelectedBean(it, mSelectableAreaLive.value) }
        // When the area changes, buildSelectableArea may first set pruned ids, so this observer
        // runs once with the old area and again with the new one.
        mSelectedBeanLive.addSource(mSelectableAreaLive) { mSelectedBeanLive.value = buildSelectedBean(mSelectedIdLive.value, it) }
        // !search
        mSearchResultLive.addSource(mSearchableAreaLive) { searchFromLocal(it, mSearchKeyLive.value) }
        // Local search reruns whenever either the key or the searchable list changes.
        mSearchResultLive.addSource(mSearchKeyLive) { searchFromLocal(mSearchableAreaLive.value, it) }
    }

    private fun buildLevel1s(source: Pair<Set<WorkTypeBean>, Set<Pair<Long, Long>>>?, provider: WorkTypeSelectorActivity.StructProvider?): List<WorkTypeSelectorVo> {
        // The provider receives the bean set and the set of id pairs; a null result from the
        // provider becomes an empty list.
        return if (source == null || provider == null) emptyList() else provider.buildWorkTypeStruct(source.first, source.second) ?: emptyList()
    }

    private fun buildLevel2s(level1s: Collection<WorkTypeSelectorVo>?): List<WorkTypeSelectorVo> {
        // Children of every level-1 group except id 0, flattened in order.
        return if (level1s == null) emptyList() else level1s.filter { it.self.id != 0L }.flatMap { it.children }
    }

    /**
     * Only grandchildren with link 0 and an id other than -11 are kept, and the first bean for
     * each id wins.
     */
    private fun buildSearchableArea(level1s: List<WorkTypeSelectorVo>?): List<WorkTypeBean> {
        return level1s.orEmpty().asSequence()
            .filter { it.self.id != 0L }
            .flatMap { it.children }
            .flatMap { it.children }
            .filter { it.self.link == 0L && it.self.id != -11L }
            .map { it.self }
            .distinctBy { it.id }
            // 名称短的在前, 同长度时层级高的在前, 再按id升序
            .sortedWith(Comparator { left, right ->
                val leftLength = left.name?.length ?: 0
                val rightLength = right.name?.length ?: 0
                // Example: two names of length 2 with levels 3 and 2 put the level-3 bean first. A
                // null name counts as length 0 and a null level as 0, so nameless beans sort
                // first.
                when {
                    leftLength < rightLength -> -1
                    leftLength > rightLength -> 1
                    else -> {
                        val leftLevel = left.level ?: 0
                        val rightLevel = right.level ?: 0
                        when {
                            leftLevel > rightLevel -> -1
                            leftLevel < rightLevel -> 1
                            else -> left.id.compareTo(right.id)
                        }
                    }
                }
            })
            .toList()
    }

    private fun buildSelectableArea(workTypes: Collection<WorkTypeBean>?) : Map<Long, WorkTypeBean>? {
        if (workTypes == null) return null

        // Only beans with link 0 and an id other than -11 are selectable; a later duplicate id
        // replaces an earlier one.
        val area = workTypes.filter { it.link == 0L && it.id != -11L }.associateBy { it.id }
        val tempSelectedIds: List<Long>? = mSelectedIdLive.value;
        val selectedIds = filterValidSelectedId(tempSelectedIds, area.keys)
        // Side effect: current selections are pruned to the new area, and the id list is written
        // back only if the pruning changed it. Example: ids [4, 9] with area {4} give [4].
        if (tempSelectedIds != selectedIds) mSelectedIdLive.value = selectedIds

        return area
    }

    private fun buildSelectedBean(ids: List<Long>?, area: Map<Long, WorkTypeBean>?) : List<WorkTypeBean>? = if (ids == null || area == null) null else ids.mapNotNull { area[it] }
    /**
     * An empty or null area means no filtering, so ids chosen before loading pass through
     * unchanged.
     */
    private fun filterValidSelectedId(ids: List<Long>?, area: Set<Long>?) : List<Long>? = (area ?: emptySet()).let { validArea -> if (validArea.isEmpty()) ids else ids?.filter { validArea.contains(it) } }

    private fun searchFromLocal(area: List<WorkTypeBean>?, key: String?) {
        // Any local or remote search in flight is cancelled, and the enhanced state is reset
        // before the new local results arrive.
        mSearchFromLocalDisposable?.dispose()
        mSearchFromRemoteDisposable?.dispose()
        mEnhancedSearchLoadDataStatusLive.postValue(ENHANCED_SEARCH_NOT_STARTED)
        // A blank key or an empty area clears the results synchronously, with no background work.
        if (key.isNullOrBlank() || area.isNullOrEmpty()) mSearchResultLive.value = null
        else {
            mSearchFromLocalDisposable = Observable
                .fromCallable {
                    // Case-sensitive substring match on name, pinyin or initials. Beans sharing a
                    // name collapse to the first one in the sorted order.
                    val result = area
                        .filter {
                            (it.name?.contains(key) == true) ||
                                    (it.pinyin?.contains(key) == true) ||
                                    (it.pinyinInitials?.contains(key) == true)
                        }
                        .distinctBy { it.name }
                        .map { WorkTypeSearchVo(1, it.name, it, listOf()) }

                    //如果是增强模式 在本地结果后面加入查找更多的入口
                    if (mEnhancedSearch) {
                        // The entry title differs depending on whether any local match was found;
                        // searchFromRemote removes this entry when its first page returns.
                        val title =
                            if (result.isEmpty()) "查找\"" + key + "\"" else "查找全部相关结果";
                        val info = WorkTypeSearchExtraVo(1, title);
                        return@fromCallable result + info;
                    }

                    return@fromCallable result;
                }
                .subscribeOn(Schedulers.computation()) // !run on background thread
                .observeOn(AndroidSchedulers.mainThread()) // !return to main thread
                .subscribe {
                    //更新
                    mSearchResultLive.value = it
                }
        }
    }

    var structProvider: WorkTypeSelectorActivity.StructProvider?
        get() = mStructProviderLive.value
        set(provider) {
            // Setting the provider rebuilds level 1 and everything derived from it.
            mStructProviderLive.value = provider
        }

    val randomSelectedWorkTypeName: String get() =
        if (historySelected.isNotEmpty()) {
            // The index falls in [0, size). The fixed literal is returned when the history is
            // empty or the chosen id is not in the selectable area.
            val index = Random(System.nanoTime()).nextInt(0, historySelected.size)
            findWorkTypeById(historySelected[index])?.name ?: "水电改造"
        } else {
            "水电改造"
        }

    fun checkIfSelectedChanged() : Boolean{
        // Compares sets, so order and duplicates are ignored. A null selected-bean value compares
        // unequal to any baseline set and yields true.
        return mInitializeSelectedIds.toSet() != mSelectedBeanLive.value?.map { it.id }?.toSet()
    }

    fun queryResumeCompetitiveWorkTypeSuggestions(){
        val disposable = ApiManager.getAnnotationApiService<MApiOfWork>(MApiOfWork::class.java).getResumeCompetitiveWorkTypeSuggestions()
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Suggestions whose work type is already selected are skipped, and at most 6 are
                // kept.
                val selectedWorkTypeIds = mSelectedBeanLive.value?.map { it.id }?.toSet() ?: emptySet()
                val suggestions = it?.list?.filterNotNull()?.filter { !selectedWorkTypeIds.contains(it.workTypeId) }?.take(6) ?: emptyList()
                mResumeCompetitiveWorkTypeSuggestionsLive.value = suggestions
            }, Consumer {
                // On error the LiveData gets an empty list, so observers can tell a failed request
                // from the initial null.
                mResumeCompetitiveWorkTypeSuggestionsLive.value = emptyList()
            })
        add(disposable)
    }

    fun setEnhancedSearch(enable: Boolean) {
        // Takes effect only on the next local search.
        mEnhancedSearch = enable
    }
}
