// Stand-in for com.tencent.aai.model.AudioRecognizeResult of Tencent Cloud's speech SDK.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
