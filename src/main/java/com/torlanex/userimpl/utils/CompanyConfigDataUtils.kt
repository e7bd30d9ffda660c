/*
 * Resolves company category and industry ids to display names, keeping the enum lists fetched from
 * MineRepository in two nullable fields that act as a cache. Each lookup checks its field first
 * and, if it is filled, returns an Observable built straight from it. Otherwise it requests the
 * list, moves to the main thread, stores the payload and maps the ids there. The fetch happens
 * only when the caller subscribes.
 */
package com.torlanex.userimpl.utils

import com.torlanex.userimpl.bean.CompanyCategoryEnumsBean
import com.torlanex.userimpl.bean.CompanyIndustryEnumsBean
import com.torlanex.userimpl.repo.MineRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmStatic

/**
 * 公司分类、行业分类枚举工具类
 */
object CompanyConfigDataUtils {

    /**
     * 公司分类
     */
    @JvmStatic
    var mCompanyCategoryEnums: CompanyCategoryEnumsBean? = null

    /**
     * 行业分类
     */
    @JvmStatic
    var mCompanyIndustryEnums: CompanyIndustryEnumsBean? = null

    /**
     * 获取公司分类名称
     *
     * @param categoryId 公司分类 id
     */
    @JvmStatic
    fun getCategoryName(categoryId: Long?): Observable<String> {
        return if (mCompanyCategoryEnums != null) {
            // An id with no match, or a missing infoList, gives an empty string rather than an
            // error.
            val name = mCompanyCategoryEnums!!.infoList?.firstOrNull { it.id == categoryId }?.name ?: ""
            Observable.just(name)
        } else {
            MineRepository().getCompanyCategoryEnums()
                .observeOn(AndroidSchedulers.mainThread())
                .map { result ->
                    mCompanyCategoryEnums = result.data
                    result.data?.infoList?.firstOrNull { it.id == categoryId }?.name ?: ""
                }
        }
    }

    /**
     * 获取公司行业名称
     *
     * @param industryIds 公司行业分类 id
     */
    @JvmStatic
    fun getIndustryNames(industryIds: List<Long>?): Observable<List<String>> {
        val tempIndustryIds = industryIds ?: emptyList()
        return if (mCompanyIndustryEnums != null) {
            // Names follow infoList order, not the order of industryIds: ids [3, 1] against a list
            // holding 1, 2, 3 give the names of 1 then 3. A null name becomes an empty string.
            val names = mCompanyIndustryEnums!!.infoList?.filter { tempIndustryIds.contains(it.id) }
                ?.map { it.name ?: "" } ?: emptyList()
            Observable.just(names)
        } else {
            MineRepository().getCompanyIndustryEnums()
                .observeOn(AndroidSchedulers.mainThread())
                .map { result ->
                    mCompanyIndustryEnums = result.data
                    result.data?.infoList?.filter { tempIndustryIds.contains(it.id) }
                        ?.map { it.name ?: "" } ?: emptyList()
                }
        }
    }
}
