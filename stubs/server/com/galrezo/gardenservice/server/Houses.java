/*
 * Stand-in backend, part: the city → community → building → unit → house tree and the houses a
 * user has bound (table userHouse; the user's current house is user.houseId).
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Houses {

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("house/city/list.json", r -> {
			r.user();
			return d.where("city", "provinceAbbre", r.need("provinceAbbre"));
		});
		s.on("house/community/list.json", r -> {
			r.user();
			return d.where("community", "cityId", r.need("cityId"));
		});
		s.on("house/building/list.json", r -> {
			r.user();
			return d.where("building", "communityId", r.need("communityId"));
		});
		s.on("house/unit/list.json", r -> {
			r.user();
			return d.where("unit", "buildingId", r.need("buildingId"));
		});
		s.on("house/list.json", r -> {
			r.user();
			return d.where("house", "unitId", r.need("unitId"));
		});
		s.on("user/house/list.json", r -> {
			List<Map<String, Object>> houses = new ArrayList<>();
			for (Map<String, Object> uh : d.where("userHouse", "uid", r.user().get("uid"))) {
				houses.add(describe(d, uh.get("houseId")));
			}
			return houses;
		});
		s.on("user/house/add.json", r -> {
			Map<String, Object> user = r.user();
			String houseId = r.need("houseId");
			for (Map<String, Object> uh : d.where("userHouse", "uid", user.get("uid"))) {
				if (Data.same(uh.get("houseId"), houseId)) {
					throw new Fail(-503, "房屋已绑定");
				}
			}
			bind(d, user, houseId, user.get("houseId") == null);
			return null;
		});
		s.on("user/house/set.json", r -> {
			Map<String, Object> user = r.user();
			String houseId = r.need("houseId");
			for (Map<String, Object> uh : d.where("userHouse", "uid", user.get("uid"))) {
				if (Data.same(uh.get("houseId"), houseId)) {
					user.put("houseId", uh.get("houseId"));
					return null;
				}
			}
			throw new Fail(-501, "未绑定该房屋");
		});
	}

	/** Binds the house to the user (once) and, if current, makes it the user's current house. */
	static void bind(Data d, Map<String, Object> user, String houseId, boolean current) throws Fail {
		Map<String, Object> house = d.find("house", "houseId", houseId);
		if (house == null) {
			throw new Fail(-501, "房屋不存在");
		}
		boolean bound = false;
		for (Map<String, Object> uh : d.where("userHouse", "uid", user.get("uid"))) {
			bound |= Data.same(uh.get("houseId"), houseId);
		}
		if (!bound) {
			d.insert("userHouse", null, Data.row("uid", user.get("uid"), "houseId", house.get("houseId")));
		}
		if (current) {
			user.put("houseId", house.get("houseId"));
		}
	}

	/** A house as the app reads it (model House): its title through building and unit, its community. */
	static Map<String, Object> describe(Data d, Object houseId) {
		Map<String, Object> house = d.find("house", "houseId", houseId);
		if (house == null) {
			return null;
		}
		Map<String, Object> unit = d.find("unit", "unitId", house.get("unitId"));
		Map<String, Object> building = d.find("building", "buildingId", unit.get("buildingId"));
		Map<String, Object> community = d.find("community", "communityId", building.get("communityId"));
		Map<String, Object> v = Data.pick(house, "houseId", "houseName");
		v.put("houseTitle", "" + building.get("buildingTitle") + unit.get("unitName") + house.get("houseName"));
		v.put("community", Data.pick(community, "communityId", "communityName"));
		return v;
	}
}
