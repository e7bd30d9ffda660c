package com.torlanex.workimpl.ui.pending

/**
 * The workers' applications waiting for the recruiter's answer (WorkerPendingApplicationsActivity),
 * one [Item] a card: the application, who applied and for which recruitment. The backend hands one
 * item at a time with the id of the next ([nextId], the id of the card seeded from it); [load] marks an item whose card data arrived.
 */
class PendingApplicationsBean {

    class Item(
        var id: Long? = null,
        var nextId: Long? = null,
        /** "2": the backend sent this worker (自荐), the recruiter answers by contacting them. */
        var isServiceSend: String? = null,
        var workerInfo: WorkerEntity? = null,
        var jobInfo: JobInfoEntity? = null,
    ) {
        @Transient
        var load: Boolean = false

        // A card seeded from the one before (Item(nextId = …)) is the application of that id, fetched by its id.
        init {
            if (id == null) id = nextId
        }
    }

    class WorkerEntity(
        var uid: Long? = null,
        var headPic: String? = null,
        var name: String? = null,
        var roleType: Int? = null,
        var workTypes: List<WorkType>? = null,
    )

    class JobInfoEntity(
        var pro_title: String? = null,
        var work_types: List<WorkType>? = null,
    )

    class WorkType(
        var code: Long? = null,
        var name: String = "",
    )
}
