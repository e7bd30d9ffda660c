// Stand-in for com.tencent.aai.AAIClient of Tencent Cloud's speech recognition SDK (not served on
// Maven Central; speech recognition needs the microphone and Tencent's service): a started
// recognition fails at once with a ClientException, so callers take their failure path.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

public class AAIClient {
    public AAIClient(Context context, int appId, String secretId, AbsCredentialProvider credentialProvider) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        if (resultListener != null) {
            resultListener.onFailure(request, new ClientException(-1, "speech recognition is not available here"), null, null);
        }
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
