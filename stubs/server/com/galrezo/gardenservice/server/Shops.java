/*
 * Stand-in backend, part: the shops near a user's community station, paying a shop from the user's
 * wallet (Wallet's balance and pay password; each payment adds a trade row), and the station's group-buy commodities with their buyers (table
 * commodityUser).
 */
package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.server.StandInServer.Fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Shops {

	static void register(StandInServer s) {
		Data d = s.data;
		s.on("shop/list.json", r -> {
			Map<String, Object> user = r.user();
			String type = r.get("type");
			List<Map<String, Object>> shops = new ArrayList<>();
			for (Map<String, Object> shop : d.where("shop", "siteId", Services.site(d, user).get("siteId"))) {
				if (type == null || "0".equals(type) || Data.same(type, shop.get("shopType"))) {
					shops.add(shop(d, user, shop));
				}
			}
			return shops;
		});
		s.on("shop/detail.json", r -> shop(d, r.user(), Services.row(d, "shop", "shopId", r.need("shopId"))));
		s.on("shop/fav.json", r -> {
			Map<String, Object> shop = Services.row(d, "shop", "shopId", r.need("shopId"));
			return Services.addFav(d, r.user(), 1, shop.get("shopId"), shop.get("shopName"), shop.get("logoUrl"));
		});
		s.on("shop/qrcode/pay.json", r -> {
			Map<String, Object> user = Wallet.account(d, r.user());
			Map<String, Object> shop = Services.row(d, "shop", "shopId", r.need("shopId"));
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.need("amount"));
			} catch (NumberFormatException e) {
				throw new Fail(-501, "参数错误: amount");
			}
			if (amount.signum() <= 0) {
				throw new Fail(-501, "参数错误: amount");
			}
			Wallet.checkPayPassword(user, r);
			// the shop's discount (percent) applies to the amount typed
			BigDecimal charge = amount.multiply(new BigDecimal(shop.get("discount").toString()))
					.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
			Wallet.spend(d, user, charge.doubleValue(), "支付" + shop.get("shopName"));
			return null;
		});
		s.on("groupon/commodity/list.json", r -> {
			Map<String, Object> user = r.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> c : d.where("commodity", "siteId", Services.site(d, user).get("siteId"))) {
				list.add(commodity(d, user, c));
			}
			return list;
		});
		s.on("groupon/commodity/detail.json",
				r -> commodity(d, r.user(), Services.row(d, "commodity", "commodityId", r.need("commodityId"))));
		s.on("groupon/commodity/fav/add.json", r -> {
			Map<String, Object> c = Services.row(d, "commodity", "commodityId", r.need("commodityId"));
			return Services.addFav(d, r.user(), 3, c.get("commodityId"), c.get("commodityTitle"), c.get("titlePicUrl"));
		});
		s.on("groupon/commodity/user/list.json", r -> {
			r.user();
			List<Map<String, Object>> buyers = new ArrayList<>();
			for (Map<String, Object> b : d.where("commodityUser", "commodityId", r.need("commodityId"))) {
				Map<String, Object> v = Data.pick(b, "applyId", "uid", "applyTime", "amount", "commodityId");
				Map<String, Object> buyer = d.find("user", "uid", b.get("uid"));
				Map<String, Object> house = buyer == null ? null : Houses.describe(d, buyer.get("houseId"));
				v.put("houseTitle", house == null ? null : house.get("houseTitle"));
				buyers.add(v);
			}
			return buyers;
		});
	}

	/** A shop as the app reads it (model Shop), with the user's favourite flag and its pictures. */
	static Map<String, Object> shop(Data d, Map<String, Object> user, Map<String, Object> shop) {
		Map<String, Object> v = Data.pick(shop, "shopId", "shopName", "shopAddress", "shopDesc", "shopDistance",
				"shopType", "logoUrl", "phoneNumber", "signature", "discount", "createdTime");
		v.put("isFav", Services.fav(d, user, 1, shop.get("shopId")) != null);
		List<Object> pics = new ArrayList<>();
		for (Map<String, Object> p : d.where("shopPic", "shopId", shop.get("shopId"))) {
			pics.add(p.get("picUrl"));
		}
		v.put("picUrlList", pics);
		return v;
	}

	/**
	 * A commodity as the app reads it (model Commodity): applyCount is the number of buyers; the
	 * seller is its shop, else the station.
	 */
	static Map<String, Object> commodity(Data d, Map<String, Object> user, Map<String, Object> c) {
		Map<String, Object> v = Data.pick(c, "commodityId", "commodityTitle", "titlePicUrl", "price", "marketPrice",
				"amountLimit", "availableAmount", "isAnytimeDawback", "isTimeoutDawback");
		v.put("applyCount", d.where("commodityUser", "commodityId", c.get("commodityId")).size());
		v.put("isFav", Services.fav(d, user, 3, c.get("commodityId")) != null);
		Map<String, Object> shop = d.find("shop", "shopId", c.get("shopId"));
		if (shop != null) {
			v.put("shop", Data.pick(shop, "shopId", "shopName", "shopAddress", "shopDistance"));
		} else {
			v.put("site", Data.pick(d.find("site", "siteId", c.get("siteId")), "siteId", "siteName", "siteAddress"));
		}
		v.put("commodityDesc", Data.pick(c, "detail", "notice"));
		List<Map<String, Object>> pics = new ArrayList<>();
		for (Map<String, Object> p : d.where("commodityPic", "commodityId", c.get("commodityId"))) {
			pics.add(Data.pick(p, "fileUrl"));
		}
		v.put("attachmentList", pics);
		return v;
	}
}
