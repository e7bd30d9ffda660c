// Stand-in for com.tencent.aai.audio.data.AudioRecordDataSource of Tencent Cloud's speech SDK (the
// microphone source). There is no microphone here: what "is said" into it is given as text with
// speak() (one entry per sentence), and the stand-in AAIClient hears it on its next recognition.
package com.tencent.aai.audio.data;

import java.util.ArrayList;
import java.util.List;

public class AudioRecordDataSource {
    private static final List<String> spoken = new ArrayList<>();

    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }

    /** Says these sentences into the microphone; the next recognition hears them. */
    public static synchronized void speak(String... sentences) {
        for (String s : sentences) spoken.add(s);
    }

    /** What was said since the last recognition (and forgets it). */
    public static synchronized List<String> takeSpoken() {
        List<String> heard = new ArrayList<>(spoken);
        spoken.clear();
        return heard;
    }
}
