package com.torlanex.workimpl.bean.publishrecruit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a recruitment's work_type_properties (a JSON list of these): for the level-2 work
 * type work_type_id, the level-3 work types chosen under it (tag_ids) and the chosen options of its
 * labels (properties: per label type type_id the chosen option ids, and what was typed, note; type
 * 14 is the skill certificates).
 */
public class WorkTypeProperties implements Serializable {
    public int work_type_id;
    public List<Integer> tag_ids;
    public List<PropertiesBean> properties = new ArrayList<>();

    public static class PropertiesBean implements Serializable {
        public int type_id;
        public List<Integer> property_ids = new ArrayList<>();
        public String note;
    }
}
