package com.torlanex.userimpl.bean.vo;

/**
 * The worker's job-seeking status as the mine page shows it: the server's code (0 looking for
 * work, 1 not looking, 2 working and looking for the next job; -1 resume hidden, -2 no business
 * card published), its text, when the next job may start (0 when not set) and the sub-status (1
 * to 4, 0 or null for none).
 */
public interface UserWorkStatusVo {
    CharSequence workStatusText();

    Integer workStatusCode();

    long workStartTime();

    Integer getSubWorkStatus();
}
