/*
 * Immutable snapshot of one page view: the current page's key, path and title, and the referrer's
 * key, path and title, all optional.
 */
package com.daltato.pointer.volcengine.autotrack

data class ManualAutoTrackEntity(
    val page_key:String?=null,//当前页
    val page_path:String?=null,//当前页
    val page_title:String?=null,
    val refer_page_key:String?=null,
    val referrer_page_path:String?=null,
    val refer_page_title:String?=null,
)
