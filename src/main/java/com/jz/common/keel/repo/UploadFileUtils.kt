/*
 * Prepares local images and files for multipart upload and sends them through the common API
 * services as RxJava Observables. Image paths are compressed with Luban until each result is at
 * most 3,000,000 bytes, then wrapped as indexed image parts. uploadImages chains that preparation
 * into the upload request. compressImages does the compression alone, and the NAS and OSS methods
 * build form bodies straight from files. The network calls are subscribed on the io scheduler, and
 * the preparation runs only when the returned Observable is subscribed.
 */
package com.jz.common.keel.repo

import android.content.Context
import android.os.Environment

import com.jz.basic.network.ApiManager
import com.jz.common.AppGlobal
import com.jz.common.keel.model.dto.UploadFilesNewResultBean
import com.jz.common.keel.net.MApiOfCommon
import com.jz.common.keel.net.NApiOfCommon
import com.jz.scaffold.keel.bean.RespRoot

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import top.zibin.luban.Luban

object UploadFileUtils {
    /**
     * Uses "file" as the form field prefix.
     */
    fun getImagesFiles(pathList: List<String>): Observable<List<MultipartBody.Part>> {
        return getImagesFiles(pathList, "file")
    }

    /**
     * 获取要上传的图片
     */
    fun getImagesFiles(
        pathList: List<String>,
        paramKey: String
    ): Observable<List<MultipartBody.Part>> {
        return Observable.just<List<String>>(pathList).map { images ->
            //sdcard是否存在
            val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            // Throwing inside map reaches subscribers as an onError, so no parts are built when
            // external storage is not mounted.
            if (!sdCardExist) {
                throw Exception( "图片上传失败,请确认你的内存卡是否可用?")
            }

            //文件压缩
            val files = ArrayList<File>()
            val maxSize = (3 * 1000 * 1000).toLong()//3M
            for (i in images.indices) {
                val path = images[i]
                var file = File(path)
                // Luban's output is fed back in on each pass, so an image still over 3,000,000
                // bytes is compressed again; get()[0] takes the single file produced for the one
                // input.
                do {
                    file = Luban.with(AppGlobal.instance.application).load(file).get()[0]
                } while (file.length() > maxSize)
                files.add(file)
            }

            //file数据
            val imageParts = ArrayList<MultipartBody.Part>()
            for (i in files.indices) {
                val file = files[i]
                val requestBody =
                    file.asRequestBody("image/jpg".toMediaTypeOrNull())
                // The field name carries the index, so with the default key three images become
                // file[0], file[1] and file[2], in the order of the paths.
                val part = MultipartBody.Part.createFormData(paramKey + "[$i]", file.name, requestBody)
                imageParts.add(part)
            }
            imageParts
        }
    }

    /**
     * 上传图片
     */
    fun uploadImages(images: List<String>?): Observable<RespRoot<List<String>>> {
        // A null or empty list makes no request and emits a default RespRoot instead.
        if (images != null && images.isNotEmpty()) {
            return getImagesFiles(images).flatMap { nFiles ->
                val mApiService = ApiManager.getAnnotationApiService(
                    NApiOfCommon::class.java
                )
                mApiService.uploadImages(nFiles).subscribeOn(Schedulers.io())
            }
        }
        return Observable.just(RespRoot())
    }

    @JvmStatic
    fun compressImages(context: Context, imgs: List<String>): Observable<List<File>> {
        return Observable.just(imgs)
            .map { images ->
                val files = ArrayList<File>()
                val maxSize = (3 * 1000 * 1000).toLong()//3M
                for (i in images.indices) {
                    val path = images[i]
                    var file = File(path)
                    // Same repeated compression as in getImagesFiles, using the given context;
                    // each output file keeps the position of its path.
                    do {
                        file = Luban.with(context).load(file).get()[0]
                    } while (file.length() > maxSize)
                    files.add(file)
                }

                files
            }
    }

    @JvmStatic
    fun uploadFilesToNAS(
        files: List<File>,
        scene: String
    ): Observable<RespRoot<UploadFilesNewResultBean>> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("save_place", "nas")
            .addFormDataPart("scene", scene)
        // Every file is sent under the same field name, files, next to save_place set to nas and
        // the given scene.
        for (mFile in files) {
            builder.addFormDataPart("files", mFile.name, mFile.asRequestBody())
        }
        val apiService = ApiManager.getAnnotationApiService(
            MApiOfCommon::class.java
        )
        return apiService.uploadFilesToNAS(builder.build())
            .subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun uploadFileToOSS(
        file: File,
        scene: String? = null
    ): Observable<RespRoot<String>> {
        var builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The scene field is added only when scene is non-null and non-empty; otherwise the body
        // holds just the file.
        scene?.let {
            if (scene.isNotEmpty()) builder =
                builder.addFormDataPart("scene", scene)
        }

        builder.addFormDataPart("files", file.name, file.asRequestBody())

        val apiService = ApiManager.getAnnotationApiService(
            MApiOfCommon::class.java
        )
        return apiService.uploadFileToOSS(builder.build())
            .subscribeOn(Schedulers.io())
    }
}
