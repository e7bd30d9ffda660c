// Stand-in for com.aliyun.emas.apm.mem.monitor.FileStore of Alibaba's EMAS APM SDK: where the memory
// monitor keeps its Java leak reports (a folder in the app's files).
package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;

import java.io.File;

public class FileStore {
    private final Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    public File getJavaLeakReportDir() {
        File dir = new File(context.getFilesDir(), "apm/javaleak");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
