/*
 * One chat message between two users, with the sender's name and avatar shown beside its text and
 * post time. Gson fills the fields through deserializate, which converts the list held by a
 * Result.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 消息内容
 */
public class Content implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, so an id missing from the JSON reads as null rather than 0.
	 */
	private Long fromUid;
	private Long toUid;
	private String fromUsername;
	private String fromUserAvatar;
	private String content;
	private String postTime;

	public Long getFromUid() {
		return fromUid;
	}

	public Long getToUid() {
		return toUid;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public String getContent() {
		return content;
	}

	public String getPostTime() {
		return postTime;
	}

	public static List<Content> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Content>>() {
		}.getType();
		Gson g = new Gson();
		// Turns the parsed result back into JSON text and lets Gson bind it to
		// LinkedList<Content>, matching JSON keys to these field names.
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
