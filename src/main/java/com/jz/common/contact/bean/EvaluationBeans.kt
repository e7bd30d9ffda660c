package com.jz.common.contact.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The evaluation dialog's configuration: the star levels and, per level, the words to pick. */
class EvaluationConfigBean : Serializable {
    var stars: List<EvaluationConfigStarsBean>? = null
}

/** One star level and the words that go with it. */
class EvaluationConfigStarsBean : Serializable {
    var id: Int = 0
    var name: String? = null
    var words: List<EvaluationConfigWorksBean>? = null
}

/** One word of an evaluation. */
class EvaluationConfigWorksBean : Serializable {
    var id: Int = 0
    var name: String? = null
}

/** What the user submits as evaluation of a contacted job. */
class SubmitEvaluationParamsBean(
    var pid: Long,
    /** The chosen star level (its id). */
    var evaluationStar: Int?,
    /** The list position to refresh afterwards, if any. */
    var checkRefreshPosition: Int?,
) : Serializable {
    /** The chosen word's id. */
    var evaluationWordId: Int? = null

    /** Whether the user still wants the job, as the dialog asks. */
    var intentionStatus: Int? = null

    /** Free text the user wrote. */
    var content: String? = null
}

/** The backend's answer to an evaluation. */
class ContactedEvaluationResultBean : Serializable {
    /** Points given for the evaluation. */
    @SerializedName("send_integral")
    var sendIntegral: Int? = null

    /** 1 when a compensation offer follows (a bad experience). */
    var compensation: Int? = null
}
