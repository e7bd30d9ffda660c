package com.torlanex.jlongg.db.datacenter.entity;

import java.io.Serializable;

/**
 * A worker's wage standard in a project: hours and money of one work day, and overtime paid by
 * the hour (overtime_type 1, overtime_hour_money) or counted in work days (2, overtime_hours_to_workday).
 * accounts_type 1 点工, 2 包工; be_uid the worker it is set for.
 */
public class JgjWageTemplate implements Serializable {
    public String be_uid;
    public int accounts_type = 1;
    public double work_hours_to_workday;
    public double work_money_to_workday;
    public int overtime_type = 1;
    public double overtime_hour_money;
    public double overtime_hours_to_workday;
}
