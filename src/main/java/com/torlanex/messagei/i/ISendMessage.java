package com.torlanex.messagei.i;

import com.jz.common.contact.bean.ContactTypeEnum;

import java.util.ArrayList;

/**
 * What the chat page's input and its bottom buttons send (the chat page implements it). Java, so a
 * picked address's nullable place name reaches it as it is.
 */
public interface ISendMessage {

    void onSendTextMessage(String content, Number msgType);

    /** A plain text message (message type 0). */
    default void onSendTextMessage(String content) {
        onSendTextMessage(content, 0);
    }

    void onSendVoiceMessage(float seconds, String filePath);

    void onSendImageMessage(ArrayList<String> filePath);

    /** longLat "longitude,latitude", the place's name and its district and street. */
    void onSendLocationMessage(String longLat, String title, String subTitle);

    void onSendExChangeWechatOrPhoneMessage(ContactTypeEnum contactType);

    void onSendResumeMessage(int checkType);
}
