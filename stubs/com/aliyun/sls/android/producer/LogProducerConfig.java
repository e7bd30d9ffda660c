// Stand-in for com.aliyun.sls.android.producer.LogProducerConfig of the Aliyun SLS producer: the
// endpoint, project, log store, credentials and buffering settings, kept as given.
package com.aliyun.sls.android.producer;

/**
 * Every setting here only sits in a Java field and steers nothing, and resetSecurityToken just
 * swaps three fields, whereas the SLS producer's config hands its settings and new credentials to
 * its native producer, which uses them when it sends, buffers and persists logs.
 */
public class LogProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private int dropDelayLog;
    private int persistent;
    private String persistentFilePath;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;
    private int persistentForceFlush;
    private int packetLogBytes;
    private int packetLogCount;
    private int packetTimeout;
    private int maxBufferLimit;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
                             String accessKeySecret, String securityToken) throws LogProducerException {
        if (endpoint == null || endpoint.isEmpty() || project == null || project.isEmpty()
                || logstore == null || logstore.isEmpty()) {
            throw new LogProducerException("endpoint, project and logstore must be set");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public String getEndpoint() { return endpoint; }
    public String getProject() { return project; }
    public String getLogstore() { return logstore; }
    public String getAccessKeyId() { return accessKeyId; }
    public void setAccessKeyId(String v) { accessKeyId = v; }
    public String getAccessKeySecret() { return accessKeySecret; }
    public void setAccessKeySecret(String v) { accessKeySecret = v; }
    public String getSecurityToken() { return securityToken; }
    public int getDropDelayLog() { return dropDelayLog; }
    public void setDropDelayLog(int v) { dropDelayLog = v; }
    public int getPersistent() { return persistent; }
    public void setPersistent(int v) { persistent = v; }
    public String getPersistentFilePath() { return persistentFilePath; }
    public void setPersistentFilePath(String v) { persistentFilePath = v; }
    public int getPersistentMaxFileCount() { return persistentMaxFileCount; }
    public void setPersistentMaxFileCount(int v) { persistentMaxFileCount = v; }
    public int getPersistentMaxFileSize() { return persistentMaxFileSize; }
    public void setPersistentMaxFileSize(int v) { persistentMaxFileSize = v; }
    public int getPersistentMaxLogCount() { return persistentMaxLogCount; }
    public void setPersistentMaxLogCount(int v) { persistentMaxLogCount = v; }
    public int getPersistentForceFlush() { return persistentForceFlush; }
    public void setPersistentForceFlush(int v) { persistentForceFlush = v; }
    public int getPacketLogBytes() { return packetLogBytes; }
    public void setPacketLogBytes(int v) { packetLogBytes = v; }
    public int getPacketLogCount() { return packetLogCount; }
    public void setPacketLogCount(int v) { packetLogCount = v; }
    public int getPacketTimeout() { return packetTimeout; }
    public void setPacketTimeout(int v) { packetTimeout = v; }
    public int getMaxBufferLimit() { return maxBufferLimit; }
    public void setMaxBufferLimit(int v) { maxBufferLimit = v; }
}
