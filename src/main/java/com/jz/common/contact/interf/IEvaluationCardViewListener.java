package com.jz.common.contact.interf;

import com.jz.common.contact.bean.EvaluationConfigStarsBean;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A view where the user rates a contacted job. The callback gets the list position to refresh and
 * the chosen star level; null detaches it (the contact page does so before it hooks up another card
 * and when its view goes).
 */
public interface IEvaluationCardViewListener {
    void setCommitCallbackListener(Function2<Integer, Integer, Unit> callbackListener);

    /** The words to pick from, by star level (the backend's evaluation words). */
    void setEvaluationData(List<EvaluationConfigStarsBean> evaTermsList);
}
