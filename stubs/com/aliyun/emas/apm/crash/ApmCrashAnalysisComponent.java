// Stand-in for com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent of Alibaba's EMAS APM SDK: a component the APM options name.
package com.aliyun.emas.apm.crash;

public final class ApmCrashAnalysisComponent {
}
