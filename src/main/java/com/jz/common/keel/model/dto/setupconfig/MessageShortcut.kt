package com.jz.common.keel.model.dto.setupconfig

import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * A shortcut of the chat's shortcut row as the backend's configuration lists it: its words, its
 * picture (tag_img, else the app's own [tagImageRes]) and whether its group is open ([isUp]).
 */
class MessageShortcut(
    var tag_text: String? = null,
    var tag_img: String? = null,
    @DrawableRes var tagImageRes: Int = 0,
    var isUp: Boolean = false,
) : Serializable

/** Today's publishing count: [count] published, [limit_count] free, [amount] work beans each one after. */
data class PublishCountOfDay(
    val count: Int? = null,
    val limit_count: Int = 0,
    val amount: Int = 0,
) : Serializable
