// Stand-in for com.tencent.aai.auth.AbsCredentialProvider of Tencent Cloud's speech recognition SDK
// (not served on Maven Central): signs the requests of the speech service.
package com.tencent.aai.auth;

public abstract class AbsCredentialProvider {
    public abstract String getAudioRecognizeSign(String source);
}
