/*
 * Carries one system message as a plain bean: who it is from, their avatar, a title picture, the
 * message id, title, post time as text, content, the receiving uid, a type byte and a related id.
 * The static deserializate builds a list of these from the payload of a server Result by passing
 * it through Gson twice.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 系统消息
 *
 */
public class SysMessage{

    /**用户名*/
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**用户头像*/
    private String userLogoUrl;

    public String getUserLogoUrl() {
        return userLogoUrl;
    }

    public void setUserLogoUrl(String userLogoUrl) {
        this.userLogoUrl = userLogoUrl;
    }
    /**头图*/
    private String titlePicUrl;

    public String getTitlePicUrl() {
        return titlePicUrl;
    }

    public void setTitlePicUrl(String titlePicUrl) {
        this.titlePicUrl = titlePicUrl;
    }

    /**系统消息id*/
    private Long sysMessageId;

    public Long getSysMessageId() {
        return sysMessageId;
    }

    public void setSysMessageId(Long sysMessageId) {
        this.sysMessageId = sysMessageId;
    }

    /** 系统消息标题 */
    private String sysMessageTitle;

    public String getSysMessageTitle() {
        return sysMessageTitle;
    }

    public void setSysMessageTitle(String sysMessageTitle) {
        this.sysMessageTitle = sysMessageTitle;
    }
    /** 发布时间 */
    private String postTime;

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    /** 系统消息内容 */
    private String sysMessageContent;

    public String getSysMessageContent() {
        return sysMessageContent;
    }

    public void setSysMessageContent(String sysMessageContent) {
        this.sysMessageContent = sysMessageContent;
    }
    /** 接收者id */
    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
    /** 系统消息类型 */
    private Byte sysMessageType;

    public Byte getSysMessageType() {
        return sysMessageType;
    }

    public void setSysMessageType(Byte sysMessageType) {
        this.sysMessageType = sysMessageType;
    }
    /** 关联id */
    private Long referId;

    public Long getReferId() {
        return referId;
    }

    public void setReferId(Long referId) {
        this.referId = referId;
    }


    /**
     * Serializes result.getResult() to JSON and parses that text back as a LinkedList of
     * SysMessage, so whatever object form the payload has is rebuilt as typed elements. Gson
     * matches JSON keys to the field names above, so renaming a field drops that value. A null
     * payload becomes the JSON text null and comes back as null rather than an empty list.
     */
    public static List<com.galrezo.gardenservice.model.SysMessage> deserializate(Result result) throws Exception {
        // The anonymous TypeToken subclass keeps the element type, which a plain class literal
        // loses to erasure.
        Type listType = new TypeToken<LinkedList<com.galrezo.gardenservice.model.SysMessage>>() {
        }.getType();
        Gson g = new Gson();
        return g.fromJson(g.toJson(result.getResult()), listType);
    }
}
