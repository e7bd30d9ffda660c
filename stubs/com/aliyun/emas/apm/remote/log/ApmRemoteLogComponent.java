// Stand-in for com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent of Alibaba's EMAS APM SDK: a component the APM options name.
package com.aliyun.emas.apm.remote.log;

public final class ApmRemoteLogComponent {
}
