package com.torlanex.jlongg.main.bean;

import java.io.Serializable;

/**
 * A chat message as the old app's pages take it: its type, sender, send time (seconds), how many
 * members have not read it, the card it carries (msg_prodetails, JSON), its extra content (extend,
 * also as JSON in extend_json) and the answer to an exchange request (is_agree).
 */
public class MessageBean implements Serializable {
    public String msg_type;
    public String msg_sender;
    public long send_time;
    public int unread_members_num;
    public String msg_prodetails;
    public MessageExtend extend;
    public String extend_json;
    public int is_agree;
}
