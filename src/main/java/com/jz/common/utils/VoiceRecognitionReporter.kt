/*
 * Uploads cached audio files from one directory in batches limited by size and count, deleting
 * them after a successful upload. reportVoice queues a scan on a four-thread pool. Under a shared
 * lock, the scan deletes files at or over the limit, groups the rest into batches and passes each
 * batch to reportVoiceFiles. That method renames the files with the processing suffix and calls
 * uploadFiles to send them as one multipart form. On a successful response the files are deleted;
 * on a failed response or an error the suffix is stripped, so the next reportVoice call picks them
 * up again.
 */
package com.jz.common.utils

import com.jz.basic.network.ApiManager
import com.jz.basic.tools.file.FileDirUtils
import com.jz.common.keel.net.MApiOfCommon
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object VoiceRecognitionReporter {
    /**
     * Shared by every scan task, so scans queued by repeated reportVoice calls run one at a time
     * even on different pool threads.
     */
    private val LOCK = Any()
    private val mDir = FileDirUtils.getExternalFilesDir() + "/jgj_audio_cache"
    /**
     * Four fixed threads with an unbounded queue, so calls beyond four wait in the queue instead
     * of being rejected.
     */
    private val mThreadPools: Executor = ThreadPoolExecutor(
        4, 4,
        0, TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )
    private const val PROCESSING_SUFFIX = ".processing"
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, used both as the ceiling for one file and for the total
     * size of one batch.
     */
    private const val SINGLE_UPLOAD_FILE_SIZE_LIMIT = 4 * 1024 * 1024

    fun reportVoice() {
        // The lock covers the scan and the renaming that claims its files, so two scans on pool
        // threads never list the same file.
        mThreadPools.execute {
            synchronized(LOCK) {
                val dir = File(mDir)
                if (dir.exists() && dir.isDirectory) {
                    // Candidates must be strictly under the limit and not yet carry the suffix
                    // that marks them as claimed.
                    val files = dir.listFiles { file ->
                        file != null
                                && file.isFile
                                && !file.name.endsWith(PROCESSING_SUFFIX)
                                && file.length() < SINGLE_UPLOAD_FILE_SIZE_LIMIT
                    }

                    // A file at or above the limit can never fit a batch, so it is deleted instead
                    // of uploaded.
                    val oversizedFiles = dir.listFiles { file ->
                        file != null
                                && file.isFile
                                && file.length() >= SINGLE_UPLOAD_FILE_SIZE_LIMIT
                    }
                    for (it in oversizedFiles) {
                        try {
                            it.delete()
                        } catch (_: Exception) {
                            // ignore
                        }
                    }

                    var tempFileList = mutableListOf<File>()
                    var totalSize = 0L
                    for (it in files) {
                        // A file joins the current batch only if the total stays under the limit
                        // and the batch holds fewer than ten files; otherwise the batch is sent
                        // and a new one starts with this file. For example, files of 3 MiB and 2
                        // MiB give 5 MiB, which is not under 4 MiB, so they go out in two batches.
                        // The first file always fits an empty batch, so this flush never sends an
                        // empty list.
                        if (totalSize + it.length() < SINGLE_UPLOAD_FILE_SIZE_LIMIT
                            && tempFileList.size < 10
                        ) {
                            tempFileList.add(it)
                            totalSize += it.length()
                        } else {
                            reportVoiceFiles(tempFileList)
                            tempFileList = mutableListOf(it)
                            totalSize = it.length()
                        }
                    }
                    // Sends the last batch, which the loop itself never flushes.
                    if (tempFileList.isNotEmpty()) {
                        reportVoiceFiles(tempFileList)
                    }
                }
            }
        }
    }

    private fun reportVoiceFiles(files: List<File>) {
        try {
            files.forEach {
                // The suffix hides the file from later scans while its upload is pending.
                val newFile = File(it.absolutePath + PROCESSING_SUFFIX)
                it.renameTo(newFile)
            }
            // Paths are rebuilt with the suffix because renameTo returns only a boolean, not the
            // new file.
            uploadFiles(
                files.map { File(it.absolutePath + PROCESSING_SUFFIX) }
            )
        } catch (_: Exception) {
            // ignore
        }
    }

    private fun uploadFiles(files: List<File>) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("scene", "ai_worker_assistant_speech_recognition")
        files.forEach {
            // The part's file name drops the suffix, so the server receives the name the file had
            // in the cache.
            builder.addFormDataPart(
                "files",
                it.name.replace(PROCESSING_SUFFIX, ""),
                it.asRequestBody()
            )
        }
        ApiManager.getAnnotationApiService(MApiOfCommon::class.java)
            .uploadFiles(builder.build())
            .subscribe(
                {
                    val success = it.success()
                    try {
                        // Deleting on success is what keeps a file from being uploaded twice.
                        if (success) {
                            for (file in files) {
                                file.delete()
                            }
                        } else {
                            // Stripping the suffix returns each file to the scan set, so a later
                            // reportVoice retries it.
                            for (file in files) {
                                val absolutePath = file.absolutePath
                                val name = absolutePath.replace(PROCESSING_SUFFIX, "")
                                val renamedFile = File(name)
                                file.renameTo(renamedFile)
                            }
                        }
                    } catch (_: Exception) {
                        // ignore
                    }
                },
                {
                    // A request error gets the same restore as an unsuccessful response.
                    try {
                        for (it in files) {
                            val absolutePath = it.absolutePath
                            val name = absolutePath.replace(PROCESSING_SUFFIX, "")
                            val renamedFile = File(name)
                            it.renameTo(renamedFile)
                        }
                    } catch (_: Exception) {
                        // ignore
                    }
                }
            )
    }
}
