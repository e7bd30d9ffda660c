// Stand-in for top.zibin.luban.OnNewCompressListener of the Luban image compressor.
package top.zibin.luban;

import java.io.File;

public interface OnNewCompressListener {
    void onStart();

    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
