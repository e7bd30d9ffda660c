package com.torlanex.jlongg.new_base_ui.bean

/** One page of contact records (who contacted me / whom I contacted / who contacted about one recruitment). */
class ContactRecordBean {
    var list: List<ContactRecordDataBean>? = null

    class ContactRecordDataBean {
        /** The other side's role in the record (1: the recruitment's side, whose job can be evaluated). */
        var identity: Int = 0
        var job_invalid: Int = 0
        var evaluate: Int = 0
        /** The other side of the contact and its name. */
        var uid: Long = 0L
        var name: String? = null
        /** The recruitment the contact was about (0: none) and its title. */
        var pid: Long = 0L
        var title: String? = null
        /** When they were in touch, as the backend words it; 1 by phone, else by chat. */
        var time: String? = null
        var contact_type: Int = 0

        /** Whether the record's recruitment is no longer valid (closed or removed). */
        fun is_job_invalid(): Boolean = job_invalid == 1

        /** 1 once the contact was evaluated. */
        fun is_evaluate(): Int = evaluate
    }
}
