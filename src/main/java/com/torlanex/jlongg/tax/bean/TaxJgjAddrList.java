package com.torlanex.jlongg.tax.bean;

import com.torlanex.jlongg.db.datacenter.entity.JgjWageTemplate;

import java.io.Serializable;

/**
 * A workmate of the record-work pages (a team member or a common contact): who they are, their
 * wage templates for 点工 (first) and 包工 (two), and the pages' marks (picked, changed, clickable).
 */
public class TaxJgjAddrList implements Serializable {
    private int id;
    private String uid;
    private String head_pic;
    private String real_name;
    private String telephone;
    private String sortLetters;
    private String content;
    public JgjWageTemplate tpl_info_first;
    public JgjWageTemplate tpl_info_two;
    private boolean account_select;
    /** Its template was changed on the page. */
    public boolean editor;
    /** Marked as picked on a contacts list. */
    public boolean is_select;
    /** Whether a tap may pick it (fixed members may not). */
    public boolean is_clickable = true;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getHead_pic() { return head_pic; }
    public void setHead_pic(String head_pic) { this.head_pic = head_pic; }
    public String getReal_name() { return real_name; }
    public void setReal_name(String real_name) { this.real_name = real_name; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getSortLetters() { return sortLetters; }
    public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public boolean isAccount_select() { return account_select; }
    public void setAccount_select(boolean account_select) { this.account_select = account_select; }
    public boolean isEditor() { return editor; }
    public void setEditor(boolean editor) { this.editor = editor; }
    public boolean isIs_clickable() { return is_clickable; }
}
