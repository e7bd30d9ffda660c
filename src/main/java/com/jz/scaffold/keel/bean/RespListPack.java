package com.jz.scaffold.keel.bean;

import java.util.List;

/** A list reply's data: {"list": [...]}. */
public class RespListPack<T> {
    public List<T> list;
}
