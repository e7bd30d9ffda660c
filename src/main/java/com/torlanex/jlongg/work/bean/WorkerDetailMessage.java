package com.torlanex.jlongg.work.bean;

import java.io.Serializable;
import java.util.List;

/** A worker's card sent in a chat (a message's msg_prodetails). */
public class WorkerDetailMessage implements Serializable {
    public String uid;
    public String real_name;
    public String salary;
    public String introduce;
    public String sex;
    public int age;
    public String degree;
    /** Years of work (enterprise work types) and of the trade (the others). */
    public int work_years;
    public int work_year;
    public String has_worked_show;
    public List<WorkType> work_type;
    public boolean show_opposite_send;

    public boolean isShow_opposite_send() { return show_opposite_send; }

    /** A work type the worker looks for. */
    public static class WorkType implements Serializable {
        public long code;
        public String name;
    }
}
