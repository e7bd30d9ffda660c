package com.jz.common.keel.model.dto

class MiniAppQrcodeBean
class PaymentConfigInfoBean
/** The upload's answer (service/util/file/upload): each stored file with its path. */
class UploadFilesNewResultBean {
    var files: List<UploadedFile>? = null

    class UploadedFile {
        /** Where the file is kept (the path the profile takes). */
        var path: String? = null
        var url: String? = null
    }

    companion object {
        /** The stored files' paths, in order (a file without one left out). */
        @JvmStatic
        fun getFilePathList(files: List<UploadedFile>?): List<String>? =
            files?.mapNotNull { it.path?.takeIf { p -> p.isNotEmpty() } }
    }
}
