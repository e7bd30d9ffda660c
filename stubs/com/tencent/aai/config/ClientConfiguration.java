// Stand-in for com.tencent.aai.config.ClientConfiguration of Tencent Cloud's speech SDK: timeouts.
package com.tencent.aai.config;

public class ClientConfiguration {
    private static int connectTimeout = 3000;
    private static int writeTimeout = 5000;

    public static void setAudioRecognizeConnectTimeout(int ms) { connectTimeout = ms; }
    public static void setAudioRecognizeWriteTimeout(int ms) { writeTimeout = ms; }
    public static int getAudioRecognizeConnectTimeout() { return connectTimeout; }
    public static int getAudioRecognizeWriteTimeout() { return writeTimeout; }
}
