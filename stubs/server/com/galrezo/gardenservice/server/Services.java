/*
 * Stand-in backend, part: the life services of a user's community station (site): its consultants,
 * advertisements and activities (posted by the station, a consultant or a shop), and the user's
 * favourites (table favorite: favType 1 shop, 2 activity, 3 group-buy commodity).
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Services {

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("site/consultant/list.json", r -> d.where("consultant", "siteId", site(d, r.user()).get("siteId")));
		s.on("site/adv/list.json", r -> d.where("advertise", "siteId", site(d, r.user()).get("siteId")));
		s.on("activity/list.json", r -> {
			Map<String, Object> user = r.user();
			return events(d, user, d.where("activity", "siteId", site(d, user).get("siteId")));
		});
		s.on("site/activity/list.json", r -> {
			List<Map<String, Object>> own = new ArrayList<>();
			for (Map<String, Object> a : d.where("activity", "siteId", r.need("siteId"))) {
				if (a.get("consultantId") == null && a.get("shopId") == null) {
					own.add(a);
				}
			}
			return events(d, r.user(), own);
		});
		s.on("site/consultant/activity/list.json",
				r -> events(d, r.user(), d.where("activity", "consultantId", r.need("consultantId"))));
		s.on("shop/activity/list.json", r -> events(d, r.user(), d.where("activity", "shopId", r.need("shopId"))));
		s.on("activity/detail.json", r -> event(d, r.user(), row(d, "activity", "activityId", r.need("activityId"))));
		s.on("activity/fav.json", r -> {
			Map<String, Object> a = row(d, "activity", "activityId", r.need("activityId"));
			return addFav(d, r.user(), 2, a.get("activityId"), a.get("activityTitle"), a.get("titlePicUrl"));
		});
		s.on("user/fav/del.json", r -> {
			Map<String, Object> user = r.user();
			// the favourites list deletes by favoriteId, the detail pages by favType and referId
			Map<String, Object> fav = r.get("favoriteId") != null ? d.find("favorite", "favoriteId", r.get("favoriteId"))
					: fav(d, user, r.need("favType"), r.need("referId"));
			if (fav == null || !Data.same(fav.get("uid"), user.get("uid"))) {
				throw new Fail(-501, "未收藏");
			}
			d.table("favorite").remove(fav);
			return null;
		});
		Shops.register(s);
	}

	/** The station of the user's current house's community, else -501. */
	static Map<String, Object> site(Data d, Map<String, Object> user) throws Fail {
		Map<String, Object> house = Houses.describe(d, user.get("houseId"));
		Map<String, Object> site = house == null ? null
				: d.find("site", "communityId", ((Map<?, ?>) house.get("community")).get("communityId"));
		if (site == null) {
			throw new Fail(-501, "未找到服务小站");
		}
		return site;
	}

	/** The row whose key is the value, else -501. */
	static Map<String, Object> row(Data d, String table, String key, String value) throws Fail {
		Map<String, Object> row = d.find(table, key, value);
		if (row == null) {
			throw new Fail(-501, "参数错误: " + key);
		}
		return row;
	}

	static Map<String, Object> fav(Data d, Map<String, Object> user, Object favType, Object referId) {
		for (Map<String, Object> f : d.where("favorite", "uid", user.get("uid"))) {
			if (Data.same(f.get("favType"), favType) && Data.same(f.get("referId"), referId)) {
				return f;
			}
		}
		return null;
	}

	static Object addFav(Data d, Map<String, Object> user, int favType, Object referId, Object title, Object pic)
			throws Fail {
		if (fav(d, user, favType, referId) != null) {
			throw new Fail(-503, "已收藏");
		}
		d.insert("favorite", "favoriteId", Data.row("uid", user.get("uid"), "favType", favType, "referId", referId, "favTitle",
				title, "favPicUrl", pic, "favTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return null;
	}

	/** An activity as the app reads it (model Event): the user's favourite flag and its pictures. */
	static Map<String, Object> event(Data d, Map<String, Object> user, Map<String, Object> a) {
		Map<String, Object> v = Data.pick(a, "activityId", "activityTitle", "activityDesc", "username", "userLogoUrl",
				"titlePicUrl", "postTime", "uid");
		v.put("isFav", fav(d, user, 2, a.get("activityId")) != null);
		List<Map<String, Object>> pics = new ArrayList<>();
		for (Map<String, Object> p : d.where("activityPic", "activityId", a.get("activityId"))) {
			pics.add(Data.pick(p, "fileUrl"));
		}
		v.put("attachmentList", pics);
		return v;
	}

	/** Newest first. */
	static List<Map<String, Object>> events(Data d, Map<String, Object> user, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : rows) {
			out.add(event(d, user, a));
		}
		out.sort((x, y) -> String.valueOf(y.get("postTime")).compareTo(String.valueOf(x.get("postTime"))));
		return out;
	}
}
