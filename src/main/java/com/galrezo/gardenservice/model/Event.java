/*
 * An activity post with its author, title picture, post time, favourite flag and attachments. Gson
 * fills the fields by name, and deserializate builds a list of events from a Result's data.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 活动
 */
public class Event {
	private Long activityId;
	private String activityTitle;
	private String activityDesc;
	private String username;
	private String userLogoUrl;
	private String titlePicUrl;
	private String postTime;
	private Long uid;
	/**
	 * Primitive boolean, unlike the Boolean flags in other models, so an absent key reads as
	 * false, never null; its getter is isFav(), not getIsFav().
	 */
	private boolean isFav;
	/**
	 * Gson reads the element type from this declaration and builds each entry as an Attachment.
	 */
	private List<Attachment> attachmentList;

	public Long getActivityId() {
		return activityId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public String getActivityDesc() {
		return activityDesc;
	}

	public String getUsername() {
		return username;
	}

	public String getUserLogoUrl() {
		return userLogoUrl;
	}

	public String getTitlePicUrl() {
		return titlePicUrl;
	}

	public String getPostTime() {
		return postTime;
	}

	public Long getUid() {
		return uid;
	}

	public boolean isFav() {
		return isFav;
	}

	public List<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public static List<Event> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Event>>() {
		}.getType();
		Gson g = new Gson();
		// A null result yields null rather than an empty list.
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
