/*
 * An item the user saved as a favourite: its id, a type code, the id of the saved object, a
 * picture, a title and the time. deserializate binds the server's list to these objects.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 收藏
 */
public class Favorite {
	private Long favoriteId;
	/**
	 * An integer code for the kind of saved object; its values are not defined in this class.
	 */
	private Integer favType;
	/**
	 * Id of the saved object itself, distinct from favoriteId, which identifies the favourite
	 * entry.
	 */
	private Long referId;
	private String favPicUrl;
	private String favTitle;
	private String favTime;

	public Long getFavoriteId() {
		return favoriteId;
	}

	public Integer getFavType() {
		return favType;
	}

	public Long getReferId() {
		return referId;
	}

	public String getFavPicUrl() {
		return favPicUrl;
	}

	public String getFavTitle() {
		return favTitle;
	}

	public String getFavTime() {
		return favTime;
	}

	public static List<Favorite> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Favorite>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
