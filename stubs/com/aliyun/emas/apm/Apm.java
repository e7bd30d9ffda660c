// Stand-in for com.aliyun.emas.apm.Apm of Alibaba's EMAS APM SDK (not served on Maven Central; an
// APM/crash SDK): keeps the options and the user id, starts nothing.
package com.aliyun.emas.apm;

public final class Apm {
    private static ApmOptions options;
    private static boolean started;
    private static String userId;

    private Apm() {
    }

    public static void preStart(ApmOptions apmOptions) { options = apmOptions; }
    public static void start() { started = options != null; }
    public static boolean isStarted() { return started; }
    public static void setUserId(String id) { userId = id; }
    public static String getUserId() { return userId; }
}
