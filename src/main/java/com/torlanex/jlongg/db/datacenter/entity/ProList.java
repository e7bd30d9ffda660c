package com.torlanex.jlongg.db.datacenter.entity;

import java.io.Serializable;

/** A record-work project (its id and name). */
public class ProList implements Serializable {
    public String pro_id;
    public String pro_name;
}
