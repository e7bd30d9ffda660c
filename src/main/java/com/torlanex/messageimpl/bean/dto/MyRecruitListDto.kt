package com.torlanex.messageimpl.bean.dto

/** The user's own recruitments as the message page reads them (service/jobs/v2/self-list): their pids. */
class MyRecruitListDto {
    var project_list: List<Project>? = null

    class Project {
        var pid: Long? = null
    }
}
