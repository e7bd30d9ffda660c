package com.torlanex.jlongg.work.bean;

import java.io.Serializable;
import java.util.List;

/** A recruitment card sent in a chat (a message's msg_prodetails). */
public class JobDetailMessage implements Serializable {
    public String pid;
    public String pro_title;
    public String pro_address;
    public String pro_description;
    public String salary;
    public List<String> worktype_tag_welfare;
    /** Whether the card reads as sent by the other side even when the user sent it. */
    public boolean show_opposite_send;

    public boolean isShow_opposite_send() { return show_opposite_send; }
}
