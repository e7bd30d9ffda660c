package com.torlanex.workimpl.bean.subscribe;

import java.io.Serializable;

/** A work type in the subscribe grids: its name, id, whether it is ticked and whether it can be removed. */
public class SubscribeRecommendWorkMapBean implements Serializable {
    public String title;
    public Long workTypeId;
    public boolean check;
    public boolean delete;

    public SubscribeRecommendWorkMapBean() {
    }

    public SubscribeRecommendWorkMapBean(String title, Long workTypeId) {
        this.title = title;
        this.workTypeId = workTypeId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
