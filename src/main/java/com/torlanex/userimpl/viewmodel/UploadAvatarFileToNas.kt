/*
 * Function object that hands a list of files to UploadFileUtils.uploadFilesToNAS and returns its
 * response stream as an ObservableSource.
 */
package com.torlanex.userimpl.viewmodel

import com.jz.common.keel.model.dto.UploadFilesNewResultBean
import com.jz.common.keel.repo.UploadFileUtils
import com.jz.scaffold.keel.bean.RespRoot

import io.reactivex.ObservableSource

import java.io.File

internal object UploadAvatarFileToNas : (List<File>) -> ObservableSource<out RespRoot<UploadFilesNewResultBean>> {

    /**
     * Every call passes the same fixed "user_avatar_temp" argument alongside the files.
     */
    override fun invoke(files: List<File>): ObservableSource<out RespRoot<UploadFilesNewResultBean>> =
            UploadFileUtils.uploadFilesToNAS(files, "user_avatar_temp")

}
