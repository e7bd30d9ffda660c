// Stand-in for com.tencent.aai.model.AudioRecognizeConfiguration of Tencent Cloud's speech SDK.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    public static class Builder {
        /**
         * These setters ignore their values; the SDK's builder keeps them.
         */
        public Builder setSilentDetectTimeOut(boolean v) { return this; }
        public Builder setSilentDetectTimeOutAutoStop(boolean v) { return this; }
        public Builder audioFlowSilenceTimeOut(int ms) { return this; }
        public Builder minVolumeCallbackTime(int ms) { return this; }
        public Builder isCompress(boolean v) { return this; }
        public AudioRecognizeConfiguration build() { return new AudioRecognizeConfiguration(); }
    }
}
