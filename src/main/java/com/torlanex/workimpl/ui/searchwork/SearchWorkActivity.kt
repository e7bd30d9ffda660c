/*
 * Runs a job search screen that switches between a suggestion page (history, hot, guess and
 * keyword lists) and a paged result list. Text searches from typing, a tapped chip, a keyword
 * suggestion, a launch keyword or a voice result set searchTxt and markFrom and end in search(),
 * which records history, hides the keyboard, shows the result page and asks the list to load. The
 * list's refresh and load-more listeners build a request from shared state (cities, work types,
 * sortCode, searchTxt, page) and call the view model, whose LiveData results are handled in
 * subscribeData. History is read and written in a store chosen by fromPage, so fromPage is set in
 * initData before any history is read.
 */
package com.torlanex.workimpl.ui.searchwork

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayoutManager
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.searchwork.SearchGuessWordsBean
import com.torlanex.workimpl.bean.searchwork.WorkTextBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.recyclerview.decoration.VerticalListDivDecoration
import com.jz.basic.tools.StringUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.markEventSearchRecruitInfo
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.utils.RecommendSwitchHelper
import com.jz.common.voice.VoiceRecognizerUtil
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.dp
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.extension.toJsonString
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivitySearchWorkBinding

/**
 * Registered under the same path that start builds, so start's navigation opens this activity.
 */
@Route(path = "/work_impl/work/search_work")
class SearchWorkActivity : BasicUiActivity() {
    /**
     * Created on the first voice tap, reused after that, and released in onDestroy.
     */
    private var mVoiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null
    /**
     * Set by the trigger of a search (1 search button or keyboard action, 2 history chip, 3 hot
     * chip, 4 keyword suggestion or launch keyword, 5 guess chip, 6 voice) and reported with the
     * next result; markRecruitInfo resets it to 0, and 0 makes the reported keyword empty.
     */
    private var markFrom = 0

    /**
     * Holds the loaded results; its data goes to the view model on load-more and decides the empty
     * view on error.
     */
    private var workAdapter: WorkListSearchAdapter? = null

    private val viewBinding: WorkActivitySearchWorkBinding by viewBindings()
    private val viewModel: SearchWorkViewModel by viewModels()

    /**
     * 1-based page sent as "pg"; refresh sets it to 1 and load-more raises it, and the workList
     * observer compares it with 1 to choose between replacing and appending.
     */
    private var page = 1
    /** A load-more that failed: the next load-more asks for the same page again. */
    private var loadMoreFailed = false

    /**
     * A var because initData and updateHistory replace it with a new list of at most 5 names,
     * newest first, and hand that list to the adapter through setData.
     */
    private var historySearchList = arrayListOf<WorkTextBean>()
    /**
     * Each hot-word result is appended here and the list is never cleared.
     */
    private val hotSearchList = arrayListOf<WorkTextBean>()
    /**
     * Backing list of the guess adapter; showGuessList rebuilds it from guessResult and always
     * puts guessDailyBean last.
     */
    private val guessSearchList = arrayListOf<SearchGuessWordsBean>()
    /**
     * Raw guess words gathered from the view model; showGuessList filters them against the
     * history.
     */
    private val guessResult = arrayListOf<SearchGuessWordsBean>()
    /**
     * Shared by reference with SearchWorkKeywordAdapter, so clearing, refilling and notifying
     * refreshes the list without a new adapter.
     */
    private val keywordList = arrayListOf<String>()

    /**
     * Replaced by the city selector's result and refilled in place by a voice result; joined into
     * "city_code" by requestBody.
     */
    private var selectedCities: ArrayList<CityDataBean> = arrayListOf()
    /**
     * Replaced by the work type selector's result and refilled in place by a voice result; joined
     * into "work_type" by requestBody.
     */
    private var selectedWorkTypeList: ArrayList<WorkTypeDto> = arrayListOf()

    /**
     * Sent to the adapter and the request as is; markRecruitInfo maps it to its own code (6 to 1,
     * 2 to 3, anything else to 2).
     */
    private var sortCode = 6
    /**
     * Its id 1 selects the first branch of the guess click handler, so tapping it opens a page
     * instead of searching.
     */
    private val guessDailyBean = SearchGuessWordsBean(1, "日结好工作")
    /**
     * The text sent as "search_text"; while it is empty, search() does nothing.
     */
    private var searchTxt = ""
    /**
     * Read from the intent in initData; 1 and 2 choose the history store, and 2 also sends "from"
     * 5 and passes true to the work type selector.
     */
    private var fromPage = 1

    /**
     * These keys are written by start and read back in initData and getVoiceInputTemplateContent.
     */
    companion object {
        const val SEARCH_WORK_TYPES = "SEARCH_WORK_TYPES"
        const val SEARCH_WORK_TYPE_ID = "SEARCH_WORK_TYPE_ID"

        const val SEARCH_WORK_CITY = "SEARCH_WORK_CITY"

        const val SEARCH_WORK_KEY = "SEARCH_WORK_KEY"

        const val SEARCH_WORK_FROM_PAGE = "SEARCH_WORK_FROM_PAGE"

        /**
         * @param workTypes 已选中的工作类型
         * @param keyWord 搜索关键词
         * @param cities 已选中的城市
         * @param newWorkTypes 语音输入模板使用的工作类型
         * @param fromPage 来源页面
         */
        @JvmStatic
        /** The part-time home's search: its cities and its tabs' work types ([fromType] the page it comes from). */
        fun start(selectedCityList: List<CityDataBean>?, mLastSelectWorkTypeList: List<WorkTypeDto>?, fromType: Int) =
            start(workTypes = mLastSelectWorkTypeList, cities = selectedCityList, fromPage = fromType)

        /**
         * Null lists become empty ArrayLists, so the receiver always finds a list under each key;
         * a null keyWord reaches initData as null and counts as no keyword.
         */
        fun start(
            workTypes: List<WorkTypeDto>? = null,
            keyWord: String? = null,
            cities: List<CityDataBean>? = null,
            newWorkTypes: List<WorkTypeDto>? = null,
            fromPage: Int = 1
        ) {
            // newWorkTypes goes under SEARCH_WORK_TYPES, which only feeds the voice template,
            // while workTypes goes under SEARCH_WORK_TYPE_ID and becomes the starting selection.
            ARouter.getInstance()
                .build("/work_impl/work/search_work")
                .withSerializable(
                    SEARCH_WORK_TYPES,
                    (newWorkTypes ?: emptyList()).toArrayList()
                )
                .withSerializable(
                    SEARCH_WORK_TYPE_ID,
                    (workTypes ?: emptyList()).toArrayList()
                )
                .withSerializable(SEARCH_WORK_CITY, (cities ?: emptyList()).toArrayList())
                .withString(SEARCH_WORK_KEY, keyWord)
                .withInt(SEARCH_WORK_FROM_PAGE, fromPage)
                .navigation()
        }
    }


    /**
     * Observers are registered before initData sends its first requests, and initView runs before
     * initData because initData hands the history list to the adapter that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        MIStatusBar.setStatusBarColor(R.color.scaffold_fg_light_1)
        subscribeUI(viewModel)
        subscribeData()
        initView()
        initData()
    }

    private fun subscribeData() {

        // Each emission pairs a plan string with a result list; the list is reported first, while
        // page and markFrom still describe this request.
        viewModel.workList.observe(this) {
            markRecruitInfo(it.first.orEmpty(), it.second)
            // The first page replaces the adapter's contents after removing repeated pids, e.g.
            // items with pids 7, 7, 9 keep the first 7 and the 9; later pages are appended without
            // this step.
            if (page == 1) {
                viewBinding.rcWorkList.refreshLayout.finishRefresh()
                if (it.second.isNullOrEmpty()) {
                    viewBinding.rcWorkList.showEmptyView()
                } else viewBinding.rcWorkList.hideEmptyView()
                // 按岗位 pid 去重
                workAdapter?.addNewDataList(
                    doAdInsert(
                        it.second?.distinctBy { e -> e.work_info?.pid }?.toMutableList(),
                        true
                    )
                )
                viewBinding.rcWorkList.recyclerView.smoothScrollToPosition(0)
                // With 5 or fewer items after the first page, e.g. 3 results,
                // forceAutoLoadMoreNosense is called on the refresh layout right away.
                if ((workAdapter?.data?.size ?: 0) <= 5)
                    viewBinding.rcWorkList.refreshLayout.forceAutoLoadMoreNosense()

            } else {
                // An empty later page ends paging with no more data; page keeps its raised value
                // until the next refresh.
                if (it.second.isNullOrEmpty()) {
                    viewBinding.rcWorkList.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    viewBinding.rcWorkList.refreshLayout.finishLoadMore()
                    workAdapter?.addData(
                        doAdInsert(it.second, false) ?: emptyList()
                    )
                }

            }

        }
        // Suggestions show only while the suggestion page is visible and there is at least one
        // keyword.
        viewModel.searchKeyWordResult.observe(this) {
            it.toJsonString().logE()
            keywordList.clear()
            keywordList.addAll(it.orEmpty())
            viewBinding.rvKeyword.adapter?.notifyDataSetChanged()
            viewBinding.rvKeyword.visibility =
                if (viewBinding.clSearchPage.visibility == View.VISIBLE && keywordList.isNotEmpty())
                    View.VISIBLE else View.GONE
        }
        // Hot words are appended to what is already there, and the title is shown only when this
        // batch has any.
        viewModel.searchHotWordResult.observe(this) {
            val workTextBeans = it.orEmpty().map { w ->
                WorkTextBean(w.keyword.orEmpty())
            }

            hotSearchList.addAll(workTextBeans)
            viewBinding.rvHot.adapter?.notifyDataSetChanged()
            viewBinding.tvHot.visibility = if (workTextBeans.isNotEmpty()) View.VISIBLE else View.GONE
        }
        // A null or empty result adds nothing, but the guess list is still rebuilt.
        viewModel.searchGuessWordResult.observe(this) {
            if (!it.isNullOrEmpty()) {
                guessResult.addAll(it)
            }
            showGuessList()
        }
        // The refresh spinner is stopped on every error; for page 2 or higher the flag makes the
        // next load-more ask for the same page, e.g. page 3 fails, page stays 3 and the retry
        // sends pg 3.
        viewModel.workListError.observe(this) {
            viewBinding.rcWorkList.refreshLayout.finishRefresh()
            if (page > 1) {
                loadMoreFailed = true
                viewBinding.rcWorkList.refreshLayout.finishLoadMore()
            }
            // The empty view depends on what is already loaded, so a failed load-more keeps
            // earlier results on screen.
            if (workAdapter?.data.isNullOrEmpty())
                viewBinding.rcWorkList.showEmptyView()
            else viewBinding.rcWorkList.hideEmptyView()
        }

        // A recognized list that is not empty replaces the current selection; an empty one leaves
        // the selection as it was.
        viewModel.recognitionResultDataLiveData.observe(this) {

            val recognizedCityList = it.first
            val recognizedWorkTypeList = it.second
            if (recognizedCityList.isNotEmpty()) {
                viewBinding.tvWorkArea.text = CitySelectorHelper.formatCityName(recognizedCityList)
                selectedCities.clear()
                selectedCities.addAll(recognizedCityList)
            }

            if (recognizedWorkTypeList.isNotEmpty()) {
                viewBinding.tvWorkType.text = selectedWorkTypesText(recognizedWorkTypeList)
                selectedWorkTypeList.clear()
                selectedWorkTypeList.addAll(recognizedWorkTypeList)
            }

            // performAutoSearch reads the input field, which the voice dialog callback has already
            // filled with the recognized text.
            markFrom = 6
            performAutoSearch()
        }
    }

    private fun initView() {

        VoiceRecognizerUtil.performVoiceInputView(
            this@SearchWorkActivity,
            viewBinding.viewVoiceInput
        )

        viewBinding.ivBack.setOnClickListener {
            finish()
        }
        // Logged as a toolbar click, then searches with whatever is in the input field.
        viewBinding.tvSearch.setOnClickListener {
            markEvent("搜索", 6)
            markFrom = 1
            performAutoSearch()
        }
        // Writes null to the history store that fromPage picks, hides the history block and
        // rebuilds the guesses, so words hidden by the old history can show again.
        viewBinding.tvClear.setOnClickListener {
            historySearchList.clear()
            setHistorySearchWork(null)
            viewBinding.rvHistory.adapter?.notifyDataSetChanged()
            viewBinding.clLatest.visibility =
                if (historySearchList.isNotEmpty()) View.VISIBLE else View.GONE
            showGuessList()
        }
        // Empties the input and goes back to the suggestion page with the keyboard open.
        viewBinding.ivClear.setOnClickListener {
            showSearchPage(true)
            viewBinding.etInput.setText(null)
            keyboard(true)
        }

        viewBinding.viewVoiceInput.setOnClickListener {
            showVoiceRecognizerDialog()
        }

        // The selector gets the current city codes, or a list holding the single code "0" when
        // none is selected.
        viewBinding.clWorkArea.setOnClickListener {
            markEvent("城市", 2)
            val cityCode = selectedCities.map { v -> v.code }.toArrayList()
            CitySelectorHelper.openPageSearchWork(
                context = this,
                unlimitedSelection = true,
                selectedCityDataList = (cityCode.ifEmpty {
                    arrayListOf("0")
                }).toArrayList()
            ) { result ->
                if (result.resultCode != Activity.RESULT_OK) return@openPageSearchWork
                // A result that is not RESULT_OK leaves the selection alone, and a missing extra
                // gives an empty selection; the reload uses the current searchTxt without passing
                // through search(), so history is not touched.
                val newSelectedCities = (result.data?.getSerializableExtra("cityDataList")
                        as? ArrayList<CityDataBean>
                        ?: emptyList<CityDataBean>()).toArrayList()

                viewBinding.tvWorkArea.text = CitySelectorHelper.formatCityName(newSelectedCities)
                selectedCities = newSelectedCities
                viewBinding.rcWorkList.autoRequestData()
            }
        }
        // Passes the current ids and, as the last flag, whether fromPage is 2; a cancelled result
        // keeps the old selection.
        viewBinding.clWorkType.setOnClickListener {
            markEvent("工种", 3)
            val selectWorkTypeIds = selectedWorkTypeList.mapNotNull { v -> v.id }.toArrayList()
            WorkTypeSelectorUtils.showWorkTypePageForSearch(
                this,
                selectWorkTypeIds,
                null,
                fromPage == 2
            ) { result ->
                if (result.resultCode != Activity.RESULT_OK) return@showWorkTypePageForSearch
                val newSelectedWorkTypes = (result.data?.getSerializableExtra("selectedWorkTypeDtoList")
                        as? List<WorkTypeDto>
                        ?: emptyList()).toArrayList()
                viewBinding.tvWorkType.text = selectedWorkTypesText(newSelectedWorkTypes)
                selectedWorkTypeList = newSelectedWorkTypes
                viewBinding.rcWorkList.autoRequestData()
            }
        }

        viewBinding.rvKeyword.apply {
            layoutManager = LinearLayoutManager(this@SearchWorkActivity)
            addItemDecoration(
                VerticalListDivDecoration(
                    dividerColor = 0xfff5f5f5.toInt(),
                    dividerSize = 1.dp,
                    paddingStart = 16.dp,
                    paddingEnd = 16.dp,
                    isLastItemDecorated = false,
                    isFirstItemDecorated = false
                )
            )
            // Tapping a suggestion fills the input, hides this list (visibility here is
            // rvKeyword's) and searches with markFrom 4.
            adapter = SearchWorkKeywordAdapter(keywordList = keywordList) {
                viewBinding.etInput.setText(it)
                markFrom = 4
                visibility = View.GONE
                searchTxt = it
                search()
            }
            // Touching the list hides the keyboard; returning false lets the list still handle the
            // touch.
            setOnTouchListener { _, _ ->
                keyboard(false)
                false
            }
        }

        viewBinding.rvHistory.apply {
            layoutManager = FlexboxLayoutManager(this@SearchWorkActivity)
            // Names longer than 10 characters show in the input as their first 7 plus "...", e.g.
            // a 12-character name shows 7; searchTxt keeps the full name for the request.
            adapter = SearchWorkHistoryAdapter(historySearchList) {
                viewBinding.etInput.setText(
                    if (it.search_name.length <= 10) {
                        it.search_name
                    } else it.search_name.subSequence(0, 7).toString() + "..."
                )
                markFrom = 2
                searchTxt = it.search_name
                search()
            }
        }
        viewBinding.rvHot.apply {
            layoutManager = FlexboxLayoutManager(this@SearchWorkActivity)
            // Hot chips use the same adapter type as history but put the full name in the input.
            adapter = SearchWorkHistoryAdapter(hotSearchList) {
                viewBinding.etInput.setText(it.search_name)
                markFrom = 3
                searchTxt = it.search_name
                search()
            }
        }
        viewBinding.rvGuess.apply {
            layoutManager = FlexboxLayoutManager(this@SearchWorkActivity)
            guessSearchList.clear()
            // When the switch hides recommendations, the title and list are hidden and the daily
            // bean is not added.
            val shouldHideRecommendUi = RecommendSwitchHelper.shouldHideRecommendUi()
            viewBinding.tvGuess.visibility = if (shouldHideRecommendUi) View.GONE else View.VISIBLE
            visibility = if (shouldHideRecommendUi) View.GONE else View.VISIBLE
            if (!shouldHideRecommendUi) {
                guessSearchList.add(guessDailyBean)
            }

            // Ids 1 and 2 open a page and log the click without searching; any other guess fills
            // the input, is added to history and is searched.
            adapter = SearchWorkGuessAdapter(this@SearchWorkActivity, guessSearchList) {
                when (it.id) {
                    1 -> { //日结好工作
                        CommonH5NavigationUtil.jumpToDailyPage("/search")
                        val markInfo = MeerkatMap().append("user_id", UserManager.getUserId().toInt())
                            .append("page", "/search").append("title", it.word)
                            .append("query", "").append("id", it.id).append("block", "main")
                        AppMarKEventUtil.initialize().clickInfo(markInfo)
                    }
                    2 -> {
                        CommonH5NavigationUtil.jumpToReliablePage("/search")
                        val markInfo = MeerkatMap().append("user_id", UserManager.getUserId().toInt())
                            .append("page", "/search").append("title", it.word)
                            .append("query", "").append("id", it.id).append("block", "main")
                        AppMarKEventUtil.initialize().clickInfo(markInfo)
                    }
                    else -> {
                        viewBinding.etInput.setText(
                            if (it.word.length <= 10) {
                                it.word
                            } else it.word.subSequence(0, 7).toString() + "..."
                        )
                        markFrom = 5
                        // search() calls updateHistory again with the same word, and updateHistory
                        // removes the earlier copy, so the word appears once.
                        updateHistory(it.word)
                        searchTxt = it.word
                        search()
                    }
                }
            }
        }

        // The adapter gets the same sort code that requestBody sends.
        workAdapter = WorkListSearchAdapter(this).apply {
            sortType = sortCode
        }
        workAdapter?.setOnItemClickListener(viewBinding.rcWorkList.recyclerView, intArrayOf())
        viewBinding.rcWorkList.run {
            // Sets the empty layout first, so the tip text view exists when it is looked up.
            setEmptyView(R.layout.scaffold_view_empty)
            findViewById<TextView>(R.id.tv_empty_tips).text = "暂时没有该岗位信息哦~"
            recyclerView.layoutManager = LinearLayoutManager(this@SearchWorkActivity)
            recyclerView.adapter = workAdapter
            // page is raised before building the body, so "pg" asks for the next page (the same
            // one again after a failed load-more). The loaded items are passed along with it.
            addOnLoadMoreListener {
                if (!loadMoreFailed) page++
                loadMoreFailed = false
                // The loaded items go along with the request, while refresh sends only the body.
                viewModel.searchWork(requestBody(), workAdapter?.data ?: mutableListOf())
            }
            // Refresh starts again from page 1 and clears any pending retry of a failed page.
            addOnRefreshListener {
                page = 1
                loadMoreFailed = false
                viewModel.searchWork(requestBody())
            }

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        notifyAdItemChanged()
                    }
                }
            })
        }

        viewBinding.etInput.apply {
            // Returning false lets the editor still run its default handling of the action.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    markFrom = 1
                    viewBinding.rvKeyword.visibility = View.GONE
                    searchTxt = viewBinding.etInput.text.toString()
                    search()
                }
                false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // The clear icon follows the text length; the suggestion check is posted, so it
                // reads clSearchPage visibility after the current event.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewBinding.ivClear.visibility =
                        if ((s?.length ?: 0) != 0) View.VISIBLE else View.GONE
                    viewBinding.etInput.post {
                        // 联想词列表仅在搜索页可见且有输入时展示
                        viewBinding.rvKeyword.visibility =
                            if (!s.isNullOrEmpty() && viewBinding.clSearchPage.visibility == View.VISIBLE && keywordList.isNotEmpty())
                                View.VISIBLE else View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            // Focusing the input goes back to the suggestion page; keyboard(false) clears focus,
            // so hiding the keyboard does not switch pages.
            setOnFocusChangeListener { v, hasFocus ->
                viewBinding.etInput.post {
                    if (hasFocus) {
                        if (viewBinding.clSearchPage.visibility != View.VISIBLE) {
                            showSearchPage(true)
                        }
                    }
                }
            }
        }

    }

    private fun initData() {
        // Read before the history, because getHistorySearchWork and setHistorySearchWork both
        // choose their store by fromPage.
        fromPage = intent.getIntExtra(SEARCH_WORK_FROM_PAGE, 1)
        viewBinding.tvLatest.text = "最近搜索"
        // Sorts by create_time, newest first, when there is more than one entry, keeps 5 and
        // strips line breaks from names, e.g. 8 stored entries show the 5 newest.
        historySearchList = getHistorySearchWork().apply {
            if (size > 1) {
                sortByDescending { it.create_time }
            }
        }
            .take(5)
            .onEach {
                it.search_name = it.search_name.replace("\n", "")
            }.toArrayList()
        (viewBinding.rvHistory.adapter as? SearchWorkHistoryAdapter)?.setData(historySearchList)
        viewBinding.rvHistory.adapter?.notifyDataSetChanged()
        viewBinding.clLatest.visibility =
            if (historySearchList.isNotEmpty()) View.VISIBLE else View.GONE

        // Hot words are always requested with fromPage, keywords are always requested, and guesses
        // only while recommendations are shown.
        viewModel.getHotList(fromPage)
        if (!RecommendSwitchHelper.shouldHideRecommendUi()) {
            viewModel.getGuessList()
        }

        viewModel.getKeywordList()

        selectedCities = (intent.getSerializableExtra(SEARCH_WORK_CITY)
                as? List<CityDataBean>
                ?: emptyList<CityDataBean>()).toArrayList()

        viewBinding.tvWorkArea.text = CitySelectorHelper.formatCityName(selectedCities)

        // Keeps up to 5 types picked at random from the launch list, e.g. 8 passed in gives 5 in
        // random order; with none, the label keeps its layout text.
        selectedWorkTypeList = (intent.getSerializableExtra(SEARCH_WORK_TYPE_ID)
                as? List<WorkTypeDto>
                ?: emptyList<WorkTypeDto>()).shuffled().take(5).toArrayList()
        val searchKeyword = intent.getStringExtra(SEARCH_WORK_KEY)
        if (selectedWorkTypeList.isNotEmpty())
            viewBinding.tvWorkType.text = selectedWorkTypesText(selectedWorkTypeList)

        // A launch keyword searches at once with markFrom 4; otherwise opening the suggestion page
        // and keyboard is posted to run after the layout pass.
        if (!searchKeyword.isNullOrEmpty()) {
            searchTxt = searchKeyword
            viewBinding.etInput.setText(searchKeyword)
            markFrom = 4
            viewBinding.rvKeyword.visibility = View.GONE
            keyboard(false)
            showSearchPage(false)
            search()
        } else {
            viewBinding.root.post {
                showSearchPage(true)
                keyboard(true)
            }
        }

    }

    /**
     * Shared by the search button and the voice result; it takes the text from the input field,
     * not from searchTxt.
     */
    private fun performAutoSearch() {
        viewBinding.rvKeyword.visibility = View.GONE
        searchTxt = viewBinding.etInput.text.toString()
        search()
    }


    /**
     * Uses the current work type selection, or else up to 5 random types from the
     * SEARCH_WORK_TYPES extra, together with the selected cities.
     */
    private fun getVoiceInputTemplateContent(): String {
        val workTypeList =
            selectedWorkTypeList.ifEmpty {
                (intent.getSerializableExtra(SEARCH_WORK_TYPES)
                        as? List<WorkTypeDto>
                        ?: emptyList()).shuffled().take(5).toArrayList()
            }
        return viewModel.getVoiceInputTemplateContent(workTypeList, selectedCities)
    }


    /**
     * The callback puts the recognized text in the input with the caret at its end and passes the
     * result to the view model, whose recognitionResultDataLiveData observer updates the filters
     * and searches.
     */
    private fun showVoiceRecognizerDialog() {
        markEvent("语音", 1)
        keyboard(false)
        showSearchPage(true)
        val voiceInputTemplateContent = getVoiceInputTemplateContent()
        mVoiceRecognizerDialogHelper = mVoiceRecognizerDialogHelper
            ?: VoiceRecognizerDialogHelper(this@SearchWorkActivity)
        mVoiceRecognizerDialogHelper?.showVoiceRecognizerDialog(
            templateContent = voiceInputTemplateContent,
            requiresServerRecognition = true
        ) {
            viewBinding.etInput.apply {
                setText(it.originContent.orEmpty())
                setSelection(this.text?.length ?: 0)
            }
            viewModel.handleRecognitionResultData(it)
            mVoiceRecognizerDialogHelper?.dismissVoiceRecognizerDialog()
        }
    }

    /**
     * The label for the work types: none gives "全部工作", one gives its name limited by
     * getSpecifyLengthString to 5, and more gives a count, e.g. 3 types give "工作·3".
     */
    private fun selectedWorkTypesText(selectedWorkTypeList: List<WorkTypeDto>): String {
        return when (selectedWorkTypeList.size) {
            0 -> "全部工作"
            1 -> StringUtils.getSpecifyLengthString(selectedWorkTypeList.firstOrNull()?.name, 5)

            else -> "工作·${selectedWorkTypeList.size}"
        }
    }


    /**
     * Moves the name to the front and keeps 5, e.g. [a,b,c,d,e] plus c gives [c,a,b,d,e] and plus
     * f gives [f,a,b,c,d]; then saves, updates the adapter and rebuilds the guesses.
     */
    private fun updateHistory(search_name: String) {

        val mHistorySearchList = historySearchList.filter {
            it.search_name != search_name
        }.toMutableList()
        val workTextBean = WorkTextBean(search_name = search_name)
        mHistorySearchList.apply {
            add(0, workTextBean)
        }

        historySearchList = mHistorySearchList.take(5).toArrayList()
        setHistorySearchWork(historySearchList)
        (viewBinding.rvHistory.adapter as? SearchWorkHistoryAdapter)?.setData(
            historySearchList
        )
        viewBinding.rvHistory.adapter?.notifyDataSetChanged()
        viewBinding.clLatest.visibility =
            if (historySearchList.isNotEmpty()) View.VISIBLE else View.GONE
        showGuessList()
    }


    /**
     * fromPage 1 and 2 read separate stores and keep only the first entry for each name; any other
     * fromPage gives an empty history.
     */
    private fun getHistorySearchWork(): ArrayList<WorkTextBean> {
        return when (fromPage) {
            1 -> {
                (SPCompatUtils.getHistorySearchWork() ?: emptyList()).distinctBy {
                    it.search_name
                }.toArrayList()
            }
            2 -> {
                (SPCompatUtils.getHistorySearchWorkForPartTime() ?: emptyList()).distinctBy {
                    it.search_name
                }.toArrayList()
            }
            else -> arrayListOf()
        }
    }

    /**
     * For any fromPage other than 1 or 2, nothing is written.
     */
    private fun setHistorySearchWork(list: ArrayList<WorkTextBean>?) {
        if (fromPage == 1)
            SPCompatUtils.setHistorySearchWork(list)
        if (fromPage == 2)
            SPCompatUtils.setHistorySearchWorkForPartTime(list)
    }

    /**
     * Records history before loading, so the history and guess lists are current when the user
     * returns to the suggestion page.
     */
    private fun search() {
        if (searchTxt.isEmpty()) return
        updateHistory(searchTxt)
        keyboard(false)
        showSearchPage(false)
        viewBinding.rcWorkList.autoRequestData()
    }

    /**
     * The suggestion page and the result page are never visible together.
     */
    private fun showSearchPage(visible: Boolean) {
        viewBinding.clSearchPage.visibility = if (visible) View.VISIBLE else View.GONE
        viewBinding.clSearchResult.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun keyboard(show: Boolean) {
        if (show) {
            viewBinding.etInput.requestFocus()
            KeyboardUtils.showKeyboard(viewBinding.etInput, false)
        } else {
            viewBinding.etInput.clearFocus()
            KeyboardUtils.hideKeyboard(viewBinding.etInput)
        }
    }

    /**
     * city_code is left out when no city is selected, but work_type is always sent, as an empty
     * string for no types, and a null id is sent as 0; e.g. ids 3 and 8 give "3,8".
     */
    private fun requestBody(): HashMap<String, Any> {
        val body = hashMapOf<String, Any>()
        if (selectedCities.isNotEmpty()) {
            body["city_code"] = selectedCities.joinToString(",") { c ->
                c.code.orEmpty()
            }
        }

        body["work_type"] = selectedWorkTypeList.joinToString(",") { a ->
            (a.id ?: 0L).toString()
        }
        body["sort"] = sortCode
        body["search_text"] = searchTxt
        body["pg"] = page
        body["show_work_types"] = 1
        body["from"] = 1
        body["pagesize"] = 20
        // cur_location is added only when the GPS city code is not null.
        val cityCode = CommonLocationInfoUtil.getLocationInfoFromGps().cityCode
        cityCode?.let {
            body["cur_location"] = it

        }
        // Overwrites the "from" value set above, so only fromPage decides it.
        val from = if (fromPage == 2) {
            5 //兼职
        } else {
            1
        }
        body["from"] = from

        // Also passes the search text to the adapter on every request.
        workAdapter?.updateSearch((body["search_text"].toString()))
        return body
    }

    /**
     * Converts pids, city codes and type ids for the report, dropping null pids and ids and empty
     * codes; markFrom is reset afterwards, so only the first response after a trigger reports it
     * and its keyword.
     */
    private fun markRecruitInfo(plan: String, it: List<WorkListEntity>?) {
        val sortName = when (sortCode) {
            6 -> 1
            2 -> 3
            else -> 2
        }
        val keyword = if (markFrom == 0) "" else searchTxt
        // 岗位信息 数据
        val workIdArr = (it ?: emptyList()).mapNotNull { v ->
            v.work_info?.pid?.toInt()
        }.toIntArray()
        // 岗位信息 region
        val recommendRegion: List<String> = selectedCities.map { c ->
            c.code.orEmpty()
        }.filter { s -> s.isNotEmpty() }

        // 岗位信息 worktype
        val workIdType: IntArray = selectedWorkTypeList.mapNotNull { w ->
            w.id?.toInt()
        }.toIntArray()
        markEventSearchRecruitInfo(
            "/search",
            workIdArr,
            null,
            recommendRegion,
            workIdType,
            sortName,
            false,
            page,
            markFrom,
            null,
            keyword,
            false,
            plan
        )
        markFrom = 0
    }


    /**
     * Logs a click on the search page; block defaults to "toolbar" and seat tells which control
     * was tapped.
     */
    private fun markEvent(title: String, seat: Int, block: String = "toolbar") {
        AppMarKEventUtil.initialize()
            .clickButton(
                "/search",
                0,
                title,
                block,
                seat
            )
    }

    /**
     * Takes at most 3 guesses not already in history, then the daily bean, e.g. guesses [x,y,z,w]
     * with y in history give x, z, w and the daily bean.
     */
    private fun showGuessList() {
        if (RecommendSwitchHelper.shouldHideRecommendUi()) {
            viewBinding.tvGuess.visibility = View.GONE
            viewBinding.rvGuess.visibility = View.GONE
            return
        }
        viewBinding.tvGuess.visibility = View.VISIBLE
        viewBinding.rvGuess.visibility = View.VISIBLE
        guessSearchList.clear()
        // 最多取 3 个未出现在搜索历史中的猜你想搜
        for (bean in guessResult) {
            val findIndex = historySearchList.filter {
                bean.word == it.search_name
            }
            if (findIndex.isEmpty()) {
                guessSearchList.add(bean)
            }
            if (guessSearchList.size == 3)
                break
        }
        guessSearchList.add(guessDailyBean)
        viewBinding.rvGuess.adapter?.notifyDataSetChanged()
    }


    /**
     * Removes the helper from this activity's lifecycle observers and drops the reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        mVoiceRecognizerDialogHelper?.also {
            lifecycle.removeObserver(it)
            mVoiceRecognizerDialogHelper = null
        }
    }

    private fun doAdInsert(source: List<WorkListEntity>?, isFirstPage: Boolean): List<WorkListEntity>? {
        return source
    }

    fun notifyAdItemChanged() {}

}
