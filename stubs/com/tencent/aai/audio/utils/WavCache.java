// Stand-in for com.tencent.aai.audio.utils.WavCache of Tencent Cloud's speech SDK: writes raw PCM
// to a file and wraps it as a 16 kHz mono 16-bit WAV file.
package com.tencent.aai.audio.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WavCache {
    public static DataOutputStream creatPmcFileByPath(String dir, String fileName) {
        try {
            File d = new File(dir);
            if (!d.exists()) {
                d.mkdirs();
            }
            return new DataOutputStream(new FileOutputStream(new File(d, fileName)));
        } catch (IOException e) {
            return null;
        }
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        if (out == null || data == null) {
            return;
        }
        try {
            for (int i = 0; i < Math.min(length, data.length); i++) {
                out.writeByte(data[i] & 0xff);
                out.writeByte((data[i] >> 8) & 0xff);
            }
        } catch (IOException ignored) {
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    public static void makePCMFileToWAVFile(String dir, String pcmName) {
        File pcm = new File(dir, pcmName);
        if (!pcm.exists()) {
            return;
        }
        String wavName = pcmName.endsWith(".pcm") ? pcmName.substring(0, pcmName.length() - 4) + ".wav" : pcmName + ".wav";
        File wav = new File(dir, wavName);
        int sampleRate = 16000;
        long dataLen = pcm.length();
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wav)) {
            byte[] h = new byte[44];
            writeStr(h, 0, "RIFF");
            writeInt(h, 4, (int) (dataLen + 36));
            writeStr(h, 8, "WAVEfmt ");
            writeInt(h, 16, 16);
            h[20] = 1;
            h[22] = 1;
            writeInt(h, 24, sampleRate);
            writeInt(h, 28, sampleRate * 2);
            h[32] = 2;
            h[34] = 16;
            writeStr(h, 36, "data");
            writeInt(h, 40, (int) dataLen);
            out.write(h);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    private static void writeStr(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
