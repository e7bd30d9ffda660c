package com.jz.common.keel.model.po

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jz.common.keel.model.dto.BlockWordDto

/** One word of the block-word dictionary, a row of table block_word. */
@Entity(tableName = "block_word")
class BlockWordPo {
    @PrimaryKey(autoGenerate = true)
    var uid: Long? = null
    var word: String? = null

    companion object {
        /** A dto without a word gives no row. */
        fun createFromDto(dto: BlockWordDto): BlockWordPo? =
            dto.word?.takeIf { it.isNotEmpty() }?.let { BlockWordPo().apply { word = it } }
    }
}
