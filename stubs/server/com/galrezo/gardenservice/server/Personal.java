/*
 * Stand-in backend, part: the personal centre (counters, wallet rights of a house's owner and its
 * family, cars, favourites list, delivery addresses, system feedback; uploads are Repairs'). Tables: counter,
 * houseOwner, member, car, favorite, address, sysFeedback.
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;
import com.galrezo.gardenservice.server.StandInServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Personal {
	/** The plate rule: one CJK character, a capital letter, five capitals, digits or underscores. */
	static final String PLATE = "[\u4E00-\u9FA5][A-Z][A-Z_0-9]{5}";

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("user/mycounter.json", r -> {
			Map<String, Object> user = r.user();
			Map<String, Object> c = d.find("counter", "uid", user.get("uid"));
			Map<String, Object> wallet = Wallet.account(d, user);
			return Data.row("money", wallet.get("balance") == null ? "0" : "" + wallet.get("balance"), "score", c == null ? "0" : "" + c.get("score"),
					"message", "" + d.where("message", "toUid", user.get("uid")).size());
		});
		s.on("user/account/password/status.json", r -> Wallet.account(d, r.user()).get("payPassword") != null);
		s.on("money/house/owner/exist.json", r -> d.find("houseOwner", "houseId", r.user().get("houseId")) != null);
		s.on("user/account/isowner.json", r -> isOwner(d, r.user(), house(r)));
		s.on("user/account/isallowed.json", r -> {
			Map<String, Object> user = r.user();
			Object houseId = house(r);
			Map<String, Object> m = member(d, houseId, user.get("uid"));
			return isOwner(d, user, houseId) || m != null && Boolean.TRUE.equals(m.get("isAccepted"))
					&& Boolean.TRUE.equals(m.get("isPaymentAllowed"));
		});
		s.on("money/member/list.json", r -> {
			Map<String, Object> user = r.user();
			Object houseId = user.get("houseId");
			if (!isOwner(d, user, houseId)) {
				throw new Fail(-501, "您不是户主");
			}
			List<Map<String, Object>> members = new ArrayList<>();
			for (Map<String, Object> uh : d.where("userHouse", "houseId", houseId)) {
				Map<String, Object> u = d.find("user", "uid", uh.get("uid"));
				if (u == user) {
					continue;
				}
				Map<String, Object> m = member(d, houseId, u.get("uid"));
				members.add(Data.row("houseId", houseId, "memberId", u.get("uid"), "memberName", u.get("nickname"),
						"phoneNumber", u.get("phoneNumber"), "profileImage", u.get("profileImage"),
						"isAccepted", m != null && Boolean.TRUE.equals(m.get("isAccepted")),
						"isPaymentAllowed", m != null && Boolean.TRUE.equals(m.get("isPaymentAllowed"))));
			}
			return members;
		});
		s.on("money/member/acc.json", r -> {
			Map<String, Object> m = ownedMember(d, r);
			m.put("isAccepted", Boolean.valueOf(r.need("isAccepted")));
			if (!Boolean.TRUE.equals(m.get("isAccepted"))) {
				m.put("isPaymentAllowed", false);
			}
			return true;
		});
		s.on("money/member/payment/change.json", r -> {
			Map<String, Object> m = ownedMember(d, r);
			if (!Boolean.TRUE.equals(m.get("isAccepted"))) {
				throw new Fail(-501, "不是家人");
			}
			m.put("isPaymentAllowed", Boolean.valueOf(r.need("isPaymentAllowed")));
			return true;
		});
		s.on("user/car/list.json", r -> {
			List<Map<String, Object>> cars = new ArrayList<>();
			for (Map<String, Object> car : d.where("car", "uid", r.user().get("uid"))) {
				cars.add(Data.pick(car, "carId", "carNumber"));
			}
			return cars;
		});
		s.on("user/car/add.json", r -> {
			Map<String, Object> user = r.user();
			return d.insert("car", "carId", Data.row("uid", user.get("uid"), "carNumber", plate(d, r))).get("carId");
		});
		s.on("user/car/edit.json", r -> {
			Map<String, Object> car = own(d, r, "car", "carId");
			car.put("carNumber", plate(d, r));
			return null;
		});
		s.on("user/car/del.json", r -> d.table("car").remove(own(d, r, "car", "carId")));
		s.on("user/fav/list.json", r -> {
			List<Map<String, Object>> favs = new ArrayList<>();
			for (Map<String, Object> f : d.where("favorite", "uid", r.user().get("uid"))) {
				favs.add(Data.pick(f, "favoriteId", "favType", "referId", "favPicUrl", "favTitle", "favTime"));
			}
			return favs;
		});
		s.on("user/address/list.json", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> a : d.where("address", "uid", r.user().get("uid"))) {
				list.add(Data.pick(a, "addressId", "uid", "addressDetail", "createTime"));
			}
			return list;
		});
		s.on("user/address/add.json", r -> {
			Map<String, Object> user = r.user();
			return d.insert("address", "addressId", Data.row("uid", user.get("uid"), "addressDetail",
					r.need("addressDetail"), "createTime", now())).get("addressId");
		});
		s.on("user/address/update.json", r -> {
			own(d, r, "address", "addressId").put("addressDetail", r.need("addressDetail"));
			return null;
		});
		s.on("user/address/del.json", r -> d.table("address").remove(own(d, r, "address", "addressId")));
		s.on("feedback/sys/add.json", r -> {
			Map<String, Object> user = r.user();
			d.insert("sysFeedback", "feedbackId", Data.row("uid", user.get("uid"), "content", r.need("content"),
					"createTime", now()));
			return null;
		});
		s.on("user/avatar/set.json", r -> {
			r.user().put("profileImage", r.need("profileImage"));
			return null;
		});
	}

	/** The house asked about, else the user's current one. */
	private static Object house(Request r) throws Fail {
		String houseId = r.get("houseId");
		return houseId == null || houseId.equals("0") ? r.user().get("houseId") : houseId;
	}

	private static boolean isOwner(Data d, Map<String, Object> user, Object houseId) {
		for (Map<String, Object> o : d.where("houseOwner", "houseId", houseId)) {
			if (Data.same(o.get("uid"), user.get("uid"))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> member(Data d, Object houseId, Object uid) {
		for (Map<String, Object> m : d.where("member", "houseId", houseId)) {
			if (Data.same(m.get("memberId"), uid)) {
				return m;
			}
		}
		return null;
	}

	/** The member row of a user bound to a house the caller owns (made on first use). */
	private static Map<String, Object> ownedMember(Data d, Request r) throws Fail {
		String houseId = r.need("houseId");
		String memberId = r.need("memberId");
		if (!isOwner(d, r.user(), houseId)) {
			throw new Fail(-501, "您不是户主");
		}
		boolean bound = false;
		for (Map<String, Object> uh : d.where("userHouse", "houseId", houseId)) {
			bound |= Data.same(uh.get("uid"), memberId);
		}
		if (!bound) {
			throw new Fail(-501, "该用户不住在此房屋");
		}
		Map<String, Object> m = member(d, houseId, memberId);
		return m != null ? m : d.insert("member", null, Data.row("houseId", Data.value(houseId), "memberId",
				Data.value(memberId), "isAccepted", false, "isPaymentAllowed", false));
	}

	/** The caller's own row of the table under its id parameter. */
	private static Map<String, Object> own(Data d, Request r, String table, String idKey) throws Fail {
		Map<String, Object> row = d.find(table, idKey, r.need(idKey));
		if (row == null || !Data.same(row.get("uid"), r.user().get("uid"))) {
			throw new Fail(-501, "参数错误: " + idKey);
		}
		return row;
	}

	/** A plate number that keeps the rule and no other car holds. */
	private static String plate(Data d, Request r) throws Fail {
		String number = r.need("carNumber").toUpperCase();
		if (!number.matches(PLATE)) {
			throw new Fail(-501, "车牌号格式不对");
		}
		if (d.find("car", "carNumber", number) != null) {
			throw new Fail(-501, "车牌号已绑定");
		}
		return number;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
