/*
 * Stand-in backend, part: the home dashboard's data. A site (the service station of a community,
 * table site by communityId) is found through the user's current house; system messages (table
 * sysMessage) belong to a site.
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;

import java.util.Map;

class Home {

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("site/detail.json", r -> Data.pick(site(d, r.user()), "siteId", "siteName", "logoUrl", "siteDesc",
				"signature", "siteAddress"));
		s.on("message/sys/list.json", r -> d.where("sysMessage", "siteId", site(d, r.user()).get("siteId")));
	}

	/** The site of the community of the user's current house. */
	static Map<String, Object> site(Data d, Map<String, Object> user) throws Fail {
		Map<String, Object> house = Houses.describe(d, user.get("houseId"));
		Map<String, Object> site = house == null ? null
				: d.find("site", "communityId", ((Map<?, ?>) house.get("community")).get("communityId"));
		if (site == null) {
			throw new Fail(-501, "未绑定小区");
		}
		return site;
	}
}
