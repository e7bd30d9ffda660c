/*
 * Wraps a Tencent AAI speech-recognition client as one shared manager that records from the
 * microphone, streams the audio for dialect recognition and passes text and volume to registered
 * listeners. initRecord must run first: it builds the client, the request, the configuration and
 * the two listeners that startRecord later hands to startAudioRecognize. Recognized pieces are
 * stored by sequence number in resMap and joined on every callback, so each callback delivers the
 * whole transcript so far. Raw PCM is appended to a timestamped file on a single-thread writer
 * executor. When recording stops, that same executor closes the file and, depending on two flags,
 * converts it to WAV and deletes the PCM.
 */
package com.jz.common.voice

import android.content.Context
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.file.FileDirUtils
import com.jz.common.voice.dialog.IVoiceRecognizerCallbackListener
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.audio.utils.WavCache
import com.tencent.aai.config.ClientConfiguration
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.Executors

class VoiceRecognitionManager {

    companion object {
        const val TAG = "VoiceRecognitionManager"

        /**
         * Engine model passed to the request builder only when initRecord gets no custom request.
         */
        const val ENGINE_MODEL_TYPE = "16k_zh_dialect" // 16k 中文方言

        /**
         * Created lazily under a lock, so every caller shares one manager and therefore one
         * client, one resMap and one pair of executors.
         */
        @get:JvmName("sharedInstance")
        val instance: VoiceRecognitionManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            VoiceRecognitionManager()
        }

        fun getInstance(): VoiceRecognitionManager = instance
    }

    /**
     * 最终返回的结果, 是否保存本地文件
     */
    var saveAudioFile: Boolean = true

    /**
     * PCM 转 wav
     */
    var convertToWav: Boolean = true

    /**
     * Holds a single listener; registering another replaces it.
     */
    private var mVoiceRecognizerCallbackListener: IVoiceRecognizerCallbackListener? = null

    /**
     * A single thread keeps PCM writes, the close and the conversion in submission order, so the
     * stream is closed only after every write queued before it.
     */
    private val mExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Renamed setter so the property's generated Java setter does not clash with the
     * setOnSliceSuccessListener function below, which has the same signature.
     */
    @set:JvmName("putOnSliceSuccessListener")
    var onSliceSuccessListener: ((msg: String) -> Unit)? = null

    fun setOnSliceSuccessListener(listener: (msg: String) -> Unit) {
        onSliceSuccessListener = listener
    }

    // 录音服务
    private val mRecordExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 录音对象
     */
    private var aaiClient: AAIClient? = null

    /**
     * 录音文件保存路径
     */
    private val filePath: String = "${FileDirUtils.getAudioCacheDir()}/jgj_audio_cache"
    /**
     * Replaced at each recording start and joined with filePath to form the path reported with
     * every result.
     */
    var fileName: String? = null

    /**
     * True between onStartRecord and onStopRecord; startRecord reads it to stop a running session
     * before starting another.
     */
    private var isStart: Boolean = false
    /**
     * Opened in onStartRecord and closed on the writer executor in onStopRecord.
     */
    var dataOutputStream: DataOutputStream? = null
    private var audioRecognizeRequest: AudioRecognizeRequest? = null
    private var audioRecognizeConfiguration: AudioRecognizeConfiguration? = null
    private var audioRecognizeStateListener: AudioRecognizeStateListener? = null
    private var audioRecognizeResultListener: AudioRecognizeResultListener? = null

    /**
     * Insertion-ordered map from sequence number (as text) to that sentence's latest text, so
     * repeated results for one seq overwrite a single entry and sentences stay in the order they
     * first arrived.
     */
    val resMap = linkedMapOf<String, String>()


    /**
     * Replaces any earlier listener rather than adding to a list.
     */
    fun addOnVoiceRecognizerCallbackListener(voiceRecognizerCallbackListener: IVoiceRecognizerCallbackListener) {
        this.mVoiceRecognizerCallbackListener = voiceRecognizerCallbackListener
    }

    /**
     * Passes 0 to the three filter setters and 1 to number conversion, word info and VAD, and
     * reads audio from an AudioRecordDataSource.
     */
    private fun initDefaultAudioRecognizeRequest() {
        audioRecognizeRequest = AudioRecognizeRequest.Builder()
            .pcmAudioDataSource((AudioRecordDataSource(true)))
            .setEngineModelType(ENGINE_MODEL_TYPE)
            .setFilterDirty(0)
            .setFilterModal(0)
            .setFilterPunc(0)
            .setConvert_num_mode(1)
            .setWordInfo(1)
            .setNeedvad(1)
            .build()
    }

    /**
     * 初始化腾讯语音识别服务
     *
     * @param audioRecognizeRequest 自定义AudioRecognizeRequest
     */
    fun initRecord(
        context: Context,
        audioRecognizeRequest: AudioRecognizeRequest? = null
    ) {
        // Any setup exception is only printed, leaving whichever fields were already set; later
        // calls go through null-safe access, so they do nothing if the client is missing.
        try {
            aaiClient = AAIClient(
                context,
                0,
                "YOUR_SECRET_ID",
                MyAbsCredentialProvider()
            )
            // Timeouts in milliseconds, set on the global ClientConfiguration rather than on this
            // client.
            ClientConfiguration.setAudioRecognizeConnectTimeout(3000)
            ClientConfiguration.setAudioRecognizeWriteTimeout(5000)

            // 初始化录音文件请求
            if (audioRecognizeRequest != null) {
                // A caller-supplied request replaces the default entirely, including its engine
                // model.
                this.audioRecognizeRequest = audioRecognizeRequest
            } else {
                initDefaultAudioRecognizeRequest()
            }
            // 设置语音识别结果监听器
            audioRecognizeResultListener = object : AudioRecognizeResultListener {
                override fun onSliceSuccess(
                    request: AudioRecognizeRequest,
                    result: AudioRecognizeResult,
                    seq: Int
                ) {
                    // Interim text for a sentence; for example seq 0 "hel" is replaced by seq 0
                    // "hello", while seq 1 adds a new entry after it.
                    resMap[seq.toString()] = result.text
                    val msg = buildMessage(resMap)
                    LogProxy.instance().e(TAG, "--onSliceSuccess--msg---${msg}")
                    // The false flag marks the text as interim; empty transcripts are not
                    // forwarded.
                    if (msg.isNotEmpty()) {
                        // 识别时语音转文字的实时结果
                        mVoiceRecognizerCallbackListener?.onResultData(
                            false,
                            msg,
                            "${filePath}/${fileName}"
                        )
                    }
                    // The lambda listener gets both interim and final text and also skips
                    // whitespace-only transcripts.
                    if (msg.isNotBlank()) {
                        onSliceSuccessListener?.invoke(msg)
                    }
                }

                // Whole-recognition results are ignored; text comes only from slice and segment
                // callbacks.
                override fun onSuccess(request: AudioRecognizeRequest, result: String) {}

                override fun onSegmentSuccess(
                    request: AudioRecognizeRequest,
                    result: AudioRecognizeResult,
                    seq: Int
                ) {
                    // Final text for a sentence overwrites its interim entry under the same seq.
                    resMap[seq.toString()] = result.text
                    val msg = buildMessage(resMap)
                    LogProxy.instance().e(TAG, "--onSegmentSuccess--msg---${msg}")
                    // The true flag marks a completed sentence, although the text still contains
                    // every sentence so far.
                    if (msg.isNotEmpty()) {
                        // 识别完成后返回的语音转文字最终结果
                        mVoiceRecognizerCallbackListener?.onResultData(
                            true,
                            msg,
                            "${filePath}/${fileName}"
                        )
                    }
                    if (msg.isNotBlank()) {
                        onSliceSuccessListener?.invoke(msg)
                    }
                }

                // Failures are only logged; no listener is told, so callers receive no result for
                // a failed session.
                override fun onFailure(
                    request: AudioRecognizeRequest?,
                    clientException: ClientException?,
                    serverException: ServerException?,
                    response: String?
                ) {
                    if (clientException != null) {
                        LogProxy.instance()
                            .e(TAG, "--onSegmentSuccess-1-msg---${clientException.message}")
                    }
                    if (serverException != null) {
                        LogProxy.instance()
                            .e(TAG, "--onSegmentSuccess-2-msg---${serverException.message}")
                    }
                    if (response != null) {
                        LogProxy.instance().e(TAG, "--onSegmentSuccess-3-msg---${response}")
                    }
                }
            }

            // Built once per initRecord and reused by every startRecord.
            audioRecognizeConfiguration = AudioRecognizeConfiguration.Builder()
                /**
                 * 是否开启静音检测超时
                 */
                .setSilentDetectTimeOut(false)
                /**
                 * 静音检测超时后, 是否自动停止录音
                 */
                .setSilentDetectTimeOutAutoStop(true)
                /**
                 * 超过该时长无数据输入后停止录音, 单位：毫秒
                 */
                .audioFlowSilenceTimeOut(5000)
                /**
                 * 音量回调间隔时间, 单位：毫秒
                 */
                .minVolumeCallbackTime(80)
                /**
                 * 是否压缩音频
                 */
                .isCompress(true)
                .build()

            // 设置录音状态监听器
            audioRecognizeStateListener = object : AudioRecognizeStateListener {
                override fun onStartRecord(request: AudioRecognizeRequest) {
                    isStart = true
                    fileName = System.currentTimeMillis().toString() + ".pcm"
                    // The file is opened even when saveAudioFile is false, so that cleanup in
                    // onStopRecord has a file to delete.
                    dataOutputStream = WavCache.creatPmcFileByPath(filePath, fileName)
                    LogProxy.instance().e(TAG, "--onStartRecord---")
                }

                override fun onNextAudioData(
                    audioDatas: ShortArray,
                    readBufferLength: Int
                ) {
                    // Checked per chunk, so turning saveAudioFile off mid-recording stops further
                    // writes.
                    if (!saveAudioFile) return
                    // 子线程异步写 pcm 数据至文件, 避免了 I/O 操作阻塞录音回调
                    mExecutorService.execute {
                        WavCache.savePcmData(dataOutputStream, audioDatas, readBufferLength)
                    }
                }

                override fun onVoiceVolume(request: AudioRecognizeRequest, volume: Int) {
                    // 返回音量大小
                    mVoiceRecognizerCallbackListener?.onVolume(volume)
                }

                override fun onSilentDetectTimeOut() {}

                override fun onStopRecord(request: AudioRecognizeRequest) {
                    isStart = false
                    LogProxy.instance().e(TAG, "--onStopRecord---")
                    // Copied before queuing so that a new recording, which replaces fileName and
                    // dataOutputStream, cannot redirect this recording's close, conversion or
                    // deletion.
                    val stream = dataOutputStream
                    val name = fileName
                    val save = saveAudioFile
                    mExecutorService.execute {
                        // 关闭写数据流, 子线程异步关闭
                        WavCache.closeDataOutputStream(stream)
                        // With save and convert, the WAV is kept and the PCM deleted; with save
                        // only, the PCM is kept; without save, the PCM is deleted and no WAV is
                        // made. convertToWav is read when the task runs, not when it is queued.
                        if (save && convertToWav) {
                            // 将 pcm 转为 wav 文件
                            WavCache.makePCMFileToWAVFile(filePath, name)
                        }
                        if (!save || convertToWav) {
                            // 删除 pcm 文件
                            File(filePath, name).delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 开始录音识别
     */
    fun startRecord() {
        // Cleared on the caller's thread before the start is queued, so the next transcript begins
        // empty.
        resMap.clear()
        // All client calls go through one thread, so start, stop and release run in the order they
        // were called.
        mRecordExecutorService.execute {
            // An active session is stopped and then cancelled before the new start, so the new
            // start does not overlap a running session.
            if (isStart) {
                aaiClient?.stopAudioRecognize()
            }
            aaiClient?.cancelAudioRecognize()
            aaiClient?.startAudioRecognize(
                audioRecognizeRequest,
                audioRecognizeResultListener,
                audioRecognizeStateListener,
                audioRecognizeConfiguration
            )
        }
    }

    /**
     * 停止录音识别
     */
    fun stopRecord() {
        // Runs after any start still queued.
        mRecordExecutorService.execute {
            aaiClient?.stopAudioRecognize()
        }
    }


    /**
     * 释放录音资源
     */
    fun releaseRecord() {
        mRecordExecutorService.execute {
            // Queued behind earlier starts and stops; aaiClient keeps its reference afterwards.
            aaiClient?.release()
        }
    }

    /**
     * Joins values in map insertion order, each followed by the space inside the raw string; for
     * example {"0":"hello","1":"world"} gives "hello world ".
     */
    private fun buildMessage(msg: Map<String, String>): String {
        val buffer = StringBuffer()
        val iterator: Iterator<Map.Entry<String, String>> = msg.entries.iterator()
        while (iterator.hasNext()) {
            val entry: Map.Entry<String, String> = iterator.next()

            val message = """
                ${entry.value} 
                """.trimIndent()
            buffer.append(message)
        }
        return buffer.toString()
    }

}
