// Stand-in for com.tencent.aai.audio.data.AudioRecordDataSource of Tencent Cloud's speech SDK (the
// microphone source).
package com.tencent.aai.audio.data;

public class AudioRecordDataSource {
    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }
}
