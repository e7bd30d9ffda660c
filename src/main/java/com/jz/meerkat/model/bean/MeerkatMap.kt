package com.jz.meerkat.model.bean

/**
 * The parameters of one analytics event, in the order they were added. append returns the map so
 * calls chain.
 */
class MeerkatMap : LinkedHashMap<String, Any?>() {
    fun append(key: String, value: Any?): MeerkatMap {
        put(key, value)
        return this
    }

    fun appendAll(from: Map<String, Any?>?): MeerkatMap {
        from?.let { putAll(it) }
        return this
    }

    // The event keys the callers set as properties (MeerkatElder.onEvent blocks): each is the entry
    // of its own name.
    var modal_name: Any? by this
    var modal_type: Any? by this
    var button_name: Any? by this
    var button_id: Any? by this
    var button_type: Any? by this
    var location: Any? by this
    var page_id: Any? by this
    var page_name: Any? by this
    var page_module_id: Any? by this
    var page_module_name: Any? by this
    var module_id: Any? by this
    var module_name: Any? by this
    var is_jg: Any? by this
    var text: Any? by this
    var meerkatKey2: Any? by this
    var meerkatKey3: Any? by this
    var meerkatKey4: Any? by this
    var meerkatKey5: Any? by this
    var meerkatKey6: Any? by this

    /** The event's content (the button's or dialog's words). */
    fun putContent(content: Any?): MeerkatMap = append("content", content)

    // The setters of MeerkatParamConfigurator, for onEvent blocks written with them (workpub);
    // user_id is the entry onEvent puts first.
    fun userId(): MeerkatMap = this
    fun page(page: String?): MeerkatMap = append("page", page ?: "")
    fun block(block: String?): MeerkatMap = append("block", block ?: "")
    fun title(title: String?): MeerkatMap = append("title", title ?: "")
    /** One parameter by its key (workdetail's find-worker filter events). */
    fun putParam(key: String, value: Any?): MeerkatMap = append(key, value)
    fun seat(seat: Int): MeerkatMap = append("seat", seat)
    /** The pop-up's mark (the sign-in dialog's "mrqd"). */
    fun popupMark(mark: String?): MeerkatMap = append("popup_mark", mark ?: "")
}
