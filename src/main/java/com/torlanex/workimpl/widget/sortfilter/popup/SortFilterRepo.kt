/*
 * Builds the list of sort and filter options for one screen type, remembers a default entry, and
 * reports which option is currently selected. initSortFilterData fills the list first.
 * getSortFilterData then hands out that same mutable list, so selection changes made on it are
 * what the selected-name and selected-code getters read.
 */
package com.torlanex.workimpl.widget.sortfilter.popup

import com.torlanex.workimpl.bean.sortfilter.SortFilterBean

class SortFilterRepo {

    /**
     * Only initSortFilterData fills this list, and it appends without clearing first, so a second
     * call on the same instance adds a second set of entries.
     */
    private val mDataList = mutableListOf<SortFilterBean>()
    /**
     * Fallback for the selected getters when no entry is selected; stays null until
     * initSortFilterData runs.
     */
    private var defaultSortFilterBean: SortFilterBean? = null

    companion object {
        private const val NEWEST = 1
        private const val REAL_NAME = 2
        private const val NEARBY = 3

        //综合SortData只有找工作和市场找工人才有，使用时必须确认界面使用
        private const val SYNTHESIS = 6

        fun getStaffComposeDefaultFilterBean() = SortFilterBean("全部", true, 0)

        fun isNearbyFilter(code: Int?): Boolean {
            return code != null && NEARBY == code
        }

        fun isNewestFilter(code: Int?): Boolean {
            return code != null && NEWEST == code
        }

        fun isSynthesisFilter(code: Int?): Boolean {
            return code != null && SYNTHESIS == code
        }

        /**
         * Maps an option code to another code: newest (1) gives 2, synthesis (6) gives 1, nearby
         * (3) gives 3, and real-name (2) or any unknown code gives 0.
         */
        fun getFindWorkMarkSort(code: Int): Int {
            return when (code) {
                NEWEST -> 2
                SYNTHESIS -> 1
                NEARBY -> 3
                else -> 0
            }
        }

        /**
         * Like getFindWorkMarkSort except that nearby maps to 4; for example code 3 gives 4 and
         * code 2 gives 0.
         */
        fun getFindWorkMarkType(code: Int): Int {
            return when (code) {
                NEWEST -> 2
                SYNTHESIS -> 1
                NEARBY -> 4
                else -> 0
            }
        }

        /**
         * 查询综合查询的名字
         */
        fun getSynthesisFilterName(): String {
            return "综合"
        }


        /**
         * 查询综合查询的Code
         */
        fun getSynthesisFilterCode(): Int {
            return SYNTHESIS
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class SortFilterType {
        companion object {
            const val FIND_WORK = 1 //搜索工作或发现工作
            const val FIND_WORKER = 2 //搜索工人或发现工人
            const val FIND_WORK_WORKER_SEARCH = 3 //主界面上方搜索工作和工人(管理端-工作页和视频页共用)
            const val WORK_DETAIL_KEY_SEARCH = 4 //全封管-工作详情人员列表搜索
            const val FIND_WORKER_STAFF_COMPOSE = 20 //组合工人烈表页面，区别于管理端，有全部类型
        }
    }


    /**
     * 初始化筛选信息
     */
    fun initSortFilterData(type: Int) {
        // The staff-compose screen gets four fixed entries with codes 0 to 3, and the first one is
        // selected and kept as the default.
        if (type == SortFilterType.FIND_WORKER_STAFF_COMPOSE) {
            val createReliableState = getStaffComposeDefaultFilterBean()
            defaultSortFilterBean = createReliableState
            mDataList.add(createReliableState)
            mDataList.add(SortFilterBean("个人", false, 1))
            mDataList.add(SortFilterBean("班组", false, 2))
            mDataList.add(SortFilterBean("突击队", false, 3))
        } else {
            val synthesisData = SortFilterBean(
                name = "综合排序",
                selected = type == SortFilterType.FIND_WORK_WORKER_SEARCH,
                code = getSynthesisFilterCode()
            )
            // Worker search and work-detail search leave out the synthesis entry, so their list is
            // newest then real-name.
            if (type != SortFilterType.FIND_WORKER && type != SortFilterType.WORK_DETAIL_KEY_SEARCH) {
                mDataList.add(synthesisData)
            }

            // Exactly one of synthesis and newest starts selected. For FIND_WORK the list is
            // synthesis (unselected), newest (selected), real-name.
            val data = getNewestFilterData(type != SortFilterType.FIND_WORK_WORKER_SEARCH)
            // Newest is the default even when synthesis is the selected entry.
            defaultSortFilterBean = data
            mDataList.add(data)
            mDataList.add(getRealNameFilterData())
        }
    }

    /**
     * 最新Sort数据
     */
    fun getNewestFilterData(selected: Boolean = true) = SortFilterBean("最新", selected, NEWEST)


    /**
     * 综合Sort数据,（事只有找工作和市场找工人）
     */
    fun getSynthesisFilterData(selected: Boolean = true) =
        SortFilterBean(getSynthesisFilterName(), selected, SYNTHESIS)

    /**
     * 实名Sort数据
     */
    fun getRealNameFilterData(selected: Boolean = false) = SortFilterBean("实名", selected, REAL_NAME)


    /**
     * 附近Sort数据,
     */
    fun getNearbyFilterData(selected: Boolean = false) = SortFilterBean("附近", selected, NEARBY)


    fun getSortFilterData(): MutableList<SortFilterBean> {
        return mDataList
    }

    /**
     * The first selected entry wins; otherwise the default's name is used, and an empty string
     * before init.
     */
    fun getSelectedSortName(): String? {
        var name: String? = null
        mDataList.find { it.isSelected }?.run {
            name = this.name
        }
        return name ?: defaultSortFilterBean?.name ?: ""
    }

    /**
     * Starts from the default's code and takes the first selected entry's code if there is one;
     * before init with nothing selected it returns NEWEST.
     */
    fun getSelectedSortCode() : Int{
        var code = defaultSortFilterBean?.code
        mDataList.find { it.isSelected }?.run {
            code = this.code
        }
        return code ?: NEWEST
    }

    fun isNearbyFilter(sortData: SortFilterBean?) = sortData != null && NEARBY == sortData.code

}
