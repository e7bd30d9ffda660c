// Stand-in for com.aliyun.sls.android.producer.LogProducerClient of the Aliyun Log Service (SLS)
// Android producer, whose sender is native code and talks to Aliyun. This one is the log service:
// it receives every log added, keeps it in memory with its project and log store (readable with
// getReceivedLogs()) and reports each add as sent (LOG_PRODUCER_OK) to the callback.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LogProducerClient {
    private static final List<Map<String, String>> RECEIVED = new ArrayList<>();
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        this(config, null);
    }

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        return addLog(log, 0);
    }

    public LogProducerResult addLog(Log log, int flush) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        Map<String, String> entry = new LinkedHashMap<>(log.getContent());
        entry.put("__project__", config.getProject());
        entry.put("__logstore__", config.getLogstore());
        entry.put("__time__", String.valueOf(log.getLogTime()));
        int bytes = entry.toString().length();
        synchronized (RECEIVED) {
            RECEIVED.add(entry);
        }
        if (callback != null) {
            callback.onCall(LogProducerResult.LOG_PRODUCER_OK.ordinal(), UUID.randomUUID().toString(), "", bytes, bytes);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public void destroyLogProducer() {
    }

    /** Every log this stand-in received, oldest first. */
    public static List<Map<String, String>> getReceivedLogs() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    public static void clearReceivedLogs() {
        synchronized (RECEIVED) {
            RECEIVED.clear();
        }
    }
}
