package com.torlanex.jlongg.new_base_ui.bean

/** One page of contact records (who contacted me / whom I contacted / who contacted about one recruitment). */
class ContactRecordBean {
    var list: List<ContactRecordDataBean>? = null

    class ContactRecordDataBean {
        /** The other side's role in the record (1: the recruitment's side, whose job can be evaluated). */
        var identity: Int = 0
        var job_invalid: Int = 0
        var evaluate: Int = 0

        /** Whether the record's recruitment is no longer valid (closed or removed). */
        fun is_job_invalid(): Boolean = job_invalid == 1

        /** 1 once the contact was evaluated. */
        fun is_evaluate(): Int = evaluate
    }
}
