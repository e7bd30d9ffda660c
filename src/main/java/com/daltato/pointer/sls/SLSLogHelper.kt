/*
 * Collects analytics events, attaches a shared JSON header to each one, and sends them through an
 * Aliyun SLS LogProducerClient built from a config fetched over the network. Until a client
 * exists, addLog stamps each event and puts it in a bounded queue, then calls fetchConfig.
 * fetchConfig runs on an IO coroutine and calls initLogConfig, which builds the SDK config,
 * records credential expiry and server time under credentialLock, creates the client, sets isInit,
 * drains the queue and starts a one-minute expiry check. The SDK callback records failures,
 * refetches the config on invalid parameters and refreshes STS credentials when a send is
 * unauthorized.
 */
package com.daltato.pointer.sls

import android.os.SystemClock
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerResult
import com.aliyun.sls.android.producer.utils.ContextUtils
import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.sls.entity.LogServiceConfig
import com.daltato.pointer.utils.FileUtils
import com.daltato.pointer.utils.TimeUtils
import com.daltato.utils.log.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

class SLSLogHelper private constructor() {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others launched on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val headerLock = Any()  // header 的同步锁
    /**
     * Properties merged into every log; guarded by headerLock, and replaced as a whole by
     * removeAllSuperProperties, so it is only read under that lock.
     */
    private var header = JSONObject()
    private val networkManager = SLSNetworkManager()
    /**
     * Set once a client has been created; it picks the direct or cached path in addLog, stops
     * re-entry in initProducer and initLogConfig, and keeps the expiry loop running.
     */
    private val isInit = AtomicBoolean(false)

    /**
     * Volatile so threads calling addLog see the client assigned on the IO thread.
     */
    @Volatile
    private var client: com.aliyun.sls.android.producer.LogProducerClient? = null

    @Volatile
    private var config: com.aliyun.sls.android.producer.LogProducerConfig? = null

    private val credentialLock = Any()

    /**
     * Token expiry in milliseconds as parsed by TimeUtils.formatUtcDate; null until a config or
     * STS reply arrives; guarded by credentialLock.
     */
    private var accessKeyTokenExpiration: Long? = null

    /**
     * elapsedRealtime taken when serverTime was stored; the difference from now advances
     * serverTime without relying on the device wall clock.
     */
    private var requestElapsedTime: Long = SystemClock.elapsedRealtime()

    private var serverTime: Long? = null

    private var slsCacheFilePath: String? = null

    private var lastFetchConfigTime: Long = 0L

    companion object {
        /**
         * One minute between expiry checks; refresh when under two minutes remain;
         * MIN_REFRESH_INTERVAL throttles STS requests to one per 30 s.
         */
        private const val REFRESH_CHECK_INTERVAL = 60000L
        private const val ACCESS_KEY_REFRESH_THRESHOLD = 120000L
        /**
         * Passed as the flush flag to every client.addLog call.
         */
        private const val FLUSH_IMMEDIATELY = 1
        private const val MIN_REFRESH_INTERVAL = 30000L
        private const val MIN_FETCH_CONFIG_INTERVAL = 10000L
        /**
         * Capacity of cachedLogs; offers beyond it are rejected and the log is dropped.
         */
        private const val MAX_CACHED_LOGS = 1000
        val instance: SLSLogHelper
            get() = Holder.holder
    }

    /**
     * Holder is initialized on the first read of instance, and JVM class initialization runs that
     * only once.
     */
    private object Holder {
        val holder = SLSLogHelper()
    }

    /**
     * Returns before any config is applied; events logged meanwhile wait in cachedLogs.
     */
    fun initProducer(initEntity: PointInitEntity) {
        if (isInit.get()) return // 如果已经初始化，不再进行初始化

        slsCacheFilePath = initEntity.slsCacheFilePath

        fetchConfig()
    }

    private fun fetchConfig() {
        val currentTime = SystemClock.elapsedRealtime()
        // Throttle: after an accepted call at 0, a call at 5,000 ms is skipped and one at 12,000
        // ms goes ahead.
        if (currentTime - lastFetchConfigTime < 10_000) {
            LogUtil.e("SLSLogHelper",  "fetchConfig throttled, skip")
            return
        }
        lastFetchConfigTime = currentTime

        LogUtil.e("SLSLogHelper",  "getSdkConfig init")
        scope.launch(Dispatchers.IO) {
            try {
                // Network failures are only logged; the next cached log or callback retries
                // through this throttle.
                when (val rst = networkManager.fetchConfig()) {
                    is SLSNetworkManager.Result.Success -> {
                        initLogConfig(rst.data)
                        LogUtil.e("SLSLogHelper",  "getSdkConfig success ${rst.data}")
                    }
                    is SLSNetworkManager.Result.Error -> LogUtil.e("SLSLogHelper", rst.exception.message.toString())
                }
            } catch (e: Exception) {
                LogUtil.e("SLSLogHelper",  "getSdkConfig failed: ${e.message}")
            }
        }
    }

    private fun initLogConfig(logServiceConfig: LogServiceConfig?) {
        LogUtil.e("SLSLogHelper",  "initLogConfig")
        // A null config does nothing, and an existing initialization is not rebuilt;
        // PARAMETERS_INVALID clears isInit first so a refetch can get through.
        if (isInit.get()) return
        logServiceConfig?.let { config ->
            try {
                // 初始化日志配置
                val logConfig = com.aliyun.sls.android.producer.LogProducerConfig(
                    config.endpoint,
                    config.project,
                    config.logstore,
                    config.accessKeyId,
                    config.accessKeySecret,
                    config.accessKeyToken
                ).apply {
                    // Fields missing from the server config fall back to the defaults below.
                    dropDelayLog = config.dropDelayLog ?: 0
                    val persistentValue = config.persistent ?: 0
                    persistent = persistentValue
                    if (persistentValue == 1) {
                        // The injected cache path wins; otherwise the app cache dir plus log_data
                        // is used.
                        var filePath =
                            slsCacheFilePath ?: (ContextUtils.getApplication().cacheDir.toString() + File.separator + "log_data")
                        val isSuccess = FileUtils.createOrExistsDir(filePath)
                        if (isSuccess) {
                            LogUtil.e("SLSLogHelper",  "createOrExistsDir success")
                        }
                        val isFile = FileUtils.isFileExists(filePath)
                        if (isFile) {
                            LogUtil.e("SLSLogHelper",  "isFileExists 文件存在")
                        }
                        persistentFilePath = filePath
                        // Disk cache limits: 10 files of 10,485,760 bytes each and 1,048,576 logs.
                        persistentMaxFileCount = 10
                        persistentMaxFileSize = 1024 * 1024 * 10
                        persistentMaxLogCount = 1024 * 1024
                    }
                    persistentForceFlush = config.persistentForceFlush ?: 0
                    // Defaults: 1 MiB or 1,024 logs per packet, 3,000 ms packet timeout, 128 MiB
                    // memory buffer.
                    packetLogBytes = config.packetLogBytes ?: (1024 * 1024)
                    packetLogCount = config.packetLogCount ?: 1024
                    packetTimeout = config.packetTimeout ?: 3000
                    maxBufferLimit = 128 * 1024 * 1024
                }

                this.config = logConfig

                // 使用锁同步访问 accessKeyTokenExpiration 和 serverTime
                synchronized(credentialLock) {
                    // 计算过期时间
                    accessKeyTokenExpiration = TimeUtils.formatUtcDate(config.accessKeyTokenExpiration)
                    serverTime = TimeUtils.formatUtcDate(config.serverTime)
                    requestElapsedTime = SystemClock.elapsedRealtime()
                }

                // 初始化 client
                client?.destroyLogProducer()
                client = LogProducerClient(this.config, createCallback())

                // 使用 AtomicBoolean 确保初始化状态正确
                if (isInit.compareAndSet(false, true)) {
                    // isInit is already true here, so logs added while the cache drains take the
                    // direct path and do not land in cachedLogs after the drain.
                    processCachedLogs()
                    startPeriodicExpirationCheck()
                }

                LogUtil.e("SLSLogHelper",  "initProducer success")
            } catch (e: com.aliyun.sls.android.producer.LogProducerException) {
                this.config = null
                client = null
                isInit.set(false)
                LogUtil.e("SLSLogHelper",  "initProducer error: ${e.message}")
            }
        }
    }

    // ------------------------------
    // 错误日志收集
    // ------------------------------
    private val errorLock = Any()
    /**
     * Accumulates every non-OK send result until clearErrorLogs runs.
     */
    private var errorLogs = JSONArray()
    /**
     * Returns the same array collectError appends to, not a copy.
     */
    fun getErrorLogs(): JSONArray = synchronized(errorLock) { errorLogs }
    /**
     * A new array is assigned, so arrays handed out earlier keep their entries.
     */
    fun clearErrorLogs() = synchronized(errorLock) { errorLogs = JSONArray() }
    private fun collectError(code: Int, errorMessage: String?) {
        synchronized(errorLock) {
            errorLogs.put(JSONObject().apply {
                put("code", code)
                put("message", errorMessage)
            })
        }
    }

    private fun createCallback(): com.aliyun.sls.android.producer.LogProducerCallback {
        // Called by the SDK for each send result; codes are compared with LogProducerResult
        // ordinals.
        return com.aliyun.sls.android.producer.LogProducerCallback { resultCode, reqId, errorMessage, logBytes, compressedBytes ->
            LogUtil.e("SLSLogHelper", "callback: resultCode:$resultCode, reqId:$reqId, error:$errorMessage")

            // 收集非成功结果为错误日志
            if (resultCode != com.aliyun.sls.android.producer.LogProducerResult.LOG_PRODUCER_OK.ordinal) {
                collectError(resultCode, errorMessage)
            }
            // 参数无效时重新拉取配置，未授权时刷新密钥
            when (LogProducerResult.fromInt(resultCode)) {
                LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID -> {
                    // Clearing isInit routes new logs to the cache and lets initLogConfig rebuild
                    // the client from the refetched config.
                    isInit.set(false)
                    fetchConfig()
                }

                LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED -> {
                    refreshAccessKey()
                }

                else -> {

                }
            }
        }
    }

    private var lastRefreshTime: Long = 0

    /**
     * The check and the stamp happen under one lock, so concurrent callers cannot both pass. The
     * stamp is set before the request, so a failed request still blocks another attempt for 30 s.
     */
    private fun refreshAccessKey() {
        // 防抖逻辑：如果距离上次刷新时间小于 30 秒，则直接返回
        val currentTime = SystemClock.elapsedRealtime()

        synchronized(credentialLock) {
            if (currentTime - lastRefreshTime < MIN_REFRESH_INTERVAL) {
                LogUtil.e("SLSLogHelper", "refreshAccessKey throttled, skip")
                return
            } else {
                lastRefreshTime = currentTime
            }
        }

        LogUtil.e("SLSLogHelper",  "getSdkSts start")
        scope.launch(Dispatchers.IO) {
            try {
                when (val rst = networkManager.refreshSTS()) {
                    is SLSNetworkManager.Result.Success -> {
                        // A reply without data ends the coroutine and leaves the credentials
                        // unchanged.
                        val config = rst.data ?: return@launch
                        LogUtil.e("SLSLogHelper",  "getSdkSts success $config")
                        synchronized(credentialLock) {
                            // 计算过期时间
                            accessKeyTokenExpiration = TimeUtils.formatUtcDate(config.accessKeyTokenExpiration)
                            // 计算服务器时间
                            serverTime = TimeUtils.formatUtcDate(config.serverTime)
                            requestElapsedTime = SystemClock.elapsedRealtime()

                            // The new keys are applied under the same lock as the expiry values.
                            updateAccessKeyInternal(
                                config.accessKeyId,
                                config.accessKeySecret,
                                config.accessKeyToken
                            )
                        }
                    }

                    is SLSNetworkManager.Result.Error -> LogUtil.e("SLSLogHelper", rst.exception.message.toString())
                }
            } catch (e: Exception) {
                LogUtil.e("SLSLogHelper",  "getSdkSts failed: ${e.message}")
            }
        }
    }

    /**
     * Estimated server time is serverTime plus elapsed time since the reply. Example: serverTime
     * 1,000,000, 50,000 ms elapsed, expiry 1,150,000 gives timeLeft 100,000, below 120,000, so a
     * refresh starts.
     */
    private fun checkAccessKeyExpiration() {
        try {
            val timeLeft = synchronized(credentialLock) {
                // 若serverTime未初始化, 回退到本地时间
                val currentServerTime = serverTime
                val estimatedServerTime = if (currentServerTime != null) {
                    currentServerTime + (SystemClock.elapsedRealtime() - requestElapsedTime)
                } else {
                    System.currentTimeMillis()
                }

                // With no expiry recorded, this return leaves the whole function, not just the
                // lock block.
                accessKeyTokenExpiration?.let { it - estimatedServerTime } ?: return
            }

            // 剩余有效期小于2分钟则提前刷新
            if (timeLeft < ACCESS_KEY_REFRESH_THRESHOLD) {
                LogUtil.e("SLSLogHelper", "密钥即将过期（剩余${timeLeft / 1000}秒），提前刷新")
                refreshAccessKey() // 主动触发刷新
            }

        } catch (e: Exception) {
            LogUtil.e("SLSLogHelper", "检查过期时间异常: ${e.message}")
        }
    }

    /**
     * All three values non-blank: resetSecurityToken. Only id and secret: those fields are set
     * directly. Anything else is only logged. This changes config, and does nothing when config is
     * null.
     */
    private fun updateAccessKeyInternal(
        accessKeyId: String?,
        accessKeySecret: String?,
        securityToken: String?
    ) {
        when {
            !accessKeyId.isNullOrBlank() && !accessKeySecret.isNullOrBlank() && !securityToken.isNullOrBlank() -> {
                config?.resetSecurityToken(accessKeyId, accessKeySecret, securityToken)
                LogUtil.e("SLSLogHelper",  "updateAccessKey reset success")
            }

            !accessKeyId.isNullOrBlank() && !accessKeySecret.isNullOrBlank() -> {
                config?.accessKeyId = accessKeyId
                config?.accessKeySecret = accessKeySecret
                LogUtil.e("SLSLogHelper",  "updateAccessKey success")
            }

            else -> LogUtil.e("SLSLogHelper",  "updateAccessKey error")
        }
    }

    fun autoCommit(event: String, properties: JSONObject?) {
        val log = Log()
        log.putContent("event", event)
        // The header is not attached here; addLog adds it.
        log.putContent(properties)
        addLog(log)
    }

    /**
     * A deep copy of header, reused by logs within 100 ms of its creation.
     */
    private var cachedHeaderSnapshot: JSONObject = JSONObject()
    private var lastSnapshotTime: Long = 0
    private val SNAPSHOT_INTERVAL = 100L //  ms 内复用
    private val headerSnapshotLock = Any()
    /**
     * Each log's "time" and "event_date" are stamped into the shared header first. A reused
     * snapshot still carries the values from when it was copied. Example: a copy at 1,000 ms is
     * reused for a log at 1,050 ms with time 1,000.
     */
    private fun prepareLogHeader(log: Log) {
        val currentTime = System.currentTimeMillis()
        // 1. 加锁快速更新原始 header
        synchronized(headerLock) {
            header.put("time", currentTime)
            val dateStr = TimeUtils.formatDate(Date(currentTime), Locale.CHINA)
            header.put("event_date", dateStr)
        }
        // 2. 控制快照生成的频率（减少深拷贝）
        val snapshot = if (currentTime - lastSnapshotTime > SNAPSHOT_INTERVAL) {
            synchronized(headerSnapshotLock) {
                // Checked again inside the lock so only one thread makes the copy per interval.
                if (currentTime - lastSnapshotTime > SNAPSHOT_INTERVAL) {
                    // Copying through toString keeps later header changes out of logs already
                    // queued or sent.
                    cachedHeaderSnapshot = synchronized(headerLock) { JSONObject(header.toString()) } // 深拷贝
                    lastSnapshotTime = currentTime
                }
                cachedHeaderSnapshot
            }
        } else {
            cachedHeaderSnapshot // 复用缓存快照
        }
        // 3. 安全地向 Log 添加内容
        log.putContent("header", snapshot)
    }

    // 已初始化时直接提交，否则先缓存并触发配置拉取
    private fun addLog(log: Log) {
        // Both paths attach the header now, so cached logs keep the properties in force when they
        // were added.
        if (hasStarted()) {
            prepareLogHeader(log)
            // 直接调用 SDK，保持在原始线程
            client?.addLog(log, FLUSH_IMMEDIATELY)
        } else {
            prepareLogHeader(log)
            if (cachedLogs.offer(log)) { // 失败立即返回，不阻塞
                // Called for every cached log, but fetchConfig lets through at most one call every
                // 10 s.
                fetchConfig()
            } else {
                LogUtil.e("SLSLogHelper",  "Log cache is full, dropping log")
            }
        }
    }

    // 初始化完成前的日志缓存队列
    private val cachedLogs = LinkedBlockingQueue<Log>(MAX_CACHED_LOGS)

    /**
     * Runs on the IO thread that completed initialization and submits the cached logs unchanged.
     */
    private fun processCachedLogs() {
        while (!cachedLogs.isEmpty()) {
            val log = cachedLogs.poll() ?: break
            client?.addLog(log, FLUSH_IMMEDIATELY) // 头部已在缓存时生成，SDK初始化完成后直接提交
        }
        cachedLogs.clear()
    }

    fun updateProperties(key: String, value: String) {
        synchronized(headerLock) {
            header.put(key, value)
        }
    }

    /**
     * A null or 0 id counts as logged out.
     */
    fun login(userId: Long? = 0) {
        synchronized(headerLock) {
            header.put("user_id", userId ?: 0L)
            header.put("is_login", if ((userId ?: 0L) != 0L) "已登录" else "未登录")
        }
    }

    fun logout() {
        synchronized(headerLock) {
            header.put("user_id", 0)
            header.put("is_login", "未登录")
        }
    }

    /**
     * Existing keys are overwritten. The lock is taken per key, so a snapshot taken meanwhile may
     * hold only some of the keys.
     */
    fun registerAppLogProperties(properties: JSONObject?) {
        if (properties != null) {
            val iterator = properties.keys()
            iterator?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    synchronized(headerLock) {
                        header.put(key, properties.get(key))
                    }
                }
            }
        }
    }

    /**
     * Same behavior as registerAppLogProperties and writes into the same header.
     */
    fun registerSuperProperties(properties: JSONObject?) {
        if (properties != null) {
            val iterator = properties.keys()
            iterator?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    synchronized(headerLock) {
                        header.put(key, properties.get(key))
                    }
                }
            }
        }
    }

    fun removeSuperProperties(key: String?) {
        if (!key.isNullOrBlank()) {
            synchronized(headerLock) {
                if (header.has(key)) {
                    header.remove(key)
                }
            }
        }
    }

    /**
     * Also drops user_id and is_login until login or logout sets them again.
     */
    fun removeAllSuperProperties() {
        synchronized(headerLock) {
            header = JSONObject()
        }
    }

    fun hasStarted(): Boolean = isInit.get()

    private fun startPeriodicExpirationCheck() {
        scope.launch(Dispatchers.IO) {
            while (isInit.get()) {
                // The delay comes first, so the first check runs one minute after initialization;
                // the second isInit test catches teardown during the delay.
                delay(REFRESH_CHECK_INTERVAL)
                if (!isInit.get()) break
                checkAccessKeyExpiration()
            }
        }
    }

    fun destroyLogProducer() {
        // Cancelling the scope stops the expiry loop and any pending fetch or refresh; queued logs
        // are discarded.
        scope.cancel()
        cachedLogs.clear()
        isInit.set(false)
        config = null
        client?.destroyLogProducer()
        client = null
    }
}
