/*
 * Keeps a local block-word dictionary in line with the server's safety configuration.
 * updateSafetyConfigure fetches the configuration on an io thread, unpacks the business payload
 * and passes its dictionary to refreshBlockWordTable. That method converts the entries to
 * persistence objects and hands them to the DAO. loadBlockWordDirectionSync reads the stored
 * entries back as DTOs on the calling thread.
 */
package com.jz.common.keel.repo

import android.content.Context

import com.jz.basic.network.ApiManager
import com.jz.common.database.DaoOfCommonProvider
import com.jz.common.keel.model.dto.BlockWordDto
import com.jz.common.keel.model.po.BlockWordPo
import com.jz.common.keel.net.ApiOfCommon
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer

import io.reactivex.schedulers.Schedulers

class SafetyConfigureRepository {

    /**
     * Returns the Disposable from subscribe, so a caller can cancel the request. A failure is only
     * printed and leaves the stored table untouched.
     */
    fun updateSafetyConfigure(context: Context) = ApiManager.getAnnotationApiService(ApiOfCommon::class.java)
        .safetyConfigure
        .subscribeOn(Schedulers.io())
        .compose(BusinessParamUnpackTransformer())
        .subscribe({ safetyConfigureDto ->

            refreshBlockWordTable(context, safetyConfigureDto.blockWordDictionary)
        }, { it.printStackTrace() })

    fun loadBlockWordDirectionSync(context: Context): List<BlockWordDto> {

        // A missing provider or DAO yields an empty list, and entries whose conversion returns
        // null are dropped.
        return ServiceHelper.getServiceProvider(DaoOfCommonProvider::class.java)
            ?.getSafetyConfigureDao(context)
            ?.loadBlockWordDictionary()
            ?.mapNotNull {
                BlockWordDto.createFromPo(po = it)
            } ?: emptyList()
    }

    /**
     * A null dictionary becomes an empty list, which is still handed to flashBlockWordDictionary.
     */
    private fun refreshBlockWordTable(context: Context, blockWordDictionary: List<BlockWordDto>?) {

        val poList = blockWordDictionary
            ?.mapNotNull {

                BlockWordPo.createFromDto(dto = it)
            } ?: emptyList()


        ServiceHelper.getServiceProvider(DaoOfCommonProvider::class.java)
            ?.getSafetyConfigureDao(context)
            ?.flashBlockWordDictionary(poList = poList)
    }
}
