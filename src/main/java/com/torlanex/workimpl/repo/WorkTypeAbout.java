package com.torlanex.workimpl.repo;

import com.torlanex.workimpl.bean.po.WorkTypeV2Po;

import java.util.List;

/** One work type of the tree with its parent (null for a trade) and its children. */
public class WorkTypeAbout {
    private final WorkTypeV2Po self;
    private final WorkTypeV2Po parent;
    private final List<WorkTypeV2Po> children;

    public WorkTypeAbout(WorkTypeV2Po self, WorkTypeV2Po parent, List<WorkTypeV2Po> children) {
        this.self = self;
        this.parent = parent;
        this.children = children;
    }

    public WorkTypeV2Po getSelf() {
        return self;
    }

    public WorkTypeV2Po getParent() {
        return parent;
    }

    public List<WorkTypeV2Po> getChildren() {
        return children;
    }
}
