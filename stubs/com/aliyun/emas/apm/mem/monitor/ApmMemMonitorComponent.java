// Stand-in for com.aliyun.emas.apm.mem.monitor.ApmMemMonitorComponent of Alibaba's EMAS APM SDK: a component the APM options name.
package com.aliyun.emas.apm.mem.monitor;

public final class ApmMemMonitorComponent {
}
