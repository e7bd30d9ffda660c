// Stand-in for com.aliyun.emas.apm.performance.ApmPerformanceComponent of Alibaba's EMAS APM SDK: a component the APM options name.
package com.aliyun.emas.apm.performance;

public final class ApmPerformanceComponent {
}
