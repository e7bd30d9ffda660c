package com.jz.common.keel.model.dto

import com.google.gson.annotations.SerializedName
import com.jz.common.keel.model.po.BlockWordPo

/** A word the safety configuration blocks in what users write. */
class BlockWordDto(@SerializedName("word") val word: String?) {
    companion object {
        fun createFromPo(po: BlockWordPo): BlockWordDto? = po.word?.takeIf { it.isNotEmpty() }?.let { BlockWordDto(it) }
    }
}

/** The answer of the safety configuration: the block-word dictionary. */
class SafetyConfigureDto(@SerializedName("block_word_dictionary") val blockWordDictionary: List<BlockWordDto>?)
