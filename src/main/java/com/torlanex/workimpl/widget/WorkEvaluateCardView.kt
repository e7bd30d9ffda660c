/*
 * A card view that first asks whether an offer was accepted or declined, then shows the tags for
 * that answer and lets the user pick one. setEvaluationData sorts the rated words into an accepted
 * list and a declined list, and it resets the card. Choosing an option rebuilds the tag flow from
 * the matching list. Selecting a tag sets the id that enables the commit button, which passes both
 * values to the stored callback. If setEvaluationData has not run, both lists are empty and
 * choosing an option shows no tags.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jz.common.contact.bean.EvaluationConfigStarsBean
import com.jz.common.contact.bean.EvaluationConfigWorksBean
import com.jz.common.contact.interf.IEvaluationCardViewListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkCardEvaluateForContactBinding
import com.jz.workimpl.databinding.WorkItemEvaluationTagBinding
import com.jz.workimpl.databinding.WorkItemEvaluationWriteBinding

/**
 * 评价卡片
 */
class WorkEvaluateCardView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attr, defStyleAttr),
    IEvaluationCardViewListener {

    private var mViewBinding: WorkCardEvaluateForContactBinding? = null
    /**
     * Holds the currently selected tag so that selecting another tag can deselect it and keep the
     * choice single.
     */
    private var mLastTagView: View? = null
    private var setAddHeight: (() -> Unit)? = null
    /**
     * Receives intentionStatus and the selected tag id when commit is pressed.
     */
    private var setCommitUnit: ((Int?, Int?) -> Unit)? = null
    private var mFailWords: ArrayList<EvaluationConfigWorksBean> = ArrayList()
    private var mOkWords: ArrayList<EvaluationConfigWorksBean> = ArrayList()
    /**
     * -1 means no option is chosen, 1 means accepted and 3 means declined.
     */
    private var intentionStatus: Int = -1
    /**
     * The id of the selected tag, or -1 when none is selected; setCommitStatus enables the commit
     * button from this value.
     */
    private var mEvaluateId: Int = -1

    init {
        init()
    }

    private fun init() {
        mViewBinding =
            WorkCardEvaluateForContactBinding.bind(
                View.inflate(
                    context,
                    R.layout.work_card_evaluate_for_contact, this
                )
            )
        listenerView()
    }

    private fun listenerView() {
        mViewBinding?.llOfferDeclined?.setOnClickListener {
            // Tapping the option that is already chosen does nothing, so its tags and current
            // selection stay as they are.
            if (intentionStatus != 3) {
                intentionStatus = 3
                //Offer interested
                mViewBinding?.ivOfferAcceptedIcon?.setImageResource(R.drawable.work_ic_offer_accepted_unchecked)
                //Offer not interested
                mViewBinding?.ivOfferDeclinedIcon?.setImageResource(R.drawable.work_ic_offer_declined_checked)
                // The tag list is about to be replaced, so the old selection is dropped and commit
                // is disabled again.
                mEvaluateId = -1
                setTagFlowViews(mList = mFailWords)
                setCommitStatus()
                setAddHeight?.invoke()
            }
        }

        mViewBinding?.llOfferAccepted?.setOnClickListener {
            if (intentionStatus != 1) {
                intentionStatus = 1
                mViewBinding?.ivOfferAcceptedIcon?.setImageResource(R.drawable.work_ic_offer_accepted_checked)
                mViewBinding?.ivOfferDeclinedIcon?.setImageResource(R.drawable.work_ic_offer_declined_unchecked)
                mEvaluateId = -1
                setTagFlowViews(mList = mOkWords)
                setCommitStatus()
                setAddHeight?.invoke()
            }
        }

        mViewBinding?.tvEvaluateCommit?.setOnClickListener {
            // Commit runs only when both an option and a tag have been chosen.
            if (intentionStatus != -1 && mEvaluateId != -1) {
                setCommitUnit?.invoke(intentionStatus, mEvaluateId)
            }
        }
    }

    private fun setTagFlowViews(mList: ArrayList<EvaluationConfigWorksBean>) {
        mViewBinding?.apply {
            tagFlowEvaluate.removeAllViews()
            mList.forEach {
                val tagView =
                    if (it.id == -1) {
                        WorkItemEvaluationWriteBinding.inflate(
                            LayoutInflater.from(context),
                            tagFlowEvaluate,
                            false
                        )
                            .root
                    } else {
                        WorkItemEvaluationTagBinding.inflate(
                            LayoutInflater.from(context),
                            tagFlowEvaluate,
                            false
                        )
                            .root
                    }

                tagView.text = it.name
                // The id is kept on the view so that the click handlers can read it back with a
                // cast to Int.
                tagView.tag = it.id

                tagView.setOnClickListener {
                    // Clicking an already selected tag toggles it off, which clears the selection.
                    tagView.isSelected = !tagView.isSelected
                    val selectedId = tagView.tag as Int
                    // Single selection: deselect the previously selected tag when another one is clicked
                    if (mLastTagView != null && mLastTagView?.tag as Int != selectedId) {
                        if (mLastTagView?.isSelected == true) {
                            mLastTagView?.isSelected = false
                        }
                    }
                    if (tagView.isSelected) {
                        mLastTagView = tagView
                        mEvaluateId = tagView.tag as Int
                    } else {
                        mLastTagView = null
                        mEvaluateId = -1
                    }
                    setCommitStatus()
                    setAddHeight?.invoke()
                }
                // Tags are appended in list order.
                tagFlowEvaluate.addItemEnd(tagView)
            }
        }
    }

    private fun setCommitStatus() {
        val isEnable = mEvaluateId != -1
        mViewBinding?.tvEvaluateCommit?.isEnabled = isEnable
        // A disabled button is drawn at half opacity.
        mViewBinding?.tvEvaluateCommit?.alpha = if (isEnable) 1f else 0.5f
    }

    /**
     * 增加卡片add监听
     */
    fun setAddHeightListener(setAddHeight: (() -> Unit)?) {
        this.setAddHeight = setAddHeight
    }

    override fun setEvaluationData(evaTermsList: List<EvaluationConfigStarsBean>?) {
        // A null list leaves the words and the current state unchanged.
        evaTermsList?.let {
            // Hash sets drop words that repeat across ratings, as judged by the bean's equals and
            // hashCode. Because of this, the final list order follows set iteration rather than
            // input order.
            val hashSet = HashSet<EvaluationConfigWorksBean>()
            val hashSetFail = HashSet<EvaluationConfigWorksBean>()
            evaTermsList.forEach {
                when (it.stars) {
                    1, 2 -> {
                        hashSetFail.addAll(it.words)
                    }
                    // Three-star words are neutral, so they appear under both options. Star values
                    // outside 1 to 5 are ignored.
                    3 -> {
                        hashSetFail.addAll(it.words)
                        hashSet.addAll(it.words)
                    }

                    4, 5 -> {
                        hashSet.addAll(it.words)
                    }
                }
            }
            mOkWords.clear()
            mOkWords.addAll(hashSet)
            mFailWords.clear()
            mFailWords.addAll(hashSetFail)

            // 重置
            //Offer interested
            mViewBinding?.ivOfferAcceptedIcon?.setImageResource(R.drawable.work_ic_offer_accepted_unchecked)
            //Offer not interested
            mViewBinding?.ivOfferDeclinedIcon?.setImageResource(R.drawable.work_ic_offer_declined_unchecked)
            // New data resets the card to no option and no tag, and it removes the shown tags
            // until an option is chosen again.
            mEvaluateId = -1
            intentionStatus = -1
            mViewBinding?.tagFlowEvaluate?.removeAllViews()
            setCommitStatus()
        }
    }

    /**
     * Stores the callback, which may be null, and commit then does nothing.
     */
    override fun setCommitCallbackListener(callbackListener: ((Int?, Int?) -> Unit)?) {
        setCommitUnit = callbackListener
    }
}
