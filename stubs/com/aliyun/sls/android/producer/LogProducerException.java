// Stand-in for com.aliyun.sls.android.producer.LogProducerException of the Aliyun SLS producer.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
