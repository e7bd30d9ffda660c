package com.torlanex.workimpl.ui.publishrecruit.activity;

import com.torlanex.workimpl.bean.bean.WorkTypeSubgraph;
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto;

import java.util.List;

/**
 * The publish page as its form fragments see it: told the work types picked (level 2 and 3, and
 * the selector's answer), it switches between the plain and the enterprise form; it knows the
 * draft (待发布) being completed, 0 when none.
 */
public interface IPublishRecruitment {
    void onWorkTypeSelected(List<WorkTypeDto> level2, List<WorkTypeDto> level3, WorkTypeSubgraph workTypeSubgraph);

    long getWaitPublishPid();
}
