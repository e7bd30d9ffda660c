package com.torlanex.jlongg.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A conversation as the old app's pages take it: its group, kind (class_type), name, title and last
 * text, the members' heads, its unread count and the recommendations already shown in it
 * (recommendWorkStatus bits: 1 a worker, 2 a job).
 */
public class GroupDiscussionInfo implements Serializable {
    public String group_id;
    public String class_type;
    public String group_name;
    public String title;
    public String msg_text;
    public List<String> members_head_pic;
    public int unread_msg_count;
    public int recommendWorkStatus;

    public String getGroup_id() { return group_id; }
    public String getClass_type() { return class_type; }
    public String getGroup_name() { return group_name; }
    public String getTitle() { return title; }
    public String getMsg_text() { return msg_text; }
    public List<String> getMembers_head_pic() { return members_head_pic; }
    public int getUnread_msg_count() { return unread_msg_count; }
    public void setUnread_msg_count(int unread_msg_count) { this.unread_msg_count = unread_msg_count; }
    public int getRecommendWorkStatus() { return recommendWorkStatus; }
    public void setRecommendWorkStatus(int recommendWorkStatus) { this.recommendWorkStatus = recommendWorkStatus; }
}
