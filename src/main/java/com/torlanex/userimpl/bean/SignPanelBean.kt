package com.torlanex.userimpl.bean

/**
 * The daily sign-in panel a web page hands to the sign-in dialog: its days ([signCalendar]),
 * today's task ([task], process 1 to do, 2 done, 3 done another way), the points per day
 * ([taskConfig]) and the page it belongs to.
 */
class SignPanelBean {
    var signCalendar: MutableList<SignCalendar>? = null
    var task: Task? = null
    var taskConfig: TaskConfig? = null
    var page: String? = null

    class Task {
        var process: Int? = null
    }

    class TaskConfig {
        var integral: Integral? = null
    }

    class Integral {
        var baseIntegral: Int? = null
    }
}

/** One day of the sign-in panel: its date as yyyyMMdd, whether it is signed (status 1) and its points' multiple. */
class SignCalendar {
    var day: Long? = null
    var status: Int = 0
    var multiple: Int? = null

    /** The day's place in the panel, from 1 (set by the dialog). */
    var dayIndex: Int = 0

    /** The points the day gives (set by the dialog). */
    var integral: Int = 0
}
