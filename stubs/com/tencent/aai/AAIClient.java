// Stand-in for com.tencent.aai.AAIClient of Tencent Cloud's speech recognition SDK (not served on
// Maven Central; speech recognition needs the microphone and Tencent's service). It recognizes what
// was said into the stand-in microphone (AudioRecordDataSource.speak): the recording starts, each
// sentence comes back as a slice and then a finished segment, and the recording stops. With
// nothing said, a started recognition fails at once with a ClientException, so callers take their
// failure path.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.List;

public class AAIClient {
    public AAIClient(Context context, int appId, String secretId, AbsCredentialProvider credentialProvider) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        List<String> sentences = AudioRecordDataSource.takeSpoken();
        if (sentences.isEmpty()) {
            if (resultListener != null) {
                resultListener.onFailure(request, new ClientException(-1, "speech recognition is not available here"), null, null);
            }
            return;
        }
        if (stateListener != null) stateListener.onStartRecord(request);
        for (int seq = 0; seq < sentences.size(); seq++) {
            AudioRecognizeResult result = new AudioRecognizeResult(sentences.get(seq));
            if (resultListener != null) {
                resultListener.onSliceSuccess(request, result, seq);
                resultListener.onSegmentSuccess(request, result, seq);
            }
        }
        if (stateListener != null) stateListener.onStopRecord(request);
    }

    public boolean stopAudioRecognize() {
        return true;
    }

    public boolean cancelAudioRecognize() {
        return true;
    }

    public void release() {
    }
}
