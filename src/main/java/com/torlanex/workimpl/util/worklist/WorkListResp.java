package com.torlanex.workimpl.util.worklist;

import com.jz.scaffold.keel.bean.RespRoot;

import io.reactivex.Observable;

/**
 * Hands a list call's answers on with their data as a platform type (Java), so the find-work view
 * models read the data both ways they do: composed as a nullable value and checked, then used.
 */
public final class WorkListResp {
    private WorkListResp() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<RespRoot<T>> of(Observable<? extends RespRoot<?>> answers) {
        return (Observable<RespRoot<T>>) answers;
    }
}
