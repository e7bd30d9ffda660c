// Stand-in for com.aliyun.sls.android.producer.LogProducerCallback of the Aliyun SLS producer.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
