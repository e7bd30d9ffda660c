package com.jz.common.bean.streamer

import com.jz.common.bean.MiniProgramBean

/**
 * Where the "turn on WeChat reminders" banner leads, per page (setup config
 * jgj_attention_wechat_streamer_jump_link, JSON): a mini program page each.
 */
class AttentionWechatJumpData {
    var chatBoss: MiniProgramBean? = null
    var chatWorker: MiniProgramBean? = null
    var findWork: MiniProgramBean? = null
    var findWorker: MiniProgramBean? = null
}
