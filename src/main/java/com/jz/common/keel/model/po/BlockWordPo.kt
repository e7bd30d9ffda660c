package com.jz.common.keel.model.po

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One word of the block-word dictionary, a row of table block_word.
 */
@Entity(tableName = "block_word")
class BlockWordPo {
    @PrimaryKey(autoGenerate = true)
    var uid: Long? = null
    var word: String? = null
}
