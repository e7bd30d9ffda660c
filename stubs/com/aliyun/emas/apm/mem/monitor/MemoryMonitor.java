// Stand-in for com.aliyun.emas.apm.mem.monitor.MemoryMonitor of Alibaba's EMAS APM SDK. There is no
// APM service here: its reporter answers each report at once as not sent, so the caller keeps the
// report file.
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.report.ReportData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class MemoryMonitor {
    private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    private final Reporter reporter = new Reporter();

    public static MemoryMonitor getInstance() {
        return INSTANCE;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public static final class Reporter {
        public Task<ReportData> report(ReportData data) {
            data.setSuccess(false);
            data.setErrorMsg("no APM service here");
            return Tasks.forResult(data);
        }
    }
}
