package com.jz.common.contact.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The evaluation dialog's configuration: the star levels and, per level, the words to pick. */
class EvaluationConfigBean : Serializable {
    @SerializedName("words_with_stars")
    var wordsWithStars: List<EvaluationConfigStarsBean>? = null

    /** Points an evaluation earns. */
    @SerializedName("real_comments_integral")
    var realCommentsIntegral: Int = 0
}

/** One star level and the words that go with it. */
class EvaluationConfigStarsBean : Serializable {
    /** The star level, 1 to 5. */
    var stars: Int = 0
    var words: List<EvaluationConfigWorksBean> = emptyList()
}

/** One word of an evaluation. */
data class EvaluationConfigWorksBean(
    var id: Int = 0,
    var name: String? = null,
    /** The line shown under the tags when this word is picked. */
    var message: String? = null,
    /** 1: picking this word asks for the user's own text. */
    var content_switch: Int = 0,
) : Serializable

/**
 * What the user submits as evaluation of a contacted job: from the dialog (the chosen word, the
 * intention, free text) or from the card on the job page (the chosen star and the list position
 * to refresh).
 */
class SubmitEvaluationParamsBean(
    var pid: Long,
    /** The chosen word's (or star's) id; -1 none. */
    var evaluationWordId: Int,
    /** Whether the user still wants the job, as the dialog asks; -1 not asked. */
    var intentionStatus: Int,
    /** Free text the user wrote. */
    var evaluationContent: String,
    /** Whether the evaluation comes from the card on the job page. */
    var fromCard: Boolean,
) : Serializable {
    /** The list position to refresh afterwards, if any. */
    var checkRefreshPosition: Int? = null

    /** From the card: [evaluationStar] chosen, [checkRefreshPosition] to refresh. */
    constructor(pid: Long, evaluationStar: Int?, checkRefreshPosition: Int?) :
        this(pid, evaluationStar ?: -1, 0, "", true) {
        this.checkRefreshPosition = checkRefreshPosition
    }
}

/** The backend's answer to an evaluation. */
class ContactedEvaluationResultBean : Serializable {
    /** Points given for the evaluation. */
    @SerializedName("send_integral")
    var sendIntegral: Int? = null

    /** The compensation for a bad experience, if any. */
    var compensation: Compensation? = null

    class Compensation : Serializable {
        /** Free contacts given back. */
        @SerializedName("free_contact_num")
        var freeContactNum: Int = 0
    }
}
