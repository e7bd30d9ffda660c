package com.jz.common.contact.interf;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A view where the user rates a contacted job. The callback gets the list position to refresh and
 * the chosen star level; null detaches it. Declared in Java so that implementations may take a
 * non-null callback while the contact page passes null to detach.
 */
public interface IEvaluationCardViewListener {
    void setCommitCallbackListener(Function2<Integer, Integer, Unit> callbackListener);
}
