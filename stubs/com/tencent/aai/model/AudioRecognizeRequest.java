// Stand-in for com.tencent.aai.model.AudioRecognizeRequest of Tencent Cloud's speech SDK: the
// recognition options, kept as given.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

public class AudioRecognizeRequest {
    private final String engineModelType;

    private AudioRecognizeRequest(Builder b) {
        this.engineModelType = b.engineModelType;
    }

    public String getEngineModelType() {
        return engineModelType;
    }

    public static class Builder {
        private String engineModelType;

        /**
         * Only the engine model type is kept; the other setters here drop their values, which the
         * SDK's request keeps.
         */
        public Builder pcmAudioDataSource(AudioRecordDataSource source) { return this; }
        public Builder setEngineModelType(String type) { this.engineModelType = type; return this; }
        public Builder setFilterDirty(int v) { return this; }
        public Builder setFilterModal(int v) { return this; }
        public Builder setFilterPunc(int v) { return this; }
        public Builder setConvert_num_mode(int v) { return this; }
        public Builder setWordInfo(int v) { return this; }
        public Builder setNeedvad(int v) { return this; }
        public AudioRecognizeRequest build() { return new AudioRecognizeRequest(this); }
    }
}
