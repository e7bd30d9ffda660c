package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** A greeting sent when a chat opens: its category, text and whether it is the one in use (defaultFlag 1). */
class MessageGreetingBean : java.io.Serializable {
    @SerializedName("id") var id: Long? = null
    @SerializedName("category") var category: String? = null
    @SerializedName("word") var word: String? = null
    @SerializedName("default_flag") var defaultFlag: Int? = null

    companion object {
        fun isSelected(defaultFlag: Int?): Boolean = defaultFlag == 1
    }
}

/** The greetings offered: the category names in order and every greeting of them. */
class MessageGreetingCategoryBean {
    @SerializedName("categories") var categories: List<String>? = null
    @SerializedName("words") var words: List<MessageGreetingBean>? = null
}
