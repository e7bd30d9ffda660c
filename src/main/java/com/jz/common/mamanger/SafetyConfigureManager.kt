/*
 * Forwards safety-configuration calls to a new SafetyConfigureRepository on every call, returning
 * either the update's Disposable or the block word list, synchronously or as an Observable.
 */
package com.jz.common.mamanger

import android.content.Context
import com.jz.common.keel.model.dto.BlockWordDto
import com.jz.common.keel.repo.SafetyConfigureRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmStatic

object SafetyConfigureManager {
    /**
     * 触发安全配置更新。Disposable 由调用方管理生命周期。
     */
    fun updateSafetyConfigure(context: Context): Disposable {
        return SafetyConfigureRepository().updateSafetyConfigure(context)
    }

    @JvmStatic
    fun loadBlockWordDirection(context: Context): Observable<List<BlockWordDto>> {
        // fromCallable defers the synchronous load until subscription and sets no scheduler, so
        // the load runs on the subscribing thread unless the caller adds subscribeOn; exceptions
        // go to onError.
        return Observable.fromCallable<List<BlockWordDto>> {
            SafetyConfigureRepository()
                .loadBlockWordDirectionSync(context)
        }
    }

    /**
     * 同步版本，异步取数见 [loadBlockWordDirection]。
     */
    fun loadBlockWordDirectionSync(context: Context): List<BlockWordDto> {
        return SafetyConfigureRepository().loadBlockWordDirectionSync(context)
    }
}
