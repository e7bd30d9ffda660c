package com.torlanex.messageimpl.repo;

import com.jz.basic.network.ApiManager;
import com.jz.scaffold.keel.bean.RespRoot;
import com.torlanex.message.impl.net.MApiOfMessage;
import com.jz.common.bean.UserSelfTodoBean;
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto;
import com.torlanex.messageimpl.bean.dto.JgjMessageConfigsDto;
import com.torlanex.messageimpl.bean.dto.MyRecruitListDto;
import com.torlanex.messageimpl.bean.dto.MessageTermsConfigDto;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The message module's requests to the backend. Written in Java so that its lists reach the Kotlin
 * callers as platform types, which some read as List and others as MutableList.
 */
public class HttpMessageRepository {

    private MApiOfMessage api() {
        return ApiManager.getAnnotationApiService(MApiOfMessage.class);
    }

    /** One page of the user's conversations (pg, pagesize, optional group_ids). */
    public Observable<RespRoot<List<JgjGroupInfoDto>>> getChatList(Map<String, Object> params) {
        return api().getChatList(params);
    }

    /** Opens the single chat with a user (uid, role, optional is_pay, pid, scene). */
    public Observable<RespRoot<JgjGroupInfoDto>> createSingleChat(Map<String, Object> params) {
        return api().createSingleChat(params);
    }

    public Observable<RespRoot<JgjMessageConfigsDto>> getChatConfigs(Map<String, Object> params) {
        return api().getChatConfigs(params);
    }

    /** The user's own recruitments (pg, pagesize, status, job_type). */
    public Observable<RespRoot<MyRecruitListDto>> getMyRecruit(Map<String, Object> params) {
        return api().getMyRecruit(params);
    }

    public Observable<RespRoot<UserSelfTodoBean>> getUserSelfTodoMessage(String identity) {
        return api().getUserSelfTodoMessage(identity);
    }

    /**
     * The user's greetings and common phrases (service/chat/terms): action 1 add, 2 delete, 3 change,
     * 4 query; termType 1 greeting, 2 common phrase; id the phrase (or the recruitment a greeting is
     * asked for), content the text. Answered on an IO thread (callers keep what it says before they
     * observe it on the main thread).
     */
    public Observable<RespRoot<MessageTermsConfigDto>> configMessageTerms(int action, Long id, String content, int termType, Integer withCategories) {
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        params.put("action", action);
        params.put("term_type", termType);
        if (id != null) params.put("id", id);
        if (content != null) params.put("content", content);
        if (withCategories != null) params.put("with_categories", withCategories);
        return api().configMessageTerms(params).subscribeOn(Schedulers.io());
    }

    public Observable<RespRoot<MessageTermsConfigDto>> configMessageTerms(int action, Long id, String content, int termType) {
        return configMessageTerms(action, id, content, termType, null);
    }

    /** A help article by code (type "0"), as the safety tip's guide sheet shows it. */
    public Observable<RespRoot<com.torlanex.messageimpl.bean.item.MessageHelpBean>> getMessageHelpBean(String code, String type) {
        return api().getMessageHelpBean(code, type);
    }

    /** A chat's messages older than msgId (0: the newest), one page. */
    public Observable<RespRoot<com.torlanex.messageimpl.bean.dto.JgjOffLineMessageDto>> getRoamMessageList(long groupId, long msgId) {
        return api().getRoamMessageList(groupId, msgId);
    }

    /** Agrees (status) to the exchange asked in message msg_id of group_id. */
    public Observable<RespRoot<Object>> exChangeWeChat(Map<String, Long> params) {
        return api().exChangeWeChat(params);
    }

    public Observable<RespRoot<com.torlanex.messageimpl.bean.MessageCallButtonContact>> getMessageCallButtonAndContact(String groupId, int role) {
        return api().getMessageCallButtonAndContact(groupId, role);
    }

    public Observable<RespRoot<Object>> updateMessageStatus(Map<String, Object> params) {
        return api().updateMessageStatus(params);
    }

    public Observable<RespRoot<Object>> getLastReadMsgId(long groupId, long uid) {
        return api().getLastReadMsgId(groupId, uid);
    }

    public Observable<RespRoot<List<com.torlanex.messageimpl.bean.dto.JgjMessageInfoDto>>> getMsgSendStatus(List<Long> msgIds) {
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        params.put("msg_ids", msgIds);
        return api().getMsgSendStatus(params);
    }

    public Observable<RespRoot<com.jz.common.keel.model.dto.ListPack<com.torlanex.messageimpl.bean.MessageUninterestedReasonBean>>> getWorkerUnInterReason() {
        return api().getWorkerUnInterReason();
    }

    public Observable<RespRoot<com.torlanex.messageimpl.bean.dto.ExtendInfo>> updateGroupAttribute(Map<String, Object> params) {
        return api().updateGroupAttribute(params);
    }

    public Observable<RespRoot<com.torlanex.messageimpl.bean.BlacklistPackBean>> getBlacklist(int page, int pageSize) {
        return api().getBlacklist(page, pageSize);
    }

    public Observable<RespRoot<Object>> removeBlacklist(long uid) {
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        params.put("uid", uid);
        return api().removeBlacklist(params);
    }

    public Observable<RespRoot<com.google.gson.JsonObject>> getWorkerDetail(String uid) {
        return api().getWorkerDetail(uid);
    }

    public Observable<RespRoot<com.torlanex.messageimpl.bean.MessageBlockInfoBean>> getBlockInfo(Map<String, Object> params) {
        return api().getBlockInfo(params);
    }

    public Observable<RespRoot<Object>> getAiWorkReply(Map<String, Long> params) {
        return api().getAiWorkReply(params);
    }

    public Observable<RespRoot<Object>> updateChatSetting(Map<String, Object> params) {
        return api().updateChatSetting(params);
    }

    public Observable<RespRoot<Object>> blockUser(long groupId, long uid) {
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        params.put("group_id", groupId);
        params.put("uid", uid);
        return api().blockUser(params);
    }

    /** The messages that came while the long connection was down (classType 1 chats, 2 system). */
    public Observable<RespRoot<com.torlanex.messageimpl.bean.dto.JgjOffLineMessageDto>> getOffLineMessage(int classType) {
        return api().getOffLineMessage(classType);
    }

    public Observable<RespRoot<com.torlanex.messageimpl.po.JgjShieldWords>> getShieldWords() {
        return api().getShieldWords();
    }
}
