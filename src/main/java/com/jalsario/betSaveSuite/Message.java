package com.jalsario.betSaveSuite;

import java.util.ArrayList;
import java.util.Date;

/**
 * A chat message as stored under messages/{messageId} in the Realtime Database. The database maps
 * it through the no-arg constructor and the getters and setters.
 */
public class Message {
    private String messageUser;
    private String messageText;
    private String messageUserId;
    private long messageTime;
    private String imgUrl;
    private String imgName;
    private long messageLikesCount;
    private ArrayList<String> messageLikes;
    private String messageId;

    public Message() {
        // Required by the database's mapping
    }

    public Message(String messageUser, String messageText, String messageUserId, long messageLikesCount, ArrayList<String> messageLikes) {
        this.messageUser = messageUser;
        this.messageText = messageText;
        this.messageUserId = messageUserId;
        this.messageLikesCount = messageLikesCount;
        this.messageLikes = messageLikes;
        this.messageTime = currentUtcTime();
    }

    public Message(String messageUser, String messageText, String messageUserId, String imgUrl, String imgName, long messageLikesCount, ArrayList<String> messageLikes) {
        this(messageUser, messageText, messageUserId, messageLikesCount, messageLikes);
        this.imgUrl = imgUrl;
        this.imgName = imgName;
    }

    /**
     * The current time in ms since the epoch, which is UTC whatever the device's zone;
     * MessageAdapter shows it in the viewer's zone.
     */
    private static long currentUtcTime() {
        return new Date().getTime();
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUserId() {
        return messageUserId;
    }

    public void setMessageUserId(String messageUserId) {
        this.messageUserId = messageUserId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public long getMessageLikesCount() {
        return messageLikesCount;
    }

    public void setMessageLikesCount(long messageLikesCount) {
        this.messageLikesCount = messageLikesCount;
    }

    public ArrayList<String> getMessageLikes() {
        return messageLikes;
    }

    public void setMessageLikes(ArrayList<String> messageLikes) {
        this.messageLikes = messageLikes;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
