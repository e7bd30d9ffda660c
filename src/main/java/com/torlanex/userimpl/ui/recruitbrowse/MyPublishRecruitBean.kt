/*
 * Gson model for one page of the user's published recruitments. project_list holds the entries and
 * is null when the response leaves the key out.
 */
package com.torlanex.userimpl.ui.recruitbrowse

import com.google.gson.annotations.SerializedName

/** The user's published recruitments (service/jobs/self-list), a page of them. */
data class MyPublishRecruitBean(
    @SerializedName("project_list")
    val project_list: List<ProjectListBean>? = null,
) {
    /**
     * One recruitment. approval_integral arrives as text while is_show_integral is a number,
     * viewNum is mapped from view_num by its annotation, and only red_num can be changed after
     * parsing.
     */
    data class ProjectListBean(
        @SerializedName("pid")
        val pid: String = "",
        @SerializedName("pro_title")
        val pro_title: String = "",
        @SerializedName("pro_description")
        val pro_description: String = "",
        @SerializedName("approval_integral")
        val approval_integral: String = "0",
        @SerializedName("is_show_integral")
        val is_show_integral: Double = 0.0,
        @SerializedName("view_num")
        val viewNum: Int = 0,
        /** Views not seen yet. */
        @SerializedName("red_num")
        var red_num: Int = 0,
    )
}
