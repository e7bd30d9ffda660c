/*
 * Mutable holder for the current and previous page codes, both null until set.
 */
package com.daltato.pointer.volcengine.autotrack

class PageTrackEntity {
    //当前页
    var curPageCode:String?=null


    //上页
    var lastPageCode:String?=null
}
